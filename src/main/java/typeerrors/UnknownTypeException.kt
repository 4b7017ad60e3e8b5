package typeerrors

/** The cause of an exception is of a type that has no mapping. */
class UnknownTypeException : Exception()
