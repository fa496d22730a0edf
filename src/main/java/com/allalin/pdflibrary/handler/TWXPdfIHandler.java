package com.allalin.pdflibrary.handler;

import android.content.Context;

import com.foxit.sdk.common.PDFException;

/**
 * Implemented by an app that uses TWXPdfViewer: it is told of tapped URI links and of PDF errors.
 */
public interface TWXPdfIHandler {

    void onLinkClicked(String uri, Context context);

    void onPDFException(PDFException e, Context context);
}
