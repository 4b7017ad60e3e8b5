package errors

/** An error for the channel, with its code and details. */
class ExceptionWithDetails(val code: String, message: String?, val details: Any?) : Exception(message)
