/*
 * Pins the behavior of the value and error helpers in AppUtils and CertificateUtils: deep equality
 * and hashing, float comparison, credential error mapping, base64 challenges, converting errors to
 * lists, small collection, byte and type helpers, argument checks, and copying and closing
 * streams. Where both classes offer the same kind of helper, the tests loop over them so they are
 * held to the same expectations, and they show where the helpers differ. The TemporaryFolder rule
 * gives each test fresh files for the file copy.
 */
package app.util

import androidx.datastore.preferences.protobuf.ByteString
import app.certificate.CertificateUtils
import collect.BaseCollection
import credentials.CreateCredentialUnknownException
import credentials.GetCredentialUnknownException
import domerrors.DomErrorCode
import domexceptions.CreateDomExceptionFactory
import domexceptions.GetDomExceptionFactory
import errors.ExceptionWithDetails
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import jvm.ClassReference
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import streams.ByteReader
import streams.ByteWriter
import typeerrors.UnknownTypeException

@RunWith(RobolectricTestRunner::class)
class ValuesAndErrorsTest {
    /**
     * JUnit finds rules through the getter, so the annotation targets it. The folder is created
     * before and deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A name's position in this list is the DomErrorCode code that the credential tests expect.
     * Reordering or inserting names shifts every later code.
     */
    private val domErrors = listOf(
        "ABORT", "CONSTRAINT", "DATA_CLONE", "DATA", "ENCODING", "HIERARCHY_REQUEST", "IN_USE_ATTRIBUTE",
        "INVALID_CHARACTER", "INVALID_MODIFICATION", "INVALID_NODE_TYPE", "INVALID_STATE", "NAMESPACE", "NETWORK",
        "NO_MODIFICATION_ALLOWED", "NOT_ALLOWED", "NOT_FOUND", "NOT_READABLE", "NOT_SUPPORTED", "OPERATION", "OPT_OUT",
        "QUOTA_EXCEEDED", "READ_ONLY", "SECURITY", "SYNTAX", "TIMEOUT", "TRANSACTION_INACTIVE", "UNKNOWN", "VERSION",
        "WRONG_DOCUMENT"
    )

    @Test
    fun deepEqualityComparesNestedContents() {
        // first and second differ only in map order. third differs only in one nested int, 2
        // versus 3, deep inside a list of primitive and object arrays.
        val first = mapOf("a" to listOf(intArrayOf(1, 2), arrayOf("x", longArrayOf(3))), "b" to null)
        val second = mapOf("b" to null, "a" to listOf(intArrayOf(1, 2), arrayOf("x", longArrayOf(3))))
        val third = mapOf("a" to listOf(intArrayOf(1, 3), arrayOf("x", longArrayOf(3))), "b" to null)
        for (equals in listOf(AppUtils::deepEquals, AppUtils::deepEqualsValues, AppUtils::deepEqualsWithFloats, CertificateUtils::deepEquals)) {
            assertTrue(equals(first, second))
            assertFalse(equals(first, third))
            // The maps have the same size and values but different keys. The lists below differ
            // only in length.
            assertFalse(equals(mapOf("a" to null), mapOf("b" to null)))
            assertFalse(equals(listOf(1), listOf(1, 2)))
        }
        // Equal contents hash alike whatever the map order.
        assertEquals(AppUtils.deepHash(first), AppUtils.deepHash(second))
        assertEquals(CertificateUtils.deepHashCode(first), CertificateUtils.deepHashCode(second))
    }

