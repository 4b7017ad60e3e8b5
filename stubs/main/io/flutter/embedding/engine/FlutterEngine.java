// Stand-in for Flutter's FlutterEngine (not served, and no Dart VM runs here): it keeps each
// channel's handler by name and delivers a call from the Dart side to it.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

import w1.d_2;
import w1.l_2;
import x1.m_2;

public class FlutterEngine {
	private final Map<String, m_2> handlers = new HashMap<>();

	public void setMethodCallHandler(String channel, m_2 handler) {
		handlers.put(channel, handler);
	}

	/** Delivers a call to the handler registered under channel and returns what it answered. */
	public Reply send(String channel, String method, Object arguments) {
		Reply reply = new Reply();
		m_2 handler = handlers.get(channel);
		if (handler == null) {
			reply.b();
		} else {
			handler.g(new d_2(method, arguments), reply);
		}
		return reply;
	}

	/** The answer to one call: a success value, an error, or not implemented. */
	public static final class Reply implements l_2 {
		public Object result;
		public String errorCode;
		public String errorMessage;
		public Object errorDetails;
		public boolean notImplemented;

		@Override
		public void d(Object result) {
			this.result = result;
		}

		@Override
		public void a(String errorCode, String errorMessage, Object errorDetails) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.errorDetails = errorDetails;
		}

		@Override
		public void b() {
			notImplemented = true;
		}
	}
}
