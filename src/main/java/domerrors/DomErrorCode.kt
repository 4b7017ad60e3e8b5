package domerrors

/** A DOM error's code, 0 (abort) to 28 (wrong document). */
class DomErrorCode(val code: Int)
