// Stand-in for Flutter's MethodChannel (not served): it registers a handler on the engine under
// the channel's name.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

public class MethodChannel {
	private final FlutterEngine engine;
	private final String name;

	public MethodChannel(FlutterEngine engine, String name) {
		this.engine = engine;
		this.name = name;
	}

	public void setMethodCallHandler(MethodCallHandler handler) {
		engine.setMethodCallHandler(name, handler);
	}

	/** Handles the calls on a channel. */
	public interface MethodCallHandler {
		void onMethodCall(MethodCall call, Result result);
	}

	/** The answer to a call. */
	public interface Result {
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}
}
