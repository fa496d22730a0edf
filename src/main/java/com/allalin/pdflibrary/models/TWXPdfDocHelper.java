package com.allalin.pdflibrary.models;

import com.foxit.sdk.common.PDFException;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;

public class TWXPdfDocHelper {

    /**
     * 1 when the document has more than one page and its first page is taller than wide, so a
     * landscape screen can show two pages side by side; else 0.
     */
    public static int getOptimalViewMode(PDFDoc doc) throws PDFException {
        if (doc.getPageCount() > 1) {
            PDFPage first = doc.getPage(0);
            if (first.getHeight() > first.getWidth()) {
                return 1;
            }
        }
        return 0;
    }
}
