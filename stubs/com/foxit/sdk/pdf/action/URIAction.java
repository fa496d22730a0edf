// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.sdk.pdf.action;

public class URIAction {

    private final String uri;

    public URIAction(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
