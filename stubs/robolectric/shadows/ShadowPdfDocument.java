// Stand-in for the PDF renderer behind android.graphics.pdf.PdfDocument, whose natives Robolectric
// lacks. Each page is a bitmap of the page's size with a raster canvas on it (Robolectric's native
// graphics); writing the document writes a PDF with each page's bitmap as its image. No text layer
// and no fonts.
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each document's pages as white ARGB bitmaps in a static map, keyed by a handle from a
 * counter, and gives each page a raster canvas to draw on. Writing numbers the objects as catalog
 * 1 and page tree 2, then for page i the page at 3+3i, its content at 4+3i and its image at 5+3i;
 * for two pages that gives Kids 3, 6 and images 5, 8. Closing recycles the bitmaps and drops the
 * entry.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	private static final AtomicLong nextDocument = new AtomicLong(1);
	private static final Map<Long, List<Bitmap>> documents = new ConcurrentHashMap<>();

	@Implementation
	protected long nativeCreateDocument() {
		long document = nextDocument.getAndIncrement();
		documents.put(document, new ArrayList<>());
		return document;
	}

	@Implementation
	protected static long nativeStartPage(long document, int pageWidth, int pageHeight, int contentLeft,
			int contentTop, int contentRight, int contentBottom) throws ReflectiveOperationException {
		Bitmap page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		documents.get(document).add(page);
		Method initRaster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
		initRaster.setAccessible(true);
		return (long) initRaster.invoke(null, page.getNativeInstance());
	}

	/**
	 * The body is empty because a page's bitmap already holds everything drawn on it, whereas
	 * Android's native side ends the page's recording here.
	 */
	@Implementation
	protected void nativeFinishPage(long document) {
	}

	@Implementation
	protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
		List<Bitmap> pages = documents.get(document);
		Pdf pdf = new Pdf();
		int count = pages.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < count; i++) {
			kids.append(3 + 3 * i).append(" 0 R ");
		}
		pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
		pdf.object("<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
		for (int i = 0; i < count; i++) {
			Bitmap page = pages.get(i);
			int width = page.getWidth();
			int height = page.getHeight();
			pdf.object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject << /Im0 "
					+ (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>");
			pdf.stream("", ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
			pdf.stream("/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", rgb(page));
		}
		out.write(pdf.finish());
	}

	@Implementation
	protected void nativeClose(long document) {
		for (Bitmap page : documents.remove(document)) {
			page.recycle();
		}
	}

	private static byte[] rgb(Bitmap page) throws IOException {
		int width = page.getWidth();
		int height = page.getHeight();
		int[] pixels = new int[width * height];
		page.getPixels(pixels, 0, width, 0, 0, width, height);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
			for (int pixel : pixels) {
				deflater.write(pixel >> 16);
				deflater.write(pixel >> 8);
				deflater.write(pixel);
			}
		}
		return bytes.toByteArray();
	}

	/** A PDF's numbered objects, with the cross-reference table written at the end. */
	private static final class Pdf {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final List<Integer> offsets = new ArrayList<>();

		Pdf() {
			ascii("%PDF-1.4\n");
		}

		void object(String body) {
			begin();
			ascii(body + "\nendobj\n");
		}

		void stream(String dictionary, byte[] data) {
			begin();
			ascii("<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
			bytes.write(data, 0, data.length);
			ascii("\nendstream\nendobj\n");
		}

		byte[] finish() {
			int start = bytes.size();
			ascii("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
			for (int offset : offsets) {
				ascii(String.format("%010d 00000 n \n", offset));
			}
			ascii("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
			return bytes.toByteArray();
		}

		private void begin() {
			offsets.add(bytes.size());
			ascii(offsets.size() + " 0 obj\n");
		}

		private void ascii(String text) {
			byte[] data = text.getBytes(StandardCharsets.US_ASCII);
			bytes.write(data, 0, data.length);
		}
	}
}
