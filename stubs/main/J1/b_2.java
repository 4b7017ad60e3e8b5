// Stand-in for Kotlin's Pair under the R8 name that the app's code uses.
package J1;

public final class b_2 {
	public final Object first;
	public final Object second;

	public b_2(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
