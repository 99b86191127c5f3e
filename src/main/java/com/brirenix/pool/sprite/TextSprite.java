/*
 * Single-line bitmap text built from a tile font: setText lays out one quad per character into
 * vertex and texcoord buffers, commitTo snapshots the transform, anchor shift, colour and those
 * buffers, and the render methods draw the quads in batches of at most 32 through one shared index
 * buffer. setText must run before a commit so the buffers exist, and the width and height it
 * leaves drive the anchors.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextSprite extends SpriteBase {

    protected ByteBuffer vertexBuffer = null;
    protected ByteBuffer texcoordBuffer = null;
    protected float width = 0;
    protected float height = 0;

    protected Texture texture;
    protected TileTextureFont font;

    /**
     * Anchor values 3 and 4 have no case in commitTo, so they behave like left-top.
     */
    public static final int TEXT_ANCHOR_LEFT_TOP    = 0;
    public static final int TEXT_ANCHOR_TOP         = 1;
    public static final int TEXT_ANCHOR_RIGHT_TOP   = 2;
    public static final int TEXT_ANCHOR_CENTER      = 5;

    public int anchor = TEXT_ANCHOR_LEFT_TOP;
    /**
     * Extra gap added before each character after the first, in the same units as the glyph
     * widths.
     */
    public float distance = 0.0f;

    public TextSprite(TileTextureFont tileTextureFont) {
        setFont(tileTextureFont);
    }

    public void setFont(TileTextureFont tileTextureFont) {
        this.font = tileTextureFont;
        if (this.font != null) {
            this.texture = this.font.getTexture();
        }
    }

    public float getWidth() {
        return width;
    }

    /**
     * Number of characters in the last text, -1 before any setText; it sets both the draw count
     * and when the buffers are regrown.
     */
    int count = -1;
    public void setText(CharSequence chars) {
        // allocate buffer for text
        if (vertexBuffer == null
                || count < chars.length()) {
            // TODO change it to dynamic fixed-buffers
            vertexBuffer = Util.createFloatBuffer(4*2*chars.length());
            texcoordBuffer = Util.createFloatBuffer(4*2*chars.length());
        }
        count = chars.length();
        height = 0.0f;
        float startx = 0.0f;
        for (int i=0; i<count; ++i) {
            // The gap is added even before an unknown character, so it still counts towards the
            // width; e.g. distance 2 and two 10-wide glyphs put the second at 12 and give width
            // 22.
            if (i > 0) startx += distance;

            int index = font.getIndexOf(chars.charAt(i));
            // getIndexOf returns -1 for characters not in the font list; a zero-area quad keeps
            // every later character in its own slot i.
            if (index < 0) {
                // can't find this character
                Util.writeRect2D(this.texcoordBuffer, i*4*2, 0.0f, 0.0f, 0.0f, 0.0f);
                Util.writeRect2D(this.vertexBuffer, i*4*2, 0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                // copy the texture coord from font
                float chWidth = font.getWidth(index);
                float chHeight = font.getHeight(index);
                Util.copyFloatBuffer(this.texcoordBuffer, i*4*2,
                        font.getBuffer(index), 0, 4*2);
                Util.writeRect2D(this.vertexBuffer, i*4*2, startx, 0.0f, chWidth, chHeight);
                startx += chWidth;
                // Height is that of the tallest glyph found, and stays 0 if none is found.
                if (height < chHeight) height = chHeight;
            }
        }
        width = startx;
    }

    public float x = 0.0f;
    public float y = 0.0f;
    public float angle = 0.0f;
    public float scalex = 1.0f;
    public float scaley = 1.0f;
    public float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 1.0f;

    @Override
    protected boolean commitTo(Engine engine, Object target) {
        // Empty text commits nothing.
        if (this.isVisible()
                && count != 0) {
            MatrixStack matrixstack = engine.getMatrixStack();
            matrixstack.push();
            matrixstack.top().pushTranslate2D(this.x, this.y);
            matrixstack.top().pushRotation2D(this.angle);
            matrixstack.top().pushScale2D(this.scalex, this.scaley);

            // These shifts come after the scale, so they are in unscaled text units: width 40 and
            // height 16 with the centre anchor move the text by (-20, -8) before scaling.
            switch (anchor) {
                case TEXT_ANCHOR_LEFT_TOP:
                    // do nothing here
                    break;
                case TEXT_ANCHOR_TOP:
                    matrixstack.top().pushTranslate2D(-width*0.5f, 0);
                    break;
                case TEXT_ANCHOR_RIGHT_TOP:
                    matrixstack.top().pushTranslate2D(-width, 0);
                    break;
                case TEXT_ANCHOR_CENTER:
                    matrixstack.top().pushTranslate2D(-width*0.5f,-height*0.5f);
                    break;
            }


            SpriteSnapshot ss = (SpriteSnapshot) target;
            if (ss.vertexMatrix == null) {
                ss.vertexMatrix = new Matrix();
            }
            matrixstack.top().copyTo(ss.vertexMatrix);
            // The buffers are assigned by reference, not copied, so the snapshot points at the
            // same buffers setText writes into.
            ss.vertexBuffer = vertexBuffer;

            ss.texcoordBuffer = texcoordBuffer;
            ss.red = this.red;
            ss.green = this.green;
            ss.blue = this.blue;
            ss.alpha = this.alpha;
            ss.texture = texture;

            ss.count = count;

            engine.getMatrixStack().pop();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each glyph quad uses six byte indices from the shared buffer, so one draw covers at most 32
     * quads; 32 quads need 128 vertices, which unsigned byte indices can still address.
     */
    public final static int MAX_SINGLE_DRAW_COUNT = 32;
    // six byte indices per character quad
    static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(6 * MAX_SINGLE_DRAW_COUNT);
    static {
        // Filled once when the class loads and shared by every TextSprite.
        indexBuffer.order(ByteOrder.nativeOrder());
        Util.writeRectsIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
    }

    @Override
    public void render(GL10 gl, Object target) {
        SpriteSnapshot ss = (SpriteSnapshot) target;
        // The fixed-function path loads the snapshot matrix directly, so commitTo must have set
        // vertexMatrix before rendering.
        gl.glLoadMatrixf(ss.vertexMatrix.getBuffer());
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        ss.texture.bind();
        // Nearest filtering keeps glyph pixels sharp instead of blending neighbouring tiles.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        // Colour channels are multiplied by alpha before drawing, i.e. premultiplied alpha.
        gl.glColor4f(ss.red*ss.alpha, ss.green*ss.alpha, ss.blue*ss.alpha, ss.alpha);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        // Long text is split into full batches plus a remainder: 70 characters give two draws of
        // 32 quads and one of 6 (36 indices), at byte offsets 0, 1024 and 2048, since each batch
        // spans 32 quads × 4 vertices × 2 floats × 4 bytes. Offsetting the pointers lets every
        // batch reuse indices starting at 0.
        int draw_times = ss.count / MAX_SINGLE_DRAW_COUNT;
        int last_count = ss.count % MAX_SINGLE_DRAW_COUNT;

        int i=0;
        for (; i<draw_times; i++) {
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0,
                    ss.vertexBuffer, i*2*4*MAX_SINGLE_DRAW_COUNT*Float.SIZE/8);
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer,
                    i*2*4*MAX_SINGLE_DRAW_COUNT*Float.SIZE/8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6*MAX_SINGLE_DRAW_COUNT, GL10.GL_UNSIGNED_BYTE,
                    indexBuffer);
        }
        if (last_count > 0) {
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, ss.vertexBuffer,
                    i*2*4*MAX_SINGLE_DRAW_COUNT*Float.SIZE/8);
            gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, ss.texcoordBuffer,
                    i*2*4*MAX_SINGLE_DRAW_COUNT*Float.SIZE/8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6*last_count, GL10.GL_UNSIGNED_BYTE,
                    indexBuffer);
        }
    }

    @Override
    public void render(GL20 gl, Object target) {
        SpriteSnapshot ss = (SpriteSnapshot) target;

        checkProgram(gl);
        SpriteShaderProgram program = spriteShaderProgramWithTexture;
        program.use(gl);
        program.setUniformTexture(ss.texture);
        // Unlike the GL10 path, a missing matrix falls back to identity here.
        if (ss.vertexMatrix != null) {
            program.setUniformVertexMatrix(ss.vertexMatrix);
        } else {
            program.setUniformVertexMatrix(Matrix.IdentityMatrix);
        }
        program.setUniformColor(ss.red*ss.alpha, ss.green*ss.alpha, ss.blue*ss.alpha, ss.alpha);

        int draw_times = ss.count / MAX_SINGLE_DRAW_COUNT;
        int last_count = ss.count % MAX_SINGLE_DRAW_COUNT;

        gl.glEnableVertexAttribArray(program.getAttribLocation(0));
        gl.glEnableVertexAttribArray(program.getAttribLocation(1));
        int i=0;
        for (; i<draw_times; i++) {
            int offset = i*2*4*MAX_SINGLE_DRAW_COUNT*Float.SIZE/8;
            gl.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0,
                    ss.vertexBuffer, offset);
            gl.glVertexAttribPointerV(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, ss.texcoordBuffer,
                    offset);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6*MAX_SINGLE_DRAW_COUNT, GL10.GL_UNSIGNED_BYTE,
                    indexBuffer);
        }
        if (last_count > 0) {
            int offset = i*2*4*MAX_SINGLE_DRAW_COUNT*Float.SIZE/8;
            gl.glVertexAttribPointerV(program.getAttribLocation(0), 2, GL10.GL_FLOAT, false, 0, ss.vertexBuffer,
                    offset);
            gl.glVertexAttribPointerV(program.getAttribLocation(1), 2, GL10.GL_FLOAT, false, 0, ss.texcoordBuffer,
                    offset);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6*last_count, GL10.GL_UNSIGNED_BYTE,
                    indexBuffer);
        }
    }
}
