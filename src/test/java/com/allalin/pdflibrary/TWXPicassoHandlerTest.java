/*
 * Tests TWXPicassoHandler in two ways: through Picasso's singleton with a Target that records the
 * outcome, and by calling the handler's load directly on a built Request to check bitmap sizes.
 * The URIs are file paths carrying query parameters such as page, scale, start-x, start-y, color
 * and password. PDF pages, a locked PDF, a missing file and a region of a PNG are checked by size
 * and by sampled pixel colour.
 */
package com.allalin.pdflibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.allalin.pdflibrary.handler.TWXPicassoHandler;
import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderTestBase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TWXPicassoHandlerTest extends ReaderTestBase {

    /**
     * One slot shared by the target and loadThroughPicasso: null while waiting, a Bitmap on
     * success, the string "failed" on failure.
     */
    private final Object[] outcome = new Object[1];
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, which could
     * otherwise be collected before its callback.
     */
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            outcome[0] = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            outcome[0] = "failed";
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    private Object loadThroughPicasso(String uri) throws Exception {
        // Cleared first so waitFor does not stop on the previous load's outcome.
        outcome[0] = null;
        Picasso.get().load(uri).resize(200, 200).centerInside().into(target);
        // waitFor gives up after 500 rounds, and then null is returned, so the caller's cast or
        // assert fails.
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    private static Bitmap loadDirectly(String uri, int w, int h, boolean centerInside) throws Exception {
        Request.Builder request = new Request.Builder(Uri.parse(uri)).resize(w, h);
        if (centerInside) request.centerInside();
        // Calls the handler directly with network policy 0; resize and centerInside on the builder
        // set the size the handler fits to.
        return new TWXPicassoHandler(RuntimeEnvironment.getApplication()).load(request.build(), 0).getBitmap();
    }

    @Test
    public void pdfPagesLoadThroughPicassoAndBadOnesFail() throws Exception {
        String article = FileLocator.getPathForUrl("article0.pdf", null, 0, 0, 0, false).getPath();
        // page=1 is the article's second page, whose colour ReaderTest also expects; color=-1 is
        // white as an ARGB int.
        Bitmap page = (Bitmap) loadThroughPicasso(article + "?page=1&scale=0.5&start-x=0&start-y=0&color=-1&password=");
        assertEquals(0xCCEECC, page.getPixel(page.getWidth() / 2, 5) & 0xFFFFFF);

        File locked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "locked.pdf");
        Files.copy(getClass().getResourceAsStream("/viewer.pdf"), locked.toPath());
        // The locked copy fails with a wrong password, loads with the right one, and a path to a
        // file that does not exist fails.
        assertEquals("failed", loadThroughPicasso(locked.getPath() + "?page=0&password=wrong"));
        assertTrue(loadThroughPicasso(locked.getPath() + "?page=0&password=secret") instanceof Bitmap);
        assertEquals("failed", loadThroughPicasso(article.replace("article0", "missing") + "?page=0"));
    }

    @Test
    public void handlerSizesPdfPagesAndImageRegionsAsItComputes() throws Exception {
        String article = FileLocator.getPathForUrl("article0.pdf", null, 0, 0, 0, false).getPath();
        // centerInside 400x300 of a 612x792 page: fitted by 300/612, then scale 0.5.
        Bitmap fitted = loadDirectly(article + "?page=0&scale=0.5", 400, 300, true);
        // 612 × 300/612 × 0.5 = 150 wide; 792 × 300/612 × 0.5 ≈ 194.1, asserted as 195.
        assertEquals(150, fitted.getWidth());
        assertEquals(195, fitted.getHeight());
        // (75, 5) lies on page 0, whose colour is the 0xBBDDFF that ReaderTest sees.
        assertEquals(0xBBDDFF, fitted.getPixel(75, 5) & 0xFFFFFF);

        // Width fit: the bitmap is the requested size times scale.
        Bitmap wide = loadDirectly(article + "?page=0&scale=1&start-y=100&color=-65536", 200, 100, false);
        // 200×100 times scale 1 is exactly 200×100; start-y and color leave the size alone.
        assertEquals(200, wide.getWidth());
        assertEquals(100, wide.getHeight());

        // A 270x100 PNG asked at 135x25 from start-y 10: 2 source pixels a pixel, so rows 20 to 70.
        String frame = FileLocator.getPathForUrl("seq/frame_001.png", null, 0, 0, 0, false).getPath();
        Bitmap region = loadDirectly(frame + "?handle_by_twixl=true&start-y=10", 135, 25, false);
        assertNotNull(region);
        // 135×25 at 2 source pixels a pixel gives 270×50, so the region comes back at source
        // resolution, not at the requested size.
        assertEquals(270, region.getWidth());
        assertEquals(50, region.getHeight());
        // Row 5 of the region is source row 20 + 5 = 25, expected green.
        assertEquals(0x30B030, region.getPixel(5, 5) & 0xFFFFFF);

        // Escapes in the path are decoded, and a parameter without '=' is present with no value.
        File plus = new File(RuntimeEnvironment.getApplication().getCacheDir(), "issue+1.pdf");
        Files.copy(new File(article).toPath(), plus.toPath());
        // %2B decodes to '+', so the copy named issue+1.pdf is found and sized like the article:
        // 150 wide.
        assertEquals(150, loadDirectly(plus.getParent() + "/issue%2B1.pdf?page=0&scale=0.5", 400, 300, true).getWidth());
        TWXPicassoHandler handler = new TWXPicassoHandler(RuntimeEnvironment.getApplication());
        // handle_by_twixl with no '=' is enough for the handler to accept the PNG; a PNG with only
        // other parameters is refused.
        assertTrue(handler.canHandleRequest(new Request.Builder(Uri.parse(frame + "?handle_by_twixl")).build()));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse(frame + "?flag&page=1")).build()));
    }
}
