// Stand-in for Kotlin's EmptyMap under the R8 name that the app's code uses.
package K1;

import java.util.Collections;
import java.util.Map;

public final class n_2 {
	public static final Map<Object, Object> i = Collections.emptyMap();

	private n_2() {
	}
}
