package collections

object CollectionCapacity {
    // The hash capacity that holds expectedSize elements without rehashing at load factor 0.75.
    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}
