/*
 * Reads a file from the application's asset store, through the AssetManager of the shared context
 * in Util, either as a stream or as a whole byte array. A failed open is logged and gives null,
 * and content passes that null on instead of throwing.
 */
package com.privalor.basket.resources;

import android.content.res.AssetManager;
import android.util.Log;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class AssetsLocation implements Location {
    public String path;
    
    public AssetsLocation ( String path ) {
        this.path = path;
    }
    
    public InputStream open () {
        // open/create a stream
        AssetManager mgr = Util.context.getAssets();
        InputStream in = null;
        try {
            in = mgr.open(path);
        }
        catch (IOException e) {
            Log.e("Basket", "Cannot open asset " + path);
            e.printStackTrace();
        }
        return in;
    }

    public byte[] content() {
        byte[] ret = null;
        InputStream in = open();
        // A missing asset ends here with null, before any read is tried.
        if (in == null) return null;
        try {
            ret = Util.InputStreamToByteArray(in);
            in.close();
        }
        catch (IOException e) { }
        
        return ret;
    }
    
    public String toString() {
        return "Asset: " + path;
    }
}
