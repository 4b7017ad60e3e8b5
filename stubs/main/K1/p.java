// Stand-in for Kotlin's mapOf under the R8 names that the app's code uses, handing on to java.util.
package K1;

import J1.b_2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class p {
	private p() {
	}

	/** The map of one pair. */
	public static Map<Object, Object> c0(b_2 pair) {
		return Collections.singletonMap(pair.first, pair.second);
	}

	/** The map of the pairs, in their order. */
	public static Map<Object, Object> d0(b_2... pairs) {
		Map<Object, Object> map = new LinkedHashMap<>();
		for (b_2 pair : pairs) {
			map.put(pair.first, pair.second);
		}
		return map;
	}
}
