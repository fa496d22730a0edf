// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.foxit.sdk.PDFViewCtrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the modules and tool handlers named in Module and ToolHandler, and passes tapped links to
 * its link listener.
 */
public class UIExtensionsManager {

    public interface ILinkEventListener {
        boolean onLinkTapped(LinkInfo info);
    }

    public static class LinkInfo {
        public Object link;

        LinkInfo(Object link) {
            this.link = link;
        }
    }

    public static class ModulesConfig {
        private final boolean loadSignature;

        ModulesConfig(boolean loadSignature) {
            this.loadSignature = loadSignature;
        }

        public boolean isLoadSignature() {
            return loadSignature;
        }
    }

    private final Map<String, Module> modules = new HashMap<>();
    private final Map<String, ToolHandler> toolHandlers = new HashMap<>();
    private boolean linksEnabled = true;
    private int linkHighlightColor;
    private Activity attachedActivity;
    private ILinkEventListener linkEventListener;

    /**
     * All three arguments are ignored in this stub, which only fills the module and tool maps,
     * while the Foxit manager works with the given PDFViewCtrl.
     */
    public UIExtensionsManager(Context context, ViewGroup parent, PDFViewCtrl pdfViewCtrl) {
        for (String name : new String[]{Module.MODULE_NAME_LINK, Module.MODULE_NAME_LOCAL, Module.MODULE_NAME_SIGNATURE, Module.MODULE_NAME_SEARCH}) {
            modules.put(name, new Module(modules, name));
        }
        for (String type : new String[]{ToolHandler.TH_TYPE_INK, ToolHandler.TH_TYPE_SIGNATURE}) {
            toolHandlers.put(type, new ToolHandler(type));
        }
    }

    public Module getModuleByName(String name) {
        return modules.get(name);
    }

    public ToolHandler getToolHandlerByType(String type) {
        return toolHandlers.get(type);
    }

    public void unregisterToolHandler(ToolHandler handler) {
        toolHandlers.remove(handler.type);
    }

    public ModulesConfig getModulesConfig() {
        return new ModulesConfig(modules.containsKey(Module.MODULE_NAME_SIGNATURE));
    }

    public void enableLinks(boolean enable) {
        linksEnabled = enable;
    }

    public boolean isLinksEnabled() {
        return linksEnabled;
    }

    /**
     * The color is only stored here and no link highlight is drawn, unlike the Foxit manager.
     */
    public void setLinkHighlightColor(int color) {
        linkHighlightColor = color;
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    public void setLinkEventListener(ILinkEventListener listener) {
        linkEventListener = listener;
    }

    /**
     * Called by PDFViewCtrl for a single tap on a link.
     */
    public boolean onLinkTapped(Object link) {
        return linkEventListener != null && linkEventListener.onLinkTapped(new LinkInfo(link));
    }
}
