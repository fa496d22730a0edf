// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.sdk.common;

public interface Pause {

    boolean needPauseNow();
}
