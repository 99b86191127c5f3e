/*
 * Glyph atlas: a texture cut into a grid of equal tiles, with a character list mapping each
 * character to a tile in row-major order. initBuffer precomputes one texcoord quad per tile, which
 * TextSprite copies per character and commitWith submits alone on a shared unit quad.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.GameEngine;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class TileTextureFont {

    /**
     * Unit quad in the same corner order as each tile's texcoords (low/low, low/high, high/low,
     * high/high), so a triangle strip over both lines up.
     */
    public static ByteBuffer vertexBuffer = Util.createFloatBuffer(
            new float[] {0.0f,0.0f,0.0f,1.0f,1.0f,0.0f,1.0f,1.0f});
    private ByteBuffer[] buffers;

    public TileTextureFont(Texture texture,
                           int tileWidth, int tileHeight,
                           int tileRows, int tileColums,
                           String list) {
        // Without a line height and row width, tile height and width are passed in their place, so
        // the cells have no padding.
        setTexture(texture, tileWidth,tileHeight, tileHeight,
                tileWidth,tileRows,tileColums, list);
    }

    public TileTextureFont(Texture texture,
                           int tileWidth, int tileHeight, int lineHeight, int rowWidth,
                           int tileRows, int tileColums,
                           String list) {
        setTexture(texture, tileWidth, tileHeight, lineHeight, rowWidth, tileRows, tileColums, list);
    }

    private Texture texture;
    public void setTexture(Texture texture,
                           int tileWidth, int tileHeight, int lineHeight, int rowWidth,
                           int tileRows, int tileColums,
                           String list) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.texture = texture;
        // Texture and character list are stored before initBuffer, which reads both.
        fontList = list;

        initBuffer(tileWidth,tileHeight, lineHeight, rowWidth,tileRows,tileColums);
    }

    public Texture getTexture() {
        return texture;
    }

    private void initBuffer(int tileWidth, int tileHeight, int lineHeight, int rowWidth,
                            int tileRows, int tileColums) {
        // Characters past rows × columns get no tile, and tiles past the end of the list are not
        // built.
        buffers = new ByteBuffer[Math.min(tileRows*tileColums, fontList.length())];
        // Each tile sits centred in a cell of rowWidth × lineHeight pixels, converted to texture
        // coordinates: texture width 256, rowWidth 20 and tileWidth 16 give the first tile 2/256
        // to 18/256 and start the next tile at 22/256.
        float staY = (lineHeight-tileHeight)*0.5f / texture.getTextureHeight();
        for (int r=0; r<tileRows && r*tileColums < fontList.length(); ++r) {
            float endY = (staY + (float)tileHeight/(float)texture.getTextureHeight());
            float staX = (rowWidth-tileWidth)*0.5f / texture.getTextureWidth();
            for (int c=0; c<tileColums && r*tileColums+c < fontList.length(); ++c) {
                float endX = (staX + ((float)tileWidth/(float)texture.getTextureWidth()));
                buffers[r*tileColums+c] = Util.createFloatBuffer(
                        new float[]{staX,staY,staX,endY,endX,staY,endX,endY});
                staX += ((float)rowWidth/(float)texture.getTextureWidth());
            }
            staY += ((float)lineHeight/(float)texture.getTextureHeight());
        }
    }

    private String fontList;
    private float tileWidth;
    private float tileHeight;

    public int getIndexOf(char ch) {
        // Returns -1 when the character is absent; a character listed twice maps to its first
        // tile.
        return fontList.indexOf(ch);
    }

    public ByteBuffer getBuffer(int index) {
        return buffers[index];
    }

    public String getCharList() {
        return fontList;
    }

    /**
     * Every glyph has the same width and height, whatever the index.
     */
    public float getWidth(int index) {
        return tileWidth;
    }

    public float getHeight(int index) {
        return tileHeight;
    }

    public boolean commitWith(GameEngine gameEngine, int index, Object target) {
        // Out-of-range indices, including -1 from getIndexOf, commit nothing.
        if (index < buffers.length && index >= 0) {
            SpriteBase.SpriteSnapshot ss = (SpriteBase.SpriteSnapshot)target;
            if (ss.vertexMatrix == null) {
                ss.vertexMatrix = new Matrix();
            }
            MatrixStack matrixstack = gameEngine.getMatrixStack();
            // The top matrix is copied without pushing anything, so the caller must set position
            // and size there first; the unit quad is drawn with that transform.
            matrixstack.top().copyTo(ss.vertexMatrix);

            ss.vertexBuffer = vertexBuffer;
            ss.texcoordBuffer = buffers[index];
            ss.mode = GL10.GL_TRIANGLE_STRIP;
            ss.texture = texture;
            ss.start = 0;
            ss.count = 4;

            return true;
        } else {
            return false;
        }
    }
}
