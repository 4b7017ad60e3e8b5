// Stand-in for Flutter's FlutterEngine (not served, and no Dart VM runs here): it keeps each
// channel's handler by name and delivers a call from the Dart side to it.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterEngine {
	private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

	public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
		handlers.put(channel, handler);
	}

	/** Delivers a call to the handler registered under channel and returns what it answered. */
	public Reply send(String channel, String method, Object arguments) {
		Reply reply = new Reply();
		MethodChannel.MethodCallHandler handler = handlers.get(channel);
		if (handler == null) {
			reply.notImplemented();
		} else {
			handler.onMethodCall(new MethodCall(method, arguments), reply);
		}
		return reply;
	}

	/** The answer to one call: a success value, an error, or not implemented. */
	public static final class Reply implements MethodChannel.Result {
		public Object result;
		public String errorCode;
		public String errorMessage;
		public Object errorDetails;
		public boolean notImplemented;

		@Override
		public void success(Object result) {
			this.result = result;
		}

		@Override
		public void error(String errorCode, String errorMessage, Object errorDetails) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.errorDetails = errorDetails;
		}

		@Override
		public void notImplemented() {
			notImplemented = true;
		}
	}
}
