package tasks

import android.os.Parcelable

/** Where a result, or the exception that replaced it, is delivered. */
interface CompletionSource {
    fun setResult(result: Parcelable)

    fun setException(exception: Exception)
}
