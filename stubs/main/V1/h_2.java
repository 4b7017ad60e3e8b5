// Stand-in for Kotlin's Intrinsics under the R8 name that the app's code uses, handing on to it.
package V1;

import kotlin.jvm.internal.Intrinsics;

public final class h_2 {
	private h_2() {
	}

	/** A parameter that must not be null. */
	public static void e(Object value, String name) {
		Intrinsics.checkNotNullParameter(value, name);
	}

	/** An expression's value that must not be null. */
	public static void d(Object value, String name) {
		Intrinsics.checkNotNullExpressionValue(value, name);
	}

	/** Null-safe equals. */
	public static boolean a(Object first, Object second) {
		return Intrinsics.areEqual(first, second);
	}
}
