package windowsize

object WindowSizeConstants {
    @JvmField
    val baseValue = 0
}