    @Test
    fun signedZerosAndNaNAreEqual() {
        // Primitive == treats 0.0 and -0.0 as equal but NaN as unequal to itself, while boxed
        // equals does the reverse. These helpers count both pairs as equal.
        assertTrue(AppUtils.floatEquals(0.0f, -0.0f) && AppUtils.floatEquals(Float.NaN, Float.NaN))
        assertTrue(AppUtils.doubleEquals(-0.0, 0.0) && AppUtils.doubleEquals(Double.NaN, Double.NaN))
        assertTrue(CertificateUtils.floatEquals(-0.0f, 0.0f) && CertificateUtils.floatEquals(Float.NaN, Float.NaN))
        assertTrue(CertificateUtils.doubleEquals(0.0, -0.0) && CertificateUtils.doubleEquals(Double.NaN, Double.NaN))
        assertFalse(AppUtils.doubleEquals(Double.NaN, 1.0) || CertificateUtils.floatEquals(1.0f, 2.0f))
        val zeros = listOf(doubleArrayOf(0.0, Double.NaN), floatArrayOf(0.0f), 0.0, 0.0f)
        val negativeZeros = listOf(doubleArrayOf(-0.0, Double.NaN), floatArrayOf(-0.0f), -0.0, -0.0f)
        // The same float rule applies inside double and float arrays and to boxed values. The
        // hashes must agree too, so -0.0 has to hash like 0.0.
        assertTrue(AppUtils.deepEqualsWithFloats(zeros, negativeZeros))
        assertTrue(CertificateUtils.deepEquals(zeros, negativeZeros))
        assertEquals(AppUtils.deepHash(zeros), AppUtils.deepHash(negativeZeros))
        assertEquals(CertificateUtils.deepHashCode(zeros), CertificateUtils.deepHashCode(negativeZeros))
        // deepEquals and deepEqualsValues compare float arrays by reference, and boxed doubles
        // with equals.
        assertFalse(AppUtils.deepEquals(floatArrayOf(1f), floatArrayOf(1f)))
        assertFalse(AppUtils.deepEqualsValues(0.0, -0.0))
    }

    @Test
    fun mapKeysMatchDeeplyOnlyWhereSaid() {
        val arrayKeyed = mapOf(intArrayOf(1) to "v")
        val sameContentKey = mapOf(intArrayOf(1) to "v")
        // An array key matches a key with the same content in deepEqualsWithFloats and
        // CertificateUtils.deepEquals, but not in AppUtils.deepEquals. deepHash agrees with the
        // first two.
        assertTrue(AppUtils.deepEqualsWithFloats(arrayKeyed, sameContentKey))
        assertTrue(CertificateUtils.deepEquals(arrayKeyed, sameContentKey))
        assertFalse(AppUtils.deepEquals(arrayKeyed, sameContentKey))
        assertEquals(AppUtils.deepHash(arrayKeyed), AppUtils.deepHash(sameContentKey))
    }

    @Test
    fun credentialErrorTypesMapToTheirCodes() {
        // The index in domErrors is the expected code. Create and get type strings for the same
        // name map to the same code, and the message is kept.
        domErrors.forEachIndexed { code, name ->
            val create = CertificateUtils.createCredentialException(
                "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_${name}_ERROR", "m$code")
            assertEquals(code, (create as CreateDomExceptionFactory).code.code)
            assertEquals("m$code", create.message)
            val get = CertificateUtils.getCredentialException(
                "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_${name}_ERROR", "m$code")
            assertEquals(code, (get as GetDomExceptionFactory).code.code)
        }
    }

    @Test
    fun unknownCredentialTypesKeepTypeAndMessage() {
        // A type that matches no known error becomes an unknown exception that keeps both the type
        // string and the message.
        val create = CertificateUtils.createCredentialException("some.TYPE", "why") as CreateCredentialUnknownException
        assertEquals("some.TYPE" to "why", create.type to create.message)
        // A get-flow type is unknown to the create flow.
        val get = CertificateUtils.getCredentialException(
            "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR", null)
        // A string with the create-flow prefix handed to getCredentialException is not recognized
        // and becomes a GetCredentialUnknownException.
        assertTrue(get is GetCredentialUnknownException)
        // createException with DomErrorCode(0) and an IOException throws UnknownTypeException
        // rather than returning an exception.
        assertThrows(UnknownTypeException::class.java) { AppUtils.createException(DomErrorCode(0), "m", IOException()) }
    }

    @Test
    fun challengeIsUrlSafeBase64WithoutPadding() {
        val bytes = byteArrayOf(-5, -1, 0x10)
        // 0xFB 0xFF 0x10 splits into the 6-bit values 62, 63, 60 and 16. The standard alphabet
        // gives "+/8Q", and the URL-safe alphabet gives "-_8Q".
        val encoded = CertificateUtils.encodeBase64(bytes)
        assertEquals("-_8Q", encoded)
        assertArrayEquals(bytes, CertificateUtils.decodeBase64(encoded))
        // getChallenge decodes the "challenge" string. A missing key and an empty string both end
        // in JSONException.
        assertArrayEquals(bytes, AppUtils.getChallenge(JSONObject().put("challenge", encoded)))
        assertNull(CertificateUtils.encodeBase64(null))
        assertNull(CertificateUtils.decodeBase64(null))
        assertThrows(JSONException::class.java) { AppUtils.getChallenge(JSONObject()) }
        assertThrows(JSONException::class.java) { AppUtils.getChallenge(JSONObject().put("challenge", "")) }
    }

