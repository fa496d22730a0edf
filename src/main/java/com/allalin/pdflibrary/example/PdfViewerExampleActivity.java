/*
 * Opens a PDF in the TWXPdfViewer from the activity's layout. onCreate hands the viewer the
 * content root, a handler, and the path and password from the intent. onDestroy clears the viewer
 * before the activity goes. A failure to open the file is logged, and the activity stays on
 * screen.
 */
package com.allalin.pdflibrary.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.allalin.pdflibrary.view.TWXPdfViewer;
import com.allalin.singleissuelibrary.R;
import com.foxit.sdk.common.PDFException;

/**
 * How an app uses the viewer: a TWXPdfViewer in its layout, opened on the PDF file and password
 * that the intent's extras give, with a handler that logs tapped links and errors.
 */
public class PdfViewerExampleActivity extends Activity {

    /**
     * These are the extras keys read in onCreate; a missing extra reaches init as null.
     */
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_PASSWORD = "password";

    private TWXPdfViewer viewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer_example);
        viewer = (TWXPdfViewer) findViewById(R.id.pdfViewer);
        try {
            // The content root is passed as the viewer's parent group, and the handler here does
            // nothing but log links and PDF errors.
            viewer.init((ViewGroup) findViewById(android.R.id.content), new TWXPdfIHandler() {
                @Override
                public void onLinkClicked(String uri, Context context) {
                    Log.i("PdfViewerExample", "Link: " + uri);
                }

                @Override
                public void onPDFException(PDFException e, Context context) {
                    Log.e("PdfViewerExample", "PDF error", e);
                }
            }, getIntent().getStringExtra(EXTRA_PATH), getIntent().getStringExtra(EXTRA_PASSWORD));
        } catch (Exception e) {
            Log.e("PdfViewerExample", "Could not open the PDF", e);
        }
    }

    @Override
    protected void onDestroy() {
        viewer.clear();
        super.onDestroy();
    }
}
