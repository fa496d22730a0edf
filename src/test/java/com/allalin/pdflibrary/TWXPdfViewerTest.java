/*
 * Robolectric tests of the PDF viewer through its example activity. A password-protected PDF from
 * the test resources is copied into the cache folder and opened with its password; the test then
 * moves between pages, taps a link, tries a wrong password and checks that destroying the activity
 * releases the document. A landscape run checks that the layout mode changes.
 */
package com.allalin.pdflibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.allalin.pdflibrary.example.PdfViewerExampleActivity;
import com.allalin.pdflibrary.view.TWXPdfViewer;
import com.allalin.singleissuelibrary.R;
import com.allalin.singleissuelibrary.ReaderTestBase;
import com.foxit.sdk.PDFViewCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TWXPdfViewerTest extends ReaderTestBase {

    private File pdf;

    private ActivityController<PdfViewerExampleActivity> startExample() throws Exception {
        // The intent carries a file path, so the resource is first written to a real file.
        pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "viewer.pdf");
        Files.copy(getClass().getResourceAsStream("/viewer.pdf"), pdf.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerExampleActivity.class)
                .putExtra(PdfViewerExampleActivity.EXTRA_PATH, pdf.getPath())
                .putExtra(PdfViewerExampleActivity.EXTRA_PASSWORD, "secret");
        ActivityController<PdfViewerExampleActivity> example = Robolectric.buildActivity(PdfViewerExampleActivity.class, intent).setup();
        // Runs the main looper for 100 ms so work posted during setup finishes before the views
        // are read.
        idle(100);
        return example;
    }

    @Test
    public void exampleOpensTheProtectedPdfGoesToPagesAndHandsOnLinks() throws Exception {
        ActivityController<PdfViewerExampleActivity> example = startExample();
        TWXPdfViewer viewer = example.get().findViewById(R.id.pdfViewer);
        // The viewer's first child is taken to be the PDFViewCtrl; the cast fails if the viewer's
        // layout changes.
        PDFViewCtrl control = (PDFViewCtrl) viewer.getChildAt(0);
        // Portrait gives layout mode 1, against 5 in the landscape test below.
        assertEquals(1, control.getPageLayoutMode());

        viewer.gotoPage(1);
        assertEquals(1, viewer.getCurrentPage());
        // Going back to page 0 puts the tap below on that page's link.
        viewer.gotoPage(0);

        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (100, 100) make one tap.
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // 400 ms passes the gesture detector's confirm delay, so onSingleTapConfirmed runs and the
        // link reaches the example's log.
        idle(400);
        // The link's escapes are decoded before it is handed on.
        assertEquals("Link: https://example.com/a b+c", ShadowLog.getLogsForTag("PdfViewerExample").get(0).msg);

        try {
            // Reopening the same file with a wrong password must throw; reaching fail means it
            // opened.
            viewer.init((ViewGroup) viewer.getParent(), null, pdf.getPath(), "wrong");
            fail("a wrong password opened the document");
        } catch (Exception expected) {
        }

        example.pause().stop().destroy();
        // Destroying the activity must close the document, leaving the control with no doc.
        assertNull(control.getDoc());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenShowsTwoPagesSideBySide() throws Exception {
        TWXPdfViewer viewer = startExample().get().findViewById(R.id.pdfViewer);
        // In landscape the mode is 5, two pages side by side.
        assertEquals(5, ((PDFViewCtrl) viewer.getChildAt(0)).getPageLayoutMode());
    }
}