    @Test
    fun errorsBecomeThreeItemLists() {
        // An ExceptionWithDetails maps straight to [code, message, details].
        assertEquals(listOf("CODE", "message", 42), CertificateUtils.wrapError(ExceptionWithDetails("CODE", "message", 42)))
        val error = IllegalStateException("bad", IOException("disk"))
        for (list in listOf(CertificateUtils.wrapError(error), CertificateUtils.wrapThrowable(error))) {
            // For any other throwable, the list is [toString, simple class name, the cause
            // followed by the stack trace], and wrapError and wrapThrowable agree.
            assertEquals("java.lang.IllegalStateException: bad", list[0])
            assertEquals("IllegalStateException", list[1])
            assertTrue((list[2] as String).startsWith("Cause: java.io.IOException: disk, Stacktrace: java.lang.IllegalStateException: bad"))
        }
    }

    @Test
    fun smallHelpers() {
        // Only the size and identity of this stub matter. It stands as the collection whose own
        // appearance is printed specially.
        val collection = object : BaseCollection() {
            override val size = 2
            override fun iterator(): MutableIterator<Any?> = mutableListOf<Any?>().iterator()
        }
        // The two numbers are an offset and a count: from offset 1, two elements are printed, and
        // the element that is the collection itself prints as "(this Collection)". A count of 0
        // gives "[]".
        assertEquals("[a, (this Collection)]", AppUtils.toStringCollection(arrayOf("x", "a", collection), 1, 2, collection))
        assertEquals("[]", AppUtils.toStringCollection(arrayOf("x"), 0, 0, collection))
        // 0x41 (0xxxxxxx) and 0xC3 (110xxxxx) start characters. 0xBF and 0x80 (10xxxxxx) are
        // continuation bytes.
        assertTrue(AppUtils.isUtf8LeadByte(0x41) && AppUtils.isUtf8LeadByte(0xC3.toByte()))
        assertFalse(AppUtils.isUtf8LeadByte(0xBF.toByte()) || AppUtils.isUtf8LeadByte(0x80.toByte()))
        for (ordinal in listOf(AppUtils::ordinalSuffix, AppUtils::ordinalSuffixFallback, CertificateUtils::ordinalSuffix)) {
            // 11, 12 and 13 take "th", while 21, 22 and 23 go back to "st", "nd" and "rd", so the
            // teens are handled apart from the last digit.
            assertEquals(listOf("st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd"), listOf(1, 2, 3, 4, 11, 12, 13, 21, 22, 23).map(ordinal))
        }
        // Duplicates are dropped and first-seen order is kept. One element and zero elements work
        // as well.
        assertEquals(listOf("a", "b"), CertificateUtils.setOfElements("a", "b", "a").toList())
        assertEquals(setOf("a"), CertificateUtils.setOfElements("a"))
        assertEquals(emptySet<Any?>(), CertificateUtils.setOfElements())
        assertEquals(listOf(null), CertificateUtils.singletonList(null))
        // An IntArray is widened, a LongArray is returned as the same instance, and any other
        // value gives null.
        assertArrayEquals(longArrayOf(1, -2), CertificateUtils.toLongArray(intArrayOf(1, -2)))
        val longs = longArrayOf(3)
        assertSame(longs, CertificateUtils.toLongArray(longs))
        assertNull(CertificateUtils.toLongArray("12"))
        // An empty prefix matches an empty array. A prefix longer than the array, or a null
        // prefix, does not match.
        assertTrue(CertificateUtils.startsWith(byteArrayOf(1, 2, 3), byteArrayOf(1, 2)) && CertificateUtils.startsWith(byteArrayOf(), byteArrayOf()))
        assertFalse(CertificateUtils.startsWith(byteArrayOf(1), byteArrayOf(1, 2)) || CertificateUtils.startsWith(byteArrayOf(1), null))
        // The primitive int class maps to its boxed Integer class, and a reference class maps to
        // itself.
        assertEquals(Integer::class.java, CertificateUtils.javaObjectType(ClassReference(Int::class.javaPrimitiveType!!)))
        assertEquals(String::class.java, CertificateUtils.javaObjectType(ClassReference(String::class.java)))
        // Each accepted type is a power of two, and its index is the bit position: 16 = 2^4 → 4,
        // 512 = 2^9 → 9.
        assertEquals(listOf(0, 4, 9), listOf(1, 16, 512).map(CertificateUtils::typeIndex))
        assertEquals("\\\"a\\n\\000\\377", CertificateUtils.escapeBytes(ByteString.copyFrom(byteArrayOf(34, 97, 10, 0, -1))))
    }

