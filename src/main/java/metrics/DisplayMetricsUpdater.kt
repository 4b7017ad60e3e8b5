package metrics

import display.WindowMetricsListener
import io.flutter.embedding.engine.FlutterJNI

/** Sends window metrics to the engine through its native bridge. */
class DisplayMetricsUpdater(@JvmField val nativeBridge: FlutterJNI) : WindowMetricsListener
