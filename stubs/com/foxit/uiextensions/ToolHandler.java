// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.uiextensions;

/**
 * A tool that the UIExtensionsManager registers under its type.
 */
public class ToolHandler {

    public static final String TH_TYPE_INK = "Ink Tool";
    public static final String TH_TYPE_SIGNATURE = "Signature Tool";

    final String type;

    ToolHandler(String type) {
        this.type = type;
    }
}
