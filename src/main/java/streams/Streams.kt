/*
 * Functional interfaces that read into or write from a range of a byte array; both may throw
 * IOException.
 */
package streams

import java.io.IOException

fun interface ByteReader {
    @Throws(IOException::class)
    fun read(buffer: ByteArray, offset: Int, length: Int): Int
}

fun interface ByteWriter {
    @Throws(IOException::class)
    fun write(buffer: ByteArray, offset: Int, length: Int)
}
