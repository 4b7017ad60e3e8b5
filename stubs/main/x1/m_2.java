// Stand-in for Flutter's MethodChannel.MethodCallHandler under the R8 name that the app's code
// uses; Flutter's embedding is not served.
package x1;

import w1.d_2;
import w1.l_2;

public interface m_2 {
	void g(d_2 call, l_2 result);
}
