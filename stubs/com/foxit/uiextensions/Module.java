// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.uiextensions;

import java.util.Map;

/**
 * A feature module that the UIExtensionsManager loads under its name.
 */
public class Module {

    public static final String MODULE_NAME_LINK = "Link Module";
    public static final String MODULE_NAME_LOCAL = "Local Module";
    public static final String MODULE_NAME_SIGNATURE = "Signature Module";
    public static final String MODULE_NAME_SEARCH = "Search Module";

    private final Map<String, Module> loadedModules;
    private final String name;

    Module(Map<String, Module> loadedModules, String name) {
        this.loadedModules = loadedModules;
        this.name = name;
    }

    public boolean unloadModule() {
        return loadedModules.remove(name) != null;
    }
}
