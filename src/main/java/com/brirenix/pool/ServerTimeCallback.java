/*
 * Logs the server time passed to onServerTimeRecived and keeps a Main reference it never reads.
 */
package com.brirenix.pool;

import android.util.Log;

class ServerTimeCallback {
    final Main main;

    public void onServerTimeRecived(long servertime) {
        Log.e("ServerTime", "ServerTime: " + servertime);
    }

    ServerTimeCallback(Main main) {

        this.main = main;
    }
}
