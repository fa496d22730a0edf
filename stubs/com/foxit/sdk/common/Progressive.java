// Stand-in for the commercial Foxit SDK, which no registry serves: only what this project calls.
package com.foxit.sdk.common;

import java.util.concurrent.Callable;

/**
 * A piece of work done in one step: continueProgress gives 0 on an error, 1 while work is left and
 * 2 when it is done.
 */
public class Progressive {

    private final Callable<?> work;
    private int state = 1;

    public Progressive(Callable<?> work) {
        this.work = work;
    }

    public int continueProgress() {
        if (state == 1) {
            try {
                work.call();
                state = 2;
            } catch (Exception e) {
                e.printStackTrace();
                state = 0;
            }
        }
        return state;
    }

    public void release() {
    }
}
