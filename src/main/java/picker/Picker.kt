package picker

class PickerError(message: String?) : Exception(message)

/** What a photo picker request asks for: at most limit images, or no limit when null. */
class PickerIntentSource(val limit: Long?)
