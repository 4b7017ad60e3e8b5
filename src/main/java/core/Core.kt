package core

import android.graphics.Point
import android.os.Build
import android.os.ext.SdkExtensions

interface ConnectionCallbacks {
    fun onConnected()

    fun onConnectionSuspended()
}

/** A display corner's position (0..3), radius and centre. */
data class RoundedCornerInfo(val position: Int, val radius: Int, val center: Point)

object VersionInfo {
    // The SDK extension version for API 30, or 0 below API 30.
    @JvmStatic
    fun extensionVersion(): Int =
        if (Build.VERSION.SDK_INT >= 30) SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) else 0
}
