package widget

import android.view.ActionMode
import android.widget.EdgeEffect
import android.widget.TextView

object EdgeEffectApi31 {
    @JvmStatic
    fun getDistance(edgeEffect: EdgeEffect): Float = edgeEffect.distance

    @JvmStatic
    fun onPullDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float =
        edgeEffect.onPullDistance(deltaDistance, displacement)
}

/** Hands each call on to the wrapped callback of the text view's action mode. */
class ActionModeCallbackWrapper(callback: ActionMode.Callback, val textView: TextView) : ActionMode.Callback by callback
