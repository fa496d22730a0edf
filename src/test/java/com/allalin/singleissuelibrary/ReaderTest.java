package com.allalin.singleissuelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ReaderTestBase {

    @Test
    public void readerStartsOnArticleZeroWithItsFirstPageDrawn() throws Exception {
        startReader();
        final ViewGroup page = pageLayout(0, 0);
        waitFor(() -> centreColour(page.getChildAt(0)) != -1);
        assertEquals(0xBBDDFF, centreColour(page.getChildAt(0)));
    }
}
