// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.sdk.common;

public class PDFException extends Exception {

    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
}
