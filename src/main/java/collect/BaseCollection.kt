package collect

/** A collection whose elements AppUtils.toStringCollection prints. */
abstract class BaseCollection : java.util.AbstractCollection<Any?>()
