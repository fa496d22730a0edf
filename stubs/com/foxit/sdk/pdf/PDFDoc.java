// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls,
// the PDF work handed on to PDFBox.
package com.foxit.sdk.pdf;

import com.foxit.sdk.common.PDFException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

public class PDFDoc {

    private final byte[] buffer;
    PDDocument document;
    PDFRenderer renderer;

    public PDFDoc(byte[] buffer) {
        this.buffer = buffer;
    }

    /**
     * A wrong password throws.
     */
    public void load(byte[] password) throws PDFException {
        try {
            document = Loader.loadPDF(buffer, new String(password));
            renderer = new PDFRenderer(document);
        } catch (IOException e) {
            throw new PDFException("Could not load the document", e);
        }
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    public PDFPage getPage(int index) throws PDFException {
        if (index < 0 || index >= getPageCount()) {
            throw new PDFException("No page " + index, null);
        }
        return new PDFPage(this, index);
    }

    public void closePage(int index) {
    }

    public void release() {
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
