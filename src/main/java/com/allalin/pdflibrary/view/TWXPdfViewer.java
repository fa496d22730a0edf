/*
 * Wraps a Foxit PDFViewCtrl in a FrameLayout and sets up its UIExtensionsManager so that URI link
 * taps reach a TWXPdfIHandler. The public init builds the manager first. It reads the ToolHandler
 * and Module constant names by reflection and unregisters or unloads each found one except "Link
 * Module" and "Local Module". It then reads the file, opens it with the given key, shows it and
 * may switch the page layout. The context is cast to Activity, and clear closes the document and
 * detaches that activity.
 */
package com.allalin.pdflibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.common.PDFException;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.action.URIAction;
import com.foxit.sdk.pdf.annots.Link;
import com.foxit.uiextensions.Module;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;
import com.allalin.pdflibrary.models.TWXPdfDocHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

public class TWXPdfViewer extends FrameLayout {
    private PDFViewCtrl pdfViewCtrl;
    private UIExtensionsManager manager;
    /**
     * Receives link URIs and PDF exceptions. The public init overwrites whatever setHandler
     * stored.
     */
    private TWXPdfIHandler handler;
    private Context context;

    public TWXPdfViewer(final Context context, AttributeSet attrs) {
        super(context, attrs);
        pdfViewCtrl = new PDFViewCtrl(context);
        this.context = context;
        addView(pdfViewCtrl, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public TWXPdfViewer(final Context context) {
        super(context);
        this.context = context;
        pdfViewCtrl = new PDFViewCtrl(context);
        addView(pdfViewCtrl, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setHandler(TWXPdfIHandler handler) {
        this.handler = handler;
    }

    /**
     * The manager is created and attached before setDoc, so the document opens in an already
     * configured control. Errors from reading the file or loading the document propagate to the
     * caller.
     */
    public void init(ViewGroup group, TWXPdfIHandler handler, String path, String key) throws Exception {
        init(group, handler);
        File file = new File(path);
        byte[] buf = new byte[(int) file.length()];
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        in.read(buf, 0, buf.length);
        in.close();
        PDFDoc doc = new PDFDoc(buf);
        doc.load(key.getBytes());
        pdfViewCtrl.setDoc(doc);
        chooseLayoutMode(doc);
    }

    /**
     * Only a helper result of 1 changes the layout; any other value leaves the control's mode as
     * it was. A PDFException goes to the handler, which init has already set.
     */
    private void chooseLayoutMode(PDFDoc doc) {
        try {
            int mode = TWXPdfDocHelper.getOptimalViewMode(doc);
            if (mode == 1) {
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int pageViewMode;

                // landscape screens get layout mode 5, portrait ones mode 1
                pageViewMode = metrics.widthPixels > metrics.heightPixels ? 5 : 1;

                pdfViewCtrl.setPageLayoutMode(pageViewMode);
            }
        }catch(PDFException e){
            handler.onPDFException(e, context);
        }
    }

    /**
     * Must follow init, since manager is only created there.
     */
    public void clear(){
        pdfViewCtrl.closeDoc();
        manager.setAttachedActivity(null);
    }

    private void init(ViewGroup group, TWXPdfIHandler handler) {
        this.handler = handler;
        manager = new UIExtensionsManager(context.getApplicationContext(), group, pdfViewCtrl);

        // Each declared field is read statically with f.get(null). Fields that are not static
        // Strings throw and are printed and skipped. Each matching handler type the manager
        // returns is unregistered.
        Field[] toolHandlerFields = ToolHandler.class.getDeclaredFields();
        for (Field f : toolHandlerFields) {
            try {
                String name = (String) f.get(null);
                if (name != null && !name.isEmpty()) {
                    if (name.equals("Link Module") || name.equals("Local Module")) {
                        Log.e("DID NOT UNLOAD", name);
                        continue;
                    }
                    ToolHandler h = manager.getToolHandlerByType(name);
                    if (h != null) {
                        manager.unregisterToolHandler(h);
                        Log.e("UNLOADED", name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same pass for modules, except that unloadModule is called and its result is logged. The
        // two skipped names stay loaded.
        Field[] moduleFields = Module.class.getDeclaredFields();

        for (Field f : moduleFields) {
            try {
                String name = (String) f.get(null);
                if (name != null && !name.isEmpty()) {
                    if (name.equals("Link Module") || name.equals("Local Module")) {
                        Log.e("DID NOT UNLOAD", name);
                        continue;
                    }
                    Module m = manager.getModuleByName(name);
                    if (m != null) {
                        Log.e("UNLOADED", name + " RESULT: " + m.unloadModule());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        manager.enableLinks(true);
        // The signature flag is only read for logging; nothing here changes it.
        boolean loadSignature = manager.getModulesConfig().isLoadSignature();
        if (loadSignature) {
            Log.e("STILL LOADED BASTERD!!!", "");
        }


        // Throws ClassCastException unless the view was created with an Activity context.
        manager.setAttachedActivity((Activity) context);

        // Only URI link actions are handled. The URI is percent-decoded, as in
        // TWXPicassoHandler.Path, goes to the handler, and the tap is consumed. Other links return
        // false.
        manager.setLinkEventListener(new UIExtensionsManager.ILinkEventListener() {
            @Override
            public boolean onLinkTapped(UIExtensionsManager.LinkInfo info) {
                if (info.link instanceof Link) {
                    Link l = (Link) info.link;
                    try {
                        if (l.getAction() instanceof URIAction) {
                            URIAction uriAction = (URIAction) l.getAction();
                            TWXPdfViewer.this.handler.onLinkClicked(Uri.decode(uriAction.getURI()), context);
                            return true;
                        }
                    } catch (PDFException e) {
                        TWXPdfViewer.this.handler.onPDFException(e, context);
                    }
                }

                return false;
            }
        });

        setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // A transparent color gives links no visible highlight.
        manager.setLinkHighlightColor(Color.TRANSPARENT);

        // Attached last, so the control receives a manager that is already pruned and configured.
        pdfViewCtrl.setUIExtensionsManager(manager);
    }

    /**
     * Thin pass-throughs to the control; page indices are handed over unchanged.
     */
    public int getCurrentPage(){
        return pdfViewCtrl.getCurrentPage();
    }

    public void registerPageEventListener(PDFViewCtrl.IPageEventListener listener){
        pdfViewCtrl.registerPageEventListener(listener);
    }

    public void registerGestureEventListener(PDFViewCtrl.IGestureEventListener listener){
        pdfViewCtrl.registerGestureEventListener(listener);
    }

    public void gotoPage(int page){
        pdfViewCtrl.gotoPage(page);
    }
}
