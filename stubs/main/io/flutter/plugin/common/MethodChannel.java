// Stand-in for Flutter's MethodChannel (not served): it registers a handler on the engine under
// the channel's name.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

import x1.m_2;

public class MethodChannel {
	private final FlutterEngine engine;
	private final String name;

	public MethodChannel(FlutterEngine engine, String name) {
		this.engine = engine;
		this.name = name;
	}

	public void setMethodCallHandler(m_2 handler) {
		engine.setMethodCallHandler(name, handler);
	}
}
