/*
 * Logs a fixed error-level message on each onFullSCreenClosed call and keeps a Main reference it
 * never reads.
 */
package com.brirenix.pool;

import android.util.Log;

class FullScreenCallback {
    final Main main;

    public void onFullSCreenClosed() {
        Log.e("FullScreenCallBack", "FullScreen Closed!");
    }

    FullScreenCallback(Main main) {

        this.main = main;
    }
}
