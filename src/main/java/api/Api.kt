package api

import com.google.android.gms.common.api.Status

/** A client built for an API. */
interface ApiClient

interface ConnectionCallbacksListener

interface ConnectionFailedListener

/** A failed status with no resolution. */
open class PlainErrorResult(val status: Status) : Exception("${status.statusCode}: ${status.statusMessage ?: ""}")

/** A failed status that carries a resolution. */
class ErrorResult(status: Status) : PlainErrorResult(status)
