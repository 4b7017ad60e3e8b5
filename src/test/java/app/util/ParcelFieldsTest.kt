/*
 * Writes a SafeParcelable Sample into a real Parcel, marshalls it to bytes and reads it back. The
 * writers frame the fields between beginHeader and finishHeader, and each field starts with an int
 * header whose low 16 bits are its id. Creator reads headers until the end position returned by
 * validateObjectHeader, hands each known id to its reader and skips the rest. marshall and
 * assertReadFails move between Parcels and byte arrays, so each read starts from a fresh Parcel at
 * position 0. The failure tests build malformed bytes by hand and match the start of the
 * ParcelReadException message.
 */
package app.util

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.certificate.CertificateUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parcel.ParcelReadException
import safeparcel.SafeParcelable

/** AppUtils' field writers and CertificateUtils' readers, one format in a real Parcel. */
@RunWith(RobolectricTestRunner::class)
class ParcelFieldsTest {
    /**
     * Carries one field of each kind the writers support, including nullable arrays and lists
     * whose elements may themselves be null.
     */
    class Sample(
        val bundle: Bundle?, val rect: Rect?, val rects: Array<Rect?>?, val rectList: List<Rect?>?,
        val bytes: ByteArray?, val text: String?, val absent: String?, val number: Int, val big: Long, val flag: Boolean
    ) : SafeParcelable {
        /**
         * No file descriptors are written, so the contents flags are 0.
         */
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The returned start is handed to finishHeader at the end. Every field write must
            // therefore sit between the two calls.
            val start = AppUtils.beginHeader(dest, 0x4F45)
            AppUtils.writeBundle(dest, 1, bundle)
            AppUtils.writeParcelable(dest, 2, rect, flags)
            AppUtils.writeParcelableArray(dest, 3, rects, flags)
            AppUtils.writeParcelableList(dest, 4, rectList)
            AppUtils.writeByteArray(dest, 5, bytes)
            AppUtils.writeString(dest, 6, text)
            // A null string is written too, and reads back as null.
            AppUtils.writeString(dest, 7, absent)
            // Primitive fields take an explicit header that packs the id and the byte size of the
            // raw value that follows. The reader rejects a size other than the one it expects.
            AppUtils.writeTwoShorts(dest, 8, 4)
            dest.writeInt(number)
            AppUtils.writeTwoShorts(dest, 9, 8)
            dest.writeLong(big)
            AppUtils.writeTwoShorts(dest, 10, 4)
            dest.writeInt(if (flag) 1 else 0)
            // Creator has no case for id 99, so this field exercises skipUnknownField.
            AppUtils.writeString(dest, 99, "a field this reader does not know")
            AppUtils.finishHeader(dest, start)
        }
    }

    object Creator : Parcelable.Creator<Sample> {
        override fun createFromParcel(parcel: Parcel): Sample {
            // Checks the object header and returns the position where this object's data ends.
            val end = CertificateUtils.validateObjectHeader(parcel)
            var bundle: Bundle? = null
            var rect: Rect? = null
            var rects: Array<Rect?>? = null
            var rectList: List<Rect?>? = null
            var bytes: ByteArray? = null
            var text: String? = null
            var absent: String? = null
            var number = 0
            var big = 0L
            var flag = false
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                // The field id is the low 16 bits of the header. The whole header is still passed
                // on, because the readers need its size part.
                when (header and 0xffff) {
                    1 -> bundle = CertificateUtils.createBundle(parcel, header)
                    2 -> rect = CertificateUtils.createParcelable(parcel, header, Rect.CREATOR) as Rect?
                    3 -> rects = CertificateUtils.createTypedArray(parcel, header, Rect.CREATOR)
                    4 -> rectList = CertificateUtils.createTypedList(parcel, header, Rect.CREATOR)
                    5 -> bytes = CertificateUtils.createByteArray(parcel, header)
                    6 -> text = CertificateUtils.createString(parcel, header)
                    7 -> absent = CertificateUtils.createString(parcel, header)
                    8 -> number = CertificateUtils.readInt(parcel, header)
                    9 -> big = CertificateUtils.readLong(parcel, header)
                    10 -> flag = CertificateUtils.readBoolean(parcel, header)
                    else -> CertificateUtils.skipUnknownField(parcel, header)
                }
            }
            // Rejects a read position that has not reached end, so a reader that stops early
            // fails.
            CertificateUtils.ensureAtEnd(parcel, end)
            return Sample(bundle, rect, rects, rectList, bytes, text, absent, number, big, flag)
        }

        override fun newArray(size: Int) = arrayOfNulls<Sample>(size)
    }

    /**
     * The Parcel is recycled only after its bytes are copied out by marshall().
     */
    private fun marshall(write: (Parcel) -> Unit): ByteArray {
        val parcel = Parcel.obtain()
        write(parcel)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    private fun assertReadFails(message: String, bytes: ByteArray, read: (Parcel) -> Unit) {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end of the data, so it is reset to 0 before
        // reading.
        parcel.setDataPosition(0)
        val error = assertThrows(ParcelReadException::class.java) { read(parcel) }
        // Each failure message must start with the expected text and also report the Parcel
        // position.
        assertTrue(error.message, error.message!!.startsWith(message))
        assertTrue(error.message, error.message!!.contains(" Parcel: pos="))
        parcel.recycle()
    }

    @Test
    fun everyKindOfFieldIsReadBack() {
        val bundle = Bundle().apply { putString("k", "v") }
        // 1L shl 40 needs more than 32 bits and -7 is negative, so the long and int readers must
        // keep all bits and the sign.
        val written = Sample(
            bundle, Rect(1, 2, 3, 4), arrayOf(Rect(5, 6, 7, 8), null), listOf(null, Rect(9, 10, 11, 12)),
            byteArrayOf(1, -2, 3), "text", null, -7, 1L shl 40, true
        )
        // deserializeFromBytes turns the marshalled bytes back into a Sample through Creator.
        val read = CertificateUtils.deserializeFromBytes(marshall { written.writeToParcel(it, 0) }, Creator) as Sample
        assertEquals("v", read.bundle!!.getString("k"))
        assertEquals(Rect(1, 2, 3, 4), read.rect)
        assertArrayEquals(arrayOf(Rect(5, 6, 7, 8), null), read.rects)
        assertEquals(listOf(null, Rect(9, 10, 11, 12)), read.rectList)
        assertArrayEquals(byteArrayOf(1, -2, 3), read.bytes)
        assertEquals("text", read.text)
        assertNull(read.absent)
        assertEquals(-7, read.number)
        assertEquals(1L shl 40, read.big)
        assertTrue(read.flag)
    }

    @Test
    fun headerThatIsNotAnObjectHeaderIsRejected() {
        // An id other than the object id is rejected, and the message shows the whole header int,
        // 0xffff1234.
        val bytes = marshall { AppUtils.finishHeader(it, AppUtils.beginHeader(it, 0x1234)) }
        assertReadFails("Expected object header. Got 0xffff1234", bytes) { CertificateUtils.validateObjectHeader(it) }
    }

    @Test
    fun sizePastTheParcelEndIsRejected() {
        val bytes = marshall {
            // The header is followed by a claimed size of 100. Data starts at 8, after the two
            // ints, so end is 108, past the 12 bytes actually written.
            it.writeInt(0x4F45 or 0xffff0000.toInt())
            it.writeInt(100)
            it.writeInt(0)
        }
        assertReadFails("Size read is invalid start=8 end=108", bytes) { CertificateUtils.validateObjectHeader(it) }
    }

    @Test
    fun fieldOfTheWrongSizeIsRejected() {
        val bytes = marshall {
            // Field 8 is declared with 8 bytes, but readInt expects 4. checkSize reports the size
            // it got in decimal and hex.
            AppUtils.writeTwoShorts(it, 8, 8)
            it.writeLong(1)
        }
        assertReadFails("Expected size 4 got 8 (0x8)", bytes) { CertificateUtils.readInt(it, it.readInt()) }
        assertReadFails("Expected size 4 got 16 (0x10)", bytes) { CertificateUtils.checkSize(it, 16, 4) }
    }

    @Test
    fun readerThatStopsShortOfTheEndIsRejected() {
        // Only the text field is set, so there is still data between the header and end.
        val bytes = marshall { Sample(null, null, null, null, null, "text", null, 0, 0, false).writeToParcel(it, 0) }
        // The reader takes the header and none of the fields.
        assertReadFails("Overread allowed size end=", bytes) {
            CertificateUtils.ensureAtEnd(it, CertificateUtils.validateObjectHeader(it))
        }
    }
}