    @Test
    fun helpersRejectWhatTheirCommentsRule() {
        // 3 is rejected with this message even though it lies between 1 and 512.
        val typeError = assertThrows(IllegalArgumentException::class.java) { CertificateUtils.typeIndex(3) }
        assertEquals("type needs to be >= FIRST and <= LAST, type=3", typeError.message)
        // from == to == size is an allowed empty range at the end. For (5, 3, 2) both checks fail,
        // and the bounds error is reported rather than the order error.
        CertificateUtils.checkRangeIndexes(2, 2, 2)
        assertEquals("fromIndex: 5, toIndex: 3, size: 2",
            assertThrows(IndexOutOfBoundsException::class.java) { CertificateUtils.checkRangeIndexes(5, 3, 2) }.message)
        assertEquals("fromIndex: 2 > toIndex: 1",
            assertThrows(IllegalArgumentException::class.java) { CertificateUtils.checkRangeIndexes(2, 1, 5) }.message)
        // The given name leads each message, and NaN and infinity have separate messages.
        CertificateUtils.requireFinite(1f, "x")
        assertEquals("x must not be NaN", assertThrows(IllegalArgumentException::class.java) { CertificateUtils.requireFinite(Float.NaN, "x") }.message)
        assertEquals("y must not be infinite",
            assertThrows(IllegalArgumentException::class.java) { CertificateUtils.requireFinite(Float.NEGATIVE_INFINITY, "y") }.message)
    }

    @Test
    fun copyBytesMovesTheExactCountInChunks() {
        val source = ByteArrayInputStream(ByteArray(20000) { it.toByte() })
        val chunks = ArrayList<Int>()
        val target = ByteArrayOutputStream()
        // The writer records each chunk size. 20000 bytes go in chunks of at most 8192: 8192 +
        // 8192 + 3616.
        CertificateUtils.copyBytes(ByteReader(source::read), ByteWriter { b, o, n -> chunks.add(n); target.write(b, o, n) }, 20000)
        assertEquals(listOf(8192, 8192, 3616), chunks)
        assertArrayEquals(ByteArray(20000) { it.toByte() }, target.toByteArray())
        val short = assertThrows(IOException::class.java) {
            // Asking for 11 bytes from a 10-byte source ends in an IOException, not a short copy.
            CertificateUtils.copyBytes(ByteReader(ByteArrayInputStream(ByteArray(10))::read), ByteWriter { _, _, _ -> }, 11)
        }
        assertTrue(short.message!!.startsWith("Failed to copy the given amount of bytes"))
    }

    @Test
    fun streamsAreCopiedToTheirEnd() {
        // The bytes vary, so a lost, repeated or reordered chunk would change the copy.
        val bytes = ByteArray(10000) { (it % 251).toByte() }
        val out = ByteArrayOutputStream()
        CertificateUtils.copyStream(ByteArrayInputStream(bytes), out)
        assertArrayEquals(bytes, out.toByteArray())
        val from = folder.newFile().apply { writeBytes(bytes) }
        val to = folder.newFile()
        // copyFile copies the whole input, and `use` closes both streams afterwards.
        FileInputStream(from).use { input -> FileOutputStream(to).use { output -> CertificateUtils.copyFile(input, output) } }
        assertArrayEquals(bytes, to.readBytes())
    }

    @Test
    fun closingKeepsTheFirstFailure() {
        val failing = Closeable { throw IOException("close") }
        // IOException from close and a null Closeable are both ignored, but an
        // IllegalStateException still propagates.
        CertificateUtils.closeQuietly(failing)
        CertificateUtils.closeQuietly(null)
        assertThrows(IllegalStateException::class.java) { CertificateUtils.closeQuietly { throw IllegalStateException() } }
        val cause = RuntimeException("first")
        // With a cause, the close failure is added to the cause as suppressed. With a null cause,
        // it is thrown.
        AppUtils.closeFinally(failing, cause)
        assertEquals("close", cause.suppressed.single().message)
        assertThrows(IOException::class.java) { AppUtils.closeFinally(failing, null) }
    }
}
