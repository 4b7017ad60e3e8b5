package reflection

import java.lang.reflect.Method

object SuppressedMethodHolder {
    // Throwable.addSuppressed, or null where the platform lacks it.
    @JvmField
    val addSuppressed: Method? = Throwable::class.java.methods.firstOrNull {
        it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
    }
}
