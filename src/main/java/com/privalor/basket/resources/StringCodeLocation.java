/*
 * Serves source text held in memory as a Location, encoded as UTF-8, or in the platform default
 * charset if that throws; content returns the same array each time.
 */
package com.privalor.basket.resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringCodeLocation implements Location {
    private byte[] code;

    public StringCodeLocation(String code)  {
        try {
            this.code=code.getBytes("utf-8");
        }
        catch(Exception e) {
            this.code=code.getBytes();
        }
    }

    public InputStream open() {
        return new ByteArrayInputStream(code);
    }

    public byte[] content() {
        return code;
    }

    public String toString() {
        return "inner";
    }
}
