/*
 * Parses a text atlas description from a Location into named TextureRegions for findRegion to look
 * up, once, in the constructor. A blank line ends a page. The next line names a page image loaded
 * through PoolHelper. Each line after that names a region, followed by lines for rotation,
 * position, packed size, original size and offset. Each region becomes an AtlasRegion on the
 * current page, keyed by name, so a later region with the same name replaces the earlier one.
 */
package com.privalor.basket.resources;

import com.brirenix.pool.PoolHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class TextureAtlas {
    /**
     * Scratch pair filled by readTuple and read straight after; because it is static, two atlases
     * must not parse at once on different threads.
     */
    private static String[] tuple = new String[2];

    protected Location location;

    private HashMap<String, TextureRegion> atlas_region = new HashMap<String, TextureRegion>();
    
    public TextureAtlas(Location l) {
        this.location = l;

        init( );
    }
    
    public TextureRegion findRegion(String name) {
        return atlas_region.get(name);
    }
    
    private void init( ) {
        InputStream input = null;
        try {
            input = location.open();
        } catch (Exception e) { }

        // With no stream the atlas stays empty, and findRegion returns null for every name.
        if(input==null)
            new RuntimeException(""+this).printStackTrace();
        else {
            BufferedReader reader=new BufferedReader(new InputStreamReader(input),64);
            Texture page=null;
            String line=null;
            try {
                while(true) {
                    line=reader.readLine();
                    if(line==null)
                        break;
                    if(line.trim().length()==0) {
                        page=null;
                    } else if(page==null) {
                        // image
                        readValue(reader);
                        readTuple(reader);
                        readValue(reader);

                        page=PoolHelper.loadTextureFromAsset(line);
                    } else {
                        // entry
                        boolean rotate = Boolean.valueOf(readValue(reader));
                        readTuple(reader);
                        int packed_x=Integer.parseInt(tuple[0]);
                        int packed_y=Integer.parseInt(tuple[1]);
                        readTuple(reader);
                        int packed_width=Integer.parseInt(tuple[0]);
                        int packed_height=Integer.parseInt(tuple[1]);
                        readTuple(reader);
                        int original_width=Integer.parseInt(tuple[0]);
                        int original_height=Integer.parseInt(tuple[1]);
                        readTuple(reader);
                        int offset_x=Integer.parseInt(tuple[0]);
                        int offset_y=Integer.parseInt(tuple[1]);
                        // The last line of each entry is skipped the same way.
                        readValue(reader);

                        atlas_region.put(line, new AtlasRegion( page, rotate, packed_x, packed_y, packed_width, packed_height, offset_x, offset_y, original_width, original_height ));
                    }
                }
            } catch(Exception x) { x.printStackTrace(); }
            // Also reached after a parse error, which stops reading but keeps the regions already
            // added.
            try { input.close(); }
            catch(IOException e) { e.printStackTrace(); }
        }
    }
    
    private static String readValue(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        int colon = line.indexOf(':');
        // Example: "rotate: false" gives "false"; a line with no colon throws.
        if (colon == -1) throw new RuntimeException("Invaild line in texture atlas: " + line);
        return line.substring(colon + 1).trim();
    }
    /** Reads a "key: a, b" line and stores the two values in {@link #tuple}. */
    private static void readTuple (BufferedReader reader) throws IOException {
        String line = reader.readLine();
        int colon = line.indexOf(':');
        int comma = line.indexOf(',');
        // Example: "xy: 12, 40" stores "12" and "40"; the comma must come after the colon.
        if (colon == -1 || comma == -1 || comma < colon + 1) throw new RuntimeException("Invalid line in texture atlas: " + line);
        
        tuple[0 ] = line.substring(colon + 1, comma).trim();
        tuple[1 ] = line.substring(comma + 1).trim();
    }
    
    /**
     * Region with atlas data added: the size before packing and the offset of the packed area
     * within it; the short constructor sets the original size to the region size.
     */
    public static class AtlasRegion extends TextureRegion {
        public String name;
        public boolean    rotate = false;
        public int            offset_x;
        public int            offset_y;
        public int            original_width;
        public int            original_height;
                
        public AtlasRegion ( Texture texture, int src_x, int src_y, int src_w, int src_h ) {
            super( texture, src_x, src_y, src_w, src_h );
            
            this.original_width     = src_w;
            this.original_height     = src_h;
        }
        
        public AtlasRegion ( Texture texture, boolean rotate, int src_x, int src_y, int src_w, int src_h, int offset_x, int offset_y, int original_width, int original_height ) {
            super( texture, src_x, src_y, src_w, src_h );
            
            this.rotate            = rotate;
            this.offset_x        = offset_x;
            this.offset_y        = offset_y;
            this.original_width        = original_width;
            this.original_height    = original_height;
        }
    }
}
