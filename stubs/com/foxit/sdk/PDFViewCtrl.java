// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls,
// the PDF work handed on to PDFBox.
package com.foxit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.foxit.sdk.common.PDFException;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.Renderer;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.UIExtensionsManager;

import java.util.ArrayList;

/**
 * Shows the current page of a document, fitted into the view, and hands a single tap on a link
 * to the UI extensions manager.
 */
public class PDFViewCtrl extends View {

    public interface IPageEventListener {
        void onPageChanged(int oldPageIndex, int curPageIndex);
    }

    public interface IGestureEventListener {
        boolean onSingleTapConfirmed(MotionEvent e);
    }

    private PDFDoc doc;
    private int currentPage;
    private int pageLayoutMode;
    private UIExtensionsManager uiExtensionsManager;
    private final ArrayList<IPageEventListener> pageEventListeners = new ArrayList<>();
    private final ArrayList<IGestureEventListener> gestureEventListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;

    public PDFViewCtrl(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (IGestureEventListener listener : gestureEventListeners) {
                    if (listener.onSingleTapConfirmed(e)) return true;
                }
                return tapLink(e.getX(), e.getY());
            }
        });
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        currentPage = 0;
        invalidate();
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void closeDoc() {
        if (doc != null) {
            doc.release();
            doc = null;
        }
        invalidate();
    }

    public void gotoPage(int pageIndex) {
        if (doc == null || pageIndex < 0 || pageIndex >= doc.getPageCount()) return;
        int old = currentPage;
        currentPage = pageIndex;
        invalidate();
        for (IPageEventListener listener : pageEventListeners) {
            listener.onPageChanged(old, pageIndex);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only stores the mode, and onDraw draws just the current page whatever it is, unlike Foxit,
     * whose view lays its pages out by this mode.
     */
    public void setPageLayoutMode(int mode) {
        pageLayoutMode = mode;
    }

    public int getPageLayoutMode() {
        return pageLayoutMode;
    }

    public void registerPageEventListener(IPageEventListener listener) {
        pageEventListeners.add(listener);
    }

    public void registerGestureEventListener(IGestureEventListener listener) {
        gestureEventListeners.add(listener);
    }

    public void setUIExtensionsManager(UIExtensionsManager manager) {
        uiExtensionsManager = manager;
    }

    private Matrix getDisplayMatrix(PDFPage page) {
        float scale = Math.min(getWidth() / page.getWidth(), getHeight() / page.getHeight());
        int w = (int) (page.getWidth() * scale);
        int h = (int) (page.getHeight() * scale);
        return page.getDisplayMatrix((getWidth() - w) / 2, (getHeight() - h) / 2, w, h, 0);
    }

    /**
     * With links enabled and the Link Module loaded, passes the link under the point to the
     * manager's link listener.
     */
    private boolean tapLink(float x, float y) {
        if (doc == null || uiExtensionsManager == null || !uiExtensionsManager.isLinksEnabled()
                || uiExtensionsManager.getModuleByName(Module.MODULE_NAME_LINK) == null) {
            return false;
        }
        try {
            PDFPage page = doc.getPage(currentPage);
            float[] point = {x, y};
            Matrix inverse = new Matrix();
            getDisplayMatrix(page).invert(inverse);
            inverse.mapPoints(point);
            Object link = page.getLinkAtPoint(point[0], page.getHeight() - point[1]);
            return link != null && uiExtensionsManager.onLinkTapped(link);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (doc == null || getWidth() == 0 || getHeight() == 0) return;
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            PDFPage page = doc.getPage(currentPage);
            new Renderer(bitmap).startRender(page, getDisplayMatrix(page), null).continueProgress();
            canvas.drawBitmap(bitmap, 0, 0, null);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }
}
