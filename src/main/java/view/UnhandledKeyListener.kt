package view

import android.view.KeyEvent

/** Takes a key event that nothing else handled; true when it consumes it. */
interface UnhandledKeyListener {
    fun superDispatchKeyEvent(event: KeyEvent): Boolean
}
