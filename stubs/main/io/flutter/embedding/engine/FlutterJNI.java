// Stand-in for Flutter's FlutterJNI, the engine's native side (not served): it keeps the display
// metrics that it is given.
package io.flutter.embedding.engine;

public class FlutterJNI {
	public int displayId;
	public float width;
	public float height;
	public float density;

	public void updateDisplayMetrics(int displayId, float width, float height, float density) {
		this.displayId = displayId;
		this.width = width;
		this.height = height;
		this.density = density;
	}
}
