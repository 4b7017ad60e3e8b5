// Stand-in for Flutter's MethodChannel.Result under the R8 name that the app's code uses.
package w1;

public interface l_2 {
	/** Success. */
	void d(Object result);

	/** Error. */
	void a(String errorCode, String errorMessage, Object errorDetails);

	/** Not implemented. */
	void b();
}
