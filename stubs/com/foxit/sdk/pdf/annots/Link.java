// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls,
// the PDF work handed on to PDFBox.
package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.common.PDFException;
import com.foxit.sdk.pdf.action.URIAction;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

/**
 * A link annotation of a page.
 */
public class Link {

    private final PDAnnotationLink link;

    public Link(PDAnnotationLink link) {
        this.link = link;
    }

    /**
     * A URIAction for a URI link, else null.
     */
    public Object getAction() throws PDFException {
        if (link.getAction() instanceof PDActionURI) {
            return new URIAction(((PDActionURI) link.getAction()).getURI());
        }
        return null;
    }
}
