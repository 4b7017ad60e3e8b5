package results

/** A failed result that holds its exception. */
class Failure(@JvmField val exception: Throwable)
