// Stand-in for Flutter's MethodCall under the R8 name that the app's code uses: field j is the
// method name, field k the arguments.
package w1;

import java.util.Map;

import org.json.JSONObject;

public final class d_2 {
	public final String j;
	public final Object k;

	public d_2(String method, Object arguments) {
		this.j = method;
		this.k = arguments;
	}

	/** The argument under key: from Map or JSONObject arguments, null when there are none. */
	public Object f(String key) {
		if (k == null) {
			return null;
		}
		if (k instanceof Map) {
			return ((Map<?, ?>) k).get(key);
		}
		return ((JSONObject) k).opt(key);
	}
}
