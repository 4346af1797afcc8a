/*
 * Stand-in for the native PDF library behind android.graphics.pdf.PdfRenderer, which Robolectric (the host here) does
 * not have: a Robolectric shadow of PdfRenderer and its Page, registered in src/test/resources/robolectric.properties
 * for the app's runs. It reads the page count and each page's size (its /MediaBox, or the one its /Pages parent
 * hands down, in points) from the file and draws each page as a plain white page.
 */
package com.google.cloud.next.stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

  private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
  private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
  private static final Pattern MEDIA_BOX = Pattern.compile(
      "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

  @RealObject private PdfRenderer realRenderer;
  private ParcelFileDescriptor input;
  /** Each page's width and height in points. */
  private final List<int[]> pageSizes = new ArrayList<>();

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    this.input = input;
    String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
    // A page without a /MediaBox of its own takes the first one in the file (its /Pages parent's, in a plain file).
    int[] inherited = size(pdf);
    Matcher object = OBJECT.matcher(pdf);
    while (object.find()) {
      if (PAGE.matcher(object.group(1)).find()) {
        int[] own = size(object.group(1));
        pageSizes.add(own != null ? own : inherited);
      }
    }
    if (!pdf.startsWith("%PDF-") || pageSizes.isEmpty() || pageSizes.contains(null)) {
      throw new IOException("file not in PDF format or corrupted");
    }
  }

  @Implementation
  protected int getPageCount() {
    return pageSizes.size();
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    // Only the index is checked; PdfRenderer also throws IllegalStateException when the renderer
    // is closed or another page is still open.
    if (index < 0 || index >= pageSizes.size()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    try {
      Constructor<PdfRenderer.Page> page =
          PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
      page.setAccessible(true);
      return page.newInstance(realRenderer, index);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected void close() {
    try {
      input.close();
    } catch (IOException ignored) {
      // closing a read-only file
    }
  }

  private static int[] size(String text) {
    Matcher box = MEDIA_BOX.matcher(text);
    if (!box.find()) return null;
    return new int[] {
        Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
        Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
  }

  /** A page of the document: its size from the file, drawn white. */
  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private int[] size;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      ShadowPdfRenderer document = Shadow.extract(renderer);
      size = document.pageSizes.get(index);
    }

    @Implementation
    protected int getWidth() {
      return size[0];
    }

    @Implementation
    protected int getHeight() {
      return size[1];
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
      Canvas canvas = new Canvas(destination);
      if (destClip != null) canvas.clipRect(destClip);
      // Fills only white inside destClip and ignores the page's content, transform and renderMode,
      // whereas PdfRenderer draws the page through transform.
      canvas.drawColor(Color.WHITE);
    }

    @Implementation
    protected void close() {}
  }
}
