/*
 * Robolectric tests of the reader activity on the bundled issue. They cover the first page being
 * drawn, scrolling within an article, paging between articles, landscape page choice, an issue
 * read from the external files folder, button images swapping on taps, and web popups. Page images
 * load through Picasso off the main thread, so colour checks first wait for a bitmap to appear.
 */
package com.allalin.singleissuelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.allalin.singleissuelibrary.UIBase.UIButton;
import com.allalin.singleissuelibrary.core.ArticleScrollview;
import com.allalin.singleissuelibrary.model.Popup;
import com.allalin.singleissuelibrary.model.Publication;
import com.allalin.singleissuelibrary.model.TMButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ReaderTestBase {

    private void assertPageColour(final int article, final int page, int colour) throws Exception {
        // Waits until the page's first child shows a bitmap, when centreColour stops giving -1; on
        // timeout the assert below fails rather than the test hanging.
        waitFor(() -> centreColour(pageLayout(article, page).getChildAt(0)) != -1);
        assertEquals(colour, centreColour(pageLayout(article, page).getChildAt(0)));
    }

    @Test
    public void readerStartsOnArticleZeroWithItsFirstPageDrawn() throws Exception {
        startReader();
        assertPageColour(0, 0, 0xBBDDFF);
    }

    @Test
    public void articleScrollsToItsSecondPageAndThePagerMovesToTheNextArticle() throws Exception {
        startReader();
        ArticleScrollview scrollview = fragment(0).articleScrollview;
        // One screen height of scroll shows the second page of article 0.
        scrollview.scrollTo(0, (int) ReaderApplication.height);
        assertPageColour(0, 1, 0xCCEECC);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // 1000 ms lets the pager settle and builds article 1's fragment before its page is read.
        idle(1000);
        assertPageColour(1, 0, 0xFFF3B0);

        // Touch scrolling is taken only when the publication allows it.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The same down event is taken by the reader's scrollview and refused by one built with
        // false as its last argument.
        assertTrue(scrollview.onTouchEvent(down));
        assertFalse(new ArticleScrollview(activity, 0, TwixlReaderAndroidActivity.articles.get(0).getPages(), 400, false).onTouchEvent(down));
    }

    @Test
    public void landscapeScreenTakesTheLandscapePagesWhereAnArticleHasThem() throws Exception {
        // Set before startReader so the activity starts with landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        startReader();
        // Article 1's first landscape page is PDF page 1; article 0 still yields two pages.
        assertEquals(1, Util.getCorrectPages(TwixlReaderAndroidActivity.articles.get(1)).get(0).getPdfPage());
        assertEquals(2, Util.getCorrectPages(TwixlReaderAndroidActivity.articles.get(0)).size());
    }

    @Test
    public void sdcardIssueIsReadFromTheExternalFilesFolder() throws Exception {
        // Set before startReader so the issue is looked up in the external files folder rather
        // than the assets.
        ReaderApplication.appType = Publication.Type.sdcard;
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // article1.pdf stands as article0.pdf there, so its colour tells where the page came from.
        String[][] copies = {{"publication.json", "publication.json"}, {"article1.pdf", "article0.pdf"}};
        for (String[] copy : copies) {
            // The sources are the bundled assets under magazine/.
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open("magazine/" + copy[0]);
            Files.copy(in, new File(folder, copy[1]).toPath());
        }
        startReader();
        // 0xFFF3B0 is article 1's first page colour, so a match shows the page came from the
        // external copy.
        assertPageColour(0, 0, 0xFFF3B0);
    }

    @Test
    public void buttonsShowTheirNormalImageAndEachTapSwapsIt() throws Exception {
        startReader();
        final View pdfButton = pageLayout(0, 0).getChildAt(1);
        final View pngButton = pageLayout(0, 0).getChildAt(2);
        // The PDF button's background is magenta at alpha 125 out of 255.
        assertEquals(Color.argb(125, 255, 0, 255), ((ColorDrawable) pdfButton.getBackground()).getColor());
        // Each round waits for both buttons to show the expected image, then taps both; the third
        // colour equals the first, so a second tap restores the normal image.
        for (int colour : new int[]{0x1A3C8C, 0xFF8C1A, 0x1A3C8C}) {
            waitFor(() -> centreColour(pdfButton) == colour && centreColour(pngButton) == colour);
            assertEquals(colour, centreColour(pdfButton));
            assertEquals(colour, centreColour(pngButton));
            pdfButton.performClick();
            pngButton.performClick();
        }

        // A PNG button may have a PDF click image.
        final UIButton mixed = new UIButton(activity, new TMButton(new JSONObject("{x: 0, y: 0, w: 250, h: 80, normal: 'pngbutton_normal.png', click: 'pdfbutton_click.pdf'}")));
        waitFor(() -> centreColour(mixed) == 0x1A3C8C);
        // toggle swaps to the click image without a tap.
        mixed.toggle();
        waitFor(() -> centreColour(mixed) == 0xFF8C1A);
        assertEquals(0xFF8C1A, centreColour(mixed));
    }

    @Test
    public void popupButtonOpensAWebPopupThatItsCloseViewCloses() throws Exception {
        startReader();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 4 of page 0 is the popup button; the popup layer is added as the content view's
        // second child.
        pageLayout(0, 0).getChildAt(4).performClick();
        ViewGroup layer = (ViewGroup) content.getChildAt(1);
        // The WebView loads popup.html from the issue's magazine folder.
        assertTrue(shadowOf((WebView) layer.getChildAt(0)).getLastLoadedUrl().endsWith("magazine/popup.html"));

        // A small popup has its close view at its bottom right.
        Popup popup = TwixlReaderAndroidActivity.articles.get(0).getPages().get(0).getButtons().get(3).getPopup();
        View close = layer.getChildAt(1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) close.getLayoutParams();
        // Both offsets subtract half of lp.width, so the close view's centre sits on the popup's
        // bottom right corner.
        assertEquals(popup.getScaledX() + popup.getScaledW() - lp.width / 2, lp.leftMargin);
        assertEquals(popup.getScaledY() + popup.getScaledH() - lp.width / 2, lp.topMargin);
        close.performClick();
        // Closing removes the layer, leaving only the reader's own view.
        assertEquals(1, content.getChildCount());

        // A full-screen one has it at the top left.
        activity.openPopup(new Popup(new JSONObject("{x: 0, y: 0, w: 612, h: 792, url: 'popup.html'}")));
        layer = (ViewGroup) content.getChildAt(1);
        lp = (RelativeLayout.LayoutParams) layer.getChildAt(1).getLayoutParams();
        assertEquals(10, lp.leftMargin);
        // Vertically the 10 px margin is added to offsetY.
        assertEquals((int) ReaderApplication.offsetY + 10, lp.topMargin);
    }
}
