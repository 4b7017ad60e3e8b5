/*
 * Drives MainActivity's method channels through the engine and checks both the map replies and
 * their side effects. Those effects are PDF files on disk, share and open choosers whose targets
 * point through the file provider, and QR images saved to Downloads or, when that fails, to the
 * cache. Helpers send a call, unpack the reply and pop the chooser it started, so each test covers
 * a single channel job.
 */
package app.channel

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.bdaid.faithloanapp.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each job through MainActivity and its channels, as the Dart side calls them. */
@RunWith(RobolectricTestRunner::class)
class CertificateChannelTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * All four channels share this name prefix, so tests pass only the suffix.
     */
    private fun send(channel: String, method: String, arguments: Any? = null): FlutterEngine.Reply =
        activity.flutterEngine.send("com.bdaid.faithloanapp/$channel", method, arguments)

    /**
     * These handlers reply with maps; a cast failure shows that a reply was not a map.
     */
    private fun result(reply: FlutterEngine.Reply) = reply.result as Map<*, *>

    private fun generate(channel: String): String {
        // The id contains a hyphen and a slash: fileName echoes it raw, while the generate tests
        // expect both characters to become underscores in the PDF's name.
        val reply = send(channel, "generateCertificate", mapOf("id" to "AB-12/3", "userName" to "Ann Lee", "principal" to "5000", "dateCreated" to "2026-01-31"))
        assertEquals(true, result(reply)["success"])
        assertEquals("AB-12/3", result(reply)["fileName"])
        return result(reply)["filePath"] as String
    }

    // The chooser that the last call started, and the intent that it offers.
    private fun chooser(): Pair<Intent, Intent> {
        // nextStartedActivity removes the oldest recorded start, so each call uses up one.
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser carries the real target intent in EXTRA_INTENT.
        return started to started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    private fun assertPdf(path: String, name: String) {
        val file = File(path)
        assertEquals(name, file.name)
        // ISO-8859-1 maps each byte to one char, so binary PDF content can be searched as text
        // without decoding errors.
        val text = String(file.readBytes(), Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-") && text.trimEnd().endsWith("%%EOF"))
        // 595 by 842 points is the A4 page size in PDF units.
        assertTrue(text.contains("/MediaBox [0 0 595 842]"))
    }

    private fun assertShared(channel: String, title: String) {
        val path = generate(channel)
        // The share reply holds only success; any extra key would fail this map equality.
        assertEquals(mapOf("success" to true), result(send(channel, "shareCertificate", mapOf("filePath" to path))))
        val (chooser, target) = chooser()
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(Intent.ACTION_SEND, target.action)
        assertEquals("application/pdf", target.type)
        val stream = target.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.bdaid.faithloanapp.fileprovider", stream.authority)
        // Reading the stream back through the content resolver proves that the provider serves the
        // same bytes as the file.
        assertArrayEquals(File(path).readBytes(), activity.contentResolver.openInputStream(stream)!!.use { it.readBytes() })
    }

    private fun assertSaved(channel: String, title: String) {
        val path = generate(channel)
        // fileName sets the saved copy's name, whatever the generated file is called.
        val reply = result(send(channel, "downloadCertificate", mapOf("filePath" to path, "fileName" to "copy.pdf")))
        assertEquals(true, reply["success"])
        val saved = File(reply["savedPath"] as String)
        assertEquals("copy.pdf", saved.name)
        assertArrayEquals(File(path).readBytes(), saved.readBytes())
        val (chooser, target) = chooser()
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(Intent.ACTION_VIEW, target.action)
        assertEquals("application/pdf", target.type)
        assertEquals("com.bdaid.faithloanapp.fileprovider", target.data!!.authority)
    }

    @Test
    fun generatesFdrCertificate() = assertPdf(generate("fdr_certificate"), "FDR_Certificate_AB_12_3.pdf")

    @Test
    fun generatesDpsCertificate() = assertPdf(generate("dps_certificate"), "DPS_Certificate_AB_12_3.pdf")

    @Test
    fun generatesDoubleSchemeCertificate() =
        assertPdf(generate("double_certificate"), "Double_Scheme_Certificate_AB_12_3.pdf")

    @Test
    fun generateWithoutArgumentsUsesDefaultNames() {
        // Without arguments, fileName falls back to a default for each variant, and the PDF name
        // uses a default id.
        val fdr = result(send("fdr_certificate", "generateCertificate"))
        assertEquals("FDR_Certificate", fdr["fileName"])
        assertPdf(fdr["filePath"] as String, "FDR_Certificate_FD_2026_001.pdf")
        assertEquals("DPS_Certificate", result(send("dps_certificate", "generateCertificate"))["fileName"])
        assertEquals("Double_Scheme_Certificate", result(send("double_certificate", "generateCertificate"))["fileName"])
    }

    @Test
    fun sharesFdrCertificate() = assertShared("fdr_certificate", "Share FDR Certificate")

    @Test
    fun sharesDpsCertificate() = assertShared("dps_certificate", "Share DPS Certificate")

    @Test
    fun sharesDoubleSchemeCertificate() = assertShared("double_certificate", "Share Double Scheme Certificate")

    @Test
    fun savesFdrCertificate() = assertSaved("fdr_certificate", "Open FDR Certificate")

    @Test
    fun savesDpsCertificate() = assertSaved("dps_certificate", "Open DPS Certificate")

    @Test
    fun savesDoubleSchemeCertificate() = assertSaved("double_certificate", "Open Double Scheme Certificate")

    @Test
    fun missingFileIsNeitherSharedNorSaved() {
        for (channel in listOf("fdr_certificate", "dps_certificate", "double_certificate")) {
            // A nonexistent path gives success false; a download with no arguments also replies
            // with an empty savedPath.
            assertEquals(mapOf("success" to false), result(send(channel, "shareCertificate", mapOf("filePath" to "/no/such.pdf"))))
            assertEquals(mapOf("success" to false, "savedPath" to ""), result(send(channel, "downloadCertificate")))
        }
        // Neither failure starts any activity.
        assertNull(shadowOf(activity.application).nextStartedActivity)
    }

    @Test
    fun savesQrCodeToDownloads() {
        val resolver = activity.application.contentResolver
        // The test expects the Downloads insert to return row 1 and registers its output stream
        // under that uri.
        val uri = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString() + "/1")
        val written = ByteArrayOutputStream()
        shadowOf(resolver).registerOutputStream(uri, written)
        assertEquals(mapOf("success" to true, "savedPath" to uri.toString()), result(send("qr", "downloadQr")))
        // Exactly one insert is made.
        val values = shadowOf(resolver).insertStatements.single().contentValues
        assertEquals("image/jpeg", values.getAsString("mime_type"))
        assertEquals("Download", values.getAsString("relative_path"))
        // The display name ends in a numeric part.
        assertTrue(values.getAsString("_display_name").matches(Regex("Bangla_QR_\\d+\\.jpeg")))
        // The first two bytes are checked against the JPEG file signature.
        assertEquals(0xFF.toByte(), written.toByteArray()[0])
        assertEquals(0xD8.toByte(), written.toByteArray()[1])
    }

    @Test
    fun qrCodeFallsBackToCacheWhenDownloadsCannotBeWritten() {
        val uri = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString() + "/1")
        // Opening the Downloads stream throws SecurityException, so the reply has to point at a
        // cache file instead.
        shadowOf(activity.application.contentResolver).registerOutputStreamSupplier(uri) { throw SecurityException("no access") }
        val reply = result(send("qr", "downloadQr"))
        val saved = File(reply["savedPath"] as String)
        assertEquals(File(activity.cacheDir, "banglaqr.jpeg"), saved)
        assertEquals(0xFF.toByte(), saved.readBytes()[0])
    }

    @Test
    fun sharesQrCode() {
        assertEquals(mapOf("success" to true), result(send("qr", "shareQr")))
        val (chooser, target) = chooser()
        assertEquals("Share Bangla QR Code", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(Intent.ACTION_SEND, target.action)
        assertEquals("image/jpeg", target.type)
        val stream = target.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared stream must match the share copy in the cache, which has a different name
        // from the download fallback.
        assertArrayEquals(File(activity.cacheDir, "banglaqr_share.jpeg").readBytes(), activity.contentResolver.openInputStream(stream)!!.use { it.readBytes() })
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        for (channel in listOf("fdr_certificate", "dps_certificate", "double_certificate", "qr")) {
            // An unknown method on any of the four channels gets notImplemented rather than an
            // error reply.
            assertTrue(send(channel, "unknown").notImplemented)
        }
    }
}
