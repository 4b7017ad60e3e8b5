package view

import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference

/** Key dispatch state kept in a view's tag. */
class KeyEventTagHolder {
    // The view that captured each key code's down event.
    var capturedKeys: SparseArray<WeakReference<View>>? = null

    var lastEvent: WeakReference<KeyEvent>? = null
}
