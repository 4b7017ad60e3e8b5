// Stand-in for Flutter's MethodCall (not served): a method name and its arguments.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

public final class MethodCall {
	public final String method;
	public final Object arguments;

	public MethodCall(String method, Object arguments) {
		this.method = method;
		this.arguments = arguments;
	}

	/** The argument under key: from Map or JSONObject arguments, null when there are none. */
	@SuppressWarnings("unchecked")
	public <T> T argument(String key) {
		if (arguments == null) {
			return null;
		}
		if (arguments instanceof Map) {
			return (T) ((Map<?, ?>) arguments).get(key);
		}
		return (T) ((JSONObject) arguments).opt(key);
	}
}
