/*
 * A singleton that reads an activity's current window insets from the window manager's current
 * metrics and wraps them in a WindowInsetsHolder.
 */
package insets;

import android.app.Activity;
import android.view.WindowManager;

import view.WindowInsetsHolder;

public final class WindowInsetsApi30Helper {
	public static final WindowInsetsApi30Helper INSTANCE = new WindowInsetsApi30Helper();

	/**
	 * The constructor is private, so INSTANCE is the only instance.
	 */
	private WindowInsetsApi30Helper() {
	}

	/** The activity's current window insets (API 30+). */
	public WindowInsetsHolder currentInsets(Activity activity) {
		return new WindowInsetsHolder(activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets());
	}
}
