// Stand-in for the device's PDF backend (PdfDocument's native Skia writer, which Robolectric lacks): each page is drawn on a bitmap and written as one image per page of a plain PDF.
package com.solsarix.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Finished pages in the order they were finished; writeTo emits one PDF page per entry.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    /**
     * Bitmap of the page between startPage and finishPage, null outside that span.
     */
    private Bitmap current;

    @Implementation
    protected long nativeCreateDocument() {
        // Returns a fixed non-zero handle, since no native document is created.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // Each page gets a white ARGB bitmap of the page info's size. The Page is built through
        // its non-public constructor around a Canvas on that bitmap, so whatever the caller draws
        // on the page lands in the bitmap.
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Keeps the bitmap from the last startPage whatever page is passed, so pages have to be
        // started and finished strictly in turn.
        pages.add(current);
        current = null;
    }

    /**
     * Releases nothing, keeping pages so writeTo can still use them.
     */
    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Page i uses object numbers 3+3i for the page, 4+3i for its content stream and 5+3i for
        // its image; for example, the second page (i = 1) is objects 6, 7 and 8.
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        // Each object's byte offset is recorded just before it is written, object 1 first, so list
        // index plus one equals the object number the xref table needs.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth(), h = page.getHeight(), n = 3 + 3 * i;
            offsets.add(pdf.size());
            write(pdf, n + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (n + 1)
                    + " 0 R /Resources << /XObject << /Im " + (n + 2) + " 0 R >> >> >> endobj\n");
            // The content stream scales the unit-square image to w by h at the origin, filling the
            // media box.
            String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q";
            offsets.add(pdf.size());
            // Length counts chars, which equals bytes because the stream text is all ASCII digits
            // and letters.
            write(pdf, (n + 1) + " 0 obj << /Length " + draw.length() + " >> stream\n" + draw + "\nendstream endobj\n");
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            // Each pixel becomes three bytes with alpha dropped, Deflate-compressed to match
            // /FlateDecode; closing the stream in try-with-resources finishes the compressed data
            // before rgb.size() is read.
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                int[] pixels = new int[w * h];
                page.getPixels(pixels, 0, w, 0, 0, w, h);
                for (int p : pixels) {
                    z.write(Color.red(p));
                    z.write(Color.green(p));
                    z.write(Color.blue(p));
                }
            }
            offsets.add(pdf.size());
            write(pdf, (n + 2) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >> stream\n");
            rgb.writeTo(pdf);
            write(pdf, "\nendstream endobj\n");
        }
        // Byte position where the xref table starts, written after startxref.
        int xref = pdf.size();
        // The count is the recorded objects plus the free object 0; one page gives five objects
        // and a count of 6.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is a 10-digit zero-padded offset, generation 00000 and n, ending in
        // space-newline to make the fixed 20 bytes.
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void write(ByteArrayOutputStream out, String s) {
        // US-ASCII keeps byte counts equal to string lengths, which the recorded offsets and the
        // stream length rely on.
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
