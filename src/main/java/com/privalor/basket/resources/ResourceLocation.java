/*
 * Reads a raw resource, identified by its integer id, through the shared context in Util, as a
 * stream or as a whole byte array.
 */
package com.privalor.basket.resources;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLocation implements Location {
    public int id = 0;
    
    public ResourceLocation ( int id ) {
        this.id = id;
    }

    public InputStream open() {
        return Util.context.getResources().openRawResource(id);
    }

    public byte[] content() {
        byte[] ret = null;
        InputStream in = open();
        try {
            ret = Util.InputStreamToByteArray(in);
            in.close();
        }
        catch (IOException e) { }
        
        return ret;
    }

    public String toString() {
        // Shows the full resource name looked up from the id, not the bare number.
        return "Resource: " + Util.context.getResources().getResourceName(id);
    }
}
