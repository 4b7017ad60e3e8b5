/*
 * Returns the reference unchanged, or throws NullPointerException when it is null.
 */
package checks

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(reference: T?): T = reference ?: throw NullPointerException("null reference")
}
