/*
 * Thin static wrappers around Android framework calls for surface control transactions, window
 * insets, image readers and service binding. Each method forwards to one framework call with fixed
 * arguments and holds no state.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import java.util.concurrent.Executor;

public abstract class SurfaceInsetsUtils {
	public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
		// Like every Transaction setter here, this only records the change; nothing reaches the
		// screen until the caller applies the transaction.
		transaction.setVisibility(surfaceControl, true);
	}

	public static Insets createBottomInsets(int inset) {
		// Only the bottom edge is set; left, top and right stay 0.
		return Insets.of(0, 0, 0, inset);
	}

	public static ImageReader createImageReader(int width, int height) {
		// PRIVATE format keeps pixel data out of CPU reach; up to 7 images may be held at once,
		// with buffers flagged for GPU sampling.
		return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 7, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
	}

	public static Surface createSurface(SurfaceControl surfaceControl) {
		return new Surface(surfaceControl);
	}

	public static SurfaceControl.Builder newSurfaceBuilder() {
		return new SurfaceControl.Builder();
	}

	public static SurfaceControl.Transaction newTransaction() {
		return new SurfaceControl.Transaction();
	}

	public static WindowInsets.Builder newInsetsBuilder() {
		return new WindowInsets.Builder();
	}

	public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets insets) {
		return new WindowInsets.Builder(insets);
	}

	public static void doNothing() {
	}

	public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
		transaction.setVisibility(surfaceControl, false);
	}

	public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setSystemWindowInsets(insets);
	}

	public static boolean bindConnectionService(Context context, Intent intent, Executor executor, ServiceConnection connection) {
		// The flags value is passed to bindService unchanged, and its boolean result is returned
		// as is.
		return context.bindService(intent, 4225, executor, connection);
	}

	public static void setSurfaceLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
		// Among siblings, a higher layer value is drawn above lower ones.
		transaction.setLayer(surfaceControl, 1000);
	}

	/**
	 * Unlike setSystemInsets, this sets the stable insets on the same builder.
	 */
	public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
		builder.setStableInsets(insets);
	}
}
