// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls,
// the PDF work handed on to PDFBox.
package com.foxit.sdk.pdf;

import android.graphics.Matrix;

import com.foxit.sdk.common.Pause;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.pdf.annots.Link;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.io.IOException;
import java.util.concurrent.Callable;

public class PDFPage {

    final PDFDoc doc;
    final int index;
    private PDPage page;

    PDFPage(PDFDoc doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    public boolean isParsed() {
        return page != null;
    }

    public Progressive startParse(long flags, Pause pause, boolean reparse) {
        return new Progressive(new Callable<Object>() {
            @Override
            public Object call() {
                page = doc.document.getPage(index);
                return page;
            }
        });
    }

    private PDRectangle getBox() {
        return doc.document.getPage(index).getCropBox();
    }

    public float getWidth() {
        return getBox().getWidth();
    }

    public float getHeight() {
        return getBox().getHeight();
    }

    /**
     * Maps page points, from the top left, onto a sizeX x sizeY area at startX, startY. Only
     * rotate 0 is used.
     */
    public Matrix getDisplayMatrix(int startX, int startY, int sizeX, int sizeY, int rotate) {
        Matrix m = new Matrix();
        m.setScale(sizeX / getWidth(), sizeY / getHeight());
        m.postTranslate(startX, startY);
        return m;
    }

    /**
     * The link annotation at a point in PDF space (from the bottom left), or null.
     */
    public Link getLinkAtPoint(float x, float y) throws IOException {
        for (PDAnnotation annotation : doc.document.getPage(index).getAnnotations()) {
            if (annotation instanceof PDAnnotationLink && annotation.getRectangle().contains(x, y)) {
                return new Link((PDAnnotationLink) annotation);
            }
        }
        return null;
    }
}
