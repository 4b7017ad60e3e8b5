package view

import android.view.KeyEvent
import android.view.View

object ViewCompatHelper {
    // Tag of the list of a view's unhandled-key listeners.
    const val LISTENERS_TAG = 2131296465

    // Offers the event to the listeners of the view and then of each ancestor, the last added
    // first; true when one consumes it.
    @JvmStatic
    fun dispatchUnhandledKeyEvent(view: View, event: KeyEvent): Boolean {
        var current: Any? = view
        while (current is View) {
            val listeners = current.getTag(LISTENERS_TAG) as ArrayList<*>?
            if (listeners != null) {
                for (i in listeners.indices.reversed()) {
                    if ((listeners[i] as UnhandledKeyListener).superDispatchKeyEvent(event)) {
                        return true
                    }
                }
            }
            current = current.parent
        }
        return false
    }
}
