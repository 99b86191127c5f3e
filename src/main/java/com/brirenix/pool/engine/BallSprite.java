/*
 * Draws a textured, lit ball at x, y and scale, spun by a quaternion. Static state built once in
 * the static block serves every instance: a sphere mesh for the GL10 path, and a unit quad plus
 * shader program for the GL20 path. commitTo fills a Snapshot with the engine's top matrix,
 * position, scale, quaternion and color, and a render overload then draws from that Snapshot. The
 * GL10 overload draws an indexed triangle strip under a directional light; the GL20 overload draws
 * a quad whose fragment shader turns a disc into a shaded, rotating sphere.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class BallSprite extends SpriteBase {
    /**
     * A fragment at quad position (x, y) with r = x² + y² above 0.9 is discarded, leaving a disc
     * of radius about 0.95. Inside, z = sqrt(1 - r) puts the point on a unit hemisphere, and
     * lightv = 0.3 + 0.7·z brightens it toward the viewer, so the centre gets 1.0 and the rim
     * about 0.52. u_ballMatrix then rotates the point, and its angles, via acos, give the texture
     * coordinates, with u in 0.5..1 for positive rotated x and 0..0.5 otherwise.
     */
    private static final String fShaderSrc = "precision mediump float;" +
            "uniform sampler2D u_texture;" +
            "uniform mat4 u_ballMatrix;" +
            "uniform vec4 u_Color;" +
            "varying vec2 v_ballPosition;" +
            "void main()" +
            "{" +
            "\tfloat r = dot(v_ballPosition.xy, v_ballPosition.xy);" +
            "\tif (r > 0.9){" +
            "\t\tdiscard;" +
            "\t} else {" +
            "\t\tvec4 realP = vec4(v_ballPosition.x, v_ballPosition.y, sqrt(1.0 - r), 1.0);" +
            "\t\tfloat lightv = dot(realP.xyz, vec3(0.0, 0.0, 1.0)) * 0.7 + 0.3;" +
            "\t\trealP = u_ballMatrix * realP;" +
            "\t\tvec2 texcoord = vec2(acos(clamp(realP.z/ sqrt(max(1.0 - realP.y * realP.y, 0.0)), -1.0, 1.0)) / 6.283185307179586476925286766559" +
            "\t\t\t\t\t,acos(-realP.y) / 3.1415926535897932384626433832795);" +
            "\t\ttexcoord.x = texcoord.x * (1.0 - step(realP.x, 0.0)*2.0) + 0.5;" +
            "\t\tvec4 retColor = texture2D(u_texture, texcoord);" +
            "\t\tgl_FragColor = u_Color * vec4(lightv * retColor.xyz, retColor.w); " +
            "\t}" +
            "}";
    /**
     * Hands the raw quad corner xy, in -1..1, to the fragment shader unchanged, so the disc test
     * there works in ball-local units whatever u_vmatrix does.
     */
    private static final String vShaderSrc = "precision mediump float;" +
            "uniform mat4 u_vmatrix;" +
            "attribute vec4 a_Position;" +
            "varying vec2 v_ballPosition;" +
            "void main()" +
            "{" +
            "\tgl_Position = u_vmatrix * a_Position;" +
            "\tv_ballPosition = a_Position.xy;" +
            "}";
    public static final int BALL_LEVELS = 6;
    public static final int BALL_LEVELNUM = 6;
    public static ByteBuffer vertexBuffer;
    protected static SpriteShaderProgram program;
    /**
     * Four corners of the square from -1 to 1 in strip order; the GL20 path draws only this quad,
     * never the sphere mesh.
     */
    protected static ByteBuffer vertexBufferForGL2 = Util.createFloatBuffer(new float[] {-1.0f, -1.0f,
                                                                             -1.0f, 1.0f,
                                                                             1.0f, -1.0f,
                                                                             1.0f, 1.0f});
    public static ByteBuffer texcoordBuffer;
    protected static int pointCount;
    protected static int indexCount;
    protected static ByteBuffer indexBuffer;
    public float scale = 1;
    public float x = 0;
    public float y = 0;
    protected Texture texture;
    Quaternion quat = new Quaternion();
    Quaternion lightDir = new Quaternion();
    Matrix tmp = new Matrix();
    public float red = 1.0f;
    public float blue = 1.0f;
    public float green = 1.0f;
    public float alpha = 1.0f;
    // Builds a low-poly sphere: two poles plus rings of (BALL_LEVELNUM + 1) points, drawn as triangle strips.
    private static void prepareBuffer() {
        int base = 0, uidx = 0;

        // With both constants at 6, five rings of seven points plus two poles give 5 × 7 + 2 = 37
        // vertices, and 6 × 7 × 2 = 84 indices.
        pointCount = (BALL_LEVELS - 1) * (BALL_LEVELNUM + 1) + 2;
        float vertices[] = new float[pointCount * 3], texcoords[] = new float[pointCount * 2];
        short indices[] = new short[BALL_LEVELS * (BALL_LEVELNUM + 1) * 2];
        float ufraction = 1 / (float)BALL_LEVELNUM;
        float vfraction = 1 / (float)BALL_LEVELS;
        float[] sint = new float[BALL_LEVELNUM + 1];
        float[] cost = new float[BALL_LEVELNUM + 1];
        // Angles step 360 / 6 = 60 from 0 to 300; the last slot repeats angle 0, so each ring's
        // closing vertex duplicates its first and u can reach 1 at the seam.
        for(int i = 0; i < BALL_LEVELNUM; ++ i) {
            float r = 360f / BALL_LEVELNUM * i;
            sint[i] = MathUtil.sin(r);
            cost[i] = MathUtil.cos(r);
        }
        sint[BALL_LEVELNUM] = sint[0];
        cost[BALL_LEVELNUM] = cost[0];
        for(int i = 0; i <= BALL_LEVELNUM; ++ i) {
            if(i == 0) {
                vertices[base++] = 0;
                vertices[base++] = -1;
                vertices[base++] = 0;
                texcoords[uidx++] = 0.5f;
                texcoords[uidx++] = 0;
            } else if(i == BALL_LEVELNUM) {
                vertices[base++] = 0;
                vertices[base++] = 1;
                vertices[base++] = 0;
                texcoords[uidx++] = 0.5f;
                texcoords[uidx++] = 1;
            } else {
                // i = 0 is the bottom pole and i = 6 the top; ring i sits at y = cos(180 - 30·i),
                // so i = 1 gives about -0.866 and i = 3 gives 0 with radius r = 1.
                float y = MathUtil.cos(180 - 180f * i / BALL_LEVELNUM);
                float r = MathUtil.sqrt(1f - y * y);

                for(int j = 0; j <= BALL_LEVELNUM; ++ j) {


                    // For i = 3, j = 0 this writes vertex (0, 0, -1) with texture coordinate (0,
                    // 0.5).
                    vertices[base++] = -r * sint[j];
                    vertices[base++] = y;
                    vertices[base++] = -r * cost[j];
                    texcoords[uidx++] = ufraction * j;
                    texcoords[uidx++] = vfraction * i;
                }
            }
        }

        pointCount = base / 3;

        base = 0;
        for(int i = 0; i < BALL_LEVELNUM; ++ i) {
            // Strip i pairs ring i with ring i + 1, where ring k starts at index (k - 1)·7 + 1, so
            // i = 2 pairs 8..14 with 15..21. The first strip uses the bottom pole, index 0, for
            // its whole first row, and the last strip uses the top pole, index 36, for its whole
            // second row.
            short topjbase = (short) (i == 0 ? 0 : (i - 1) * (BALL_LEVELS + 1) + 1);
            short downjbase = (short) (i + 1 == BALL_LEVELNUM ? pointCount - 1 : i * (BALL_LEVELS + 1) + 1);
            for(int j = 0; j <= BALL_LEVELS; ++ j) {
                short topj = (short)(i == 0 ? 0 : topjbase + j);
                short downj = (short) (i + 1 == BALL_LEVELNUM ? pointCount - 1 : downjbase + j);
                indices[base++] = topj;
                indices[base++] = downj;
            }
        }
        // All 84 indices form one continuous strip for the GL10 glDrawElements call.
        indexCount = base;

        texcoordBuffer = Util.createFloatBuffer(texcoords);
        vertexBuffer = Util.createFloatBuffer(vertices);
        indexBuffer = Util.createShortBuffer(indices);

    }
    public BallSprite() {

    }
    public BallSprite(Texture texture) {
        setTexture(texture);
    }
    public void setTexture(Texture texture) {
        if(this.texture != texture) {
            this.texture = texture;
        }
    }

    public Texture getTexture() {
        return texture;
    }

    @Override
    protected Object createSnapshotData() {
        return new Snapshot();
    }

    @Override
    protected boolean commitTo(Engine engine, Object data) {
        if (!isVisible()) return false;
        Snapshot ss = (Snapshot) data;
        // Everything render needs is copied into the snapshot here, so later changes to x, y,
        // scale, quat or color do not reach a frame that is already committed.
        engine.getMatrixStack().top().copyTo(ss.matrix);
        ss.matrix.pushTranslate2D(x, y);
        ss.matrix.pushScale2D(scale, scale);
        ss.quat.copyFrom(quat);
        ss.red = red;
        ss.blue = blue;
        ss.green = green;
        ss.alpha = alpha;
        return true;
    }

    @Override
    public void render(GL10 gl, Object data) {
        Snapshot ss = (Snapshot) data;

        // lightDir is a permutation of quat's components multiplied by quat. Its x, y, z become
        // LIGHT0's position with w 0, which makes it a directional light.
        lightDir.c = ss.quat.z;
        lightDir.x = -ss.quat.y;
        lightDir.y = ss.quat.x;
        lightDir.z = ss.quat.c;
        lightDir.mulWith(ss.quat);
        // Only the snapshot's quaternion is conjugated, not the sprite's, so the GL10 model matrix
        // rotates by the conjugate while the GL20 path uploads the unconjugated quaternion's
        // matrix.
        ss.quat.getConjugate(ss.quat);
        ss.quat.getMatrix(tmp);

        ss.matrix.multiWith(tmp);
        gl.glLoadMatrixf(ss.matrix.getBuffer());

        texture.bind();

        gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_POSITION, lightDir.x, lightDir.y, lightDir.z, 0);

        gl.glColor4f(ss.red*ss.alpha, ss.green*ss.alpha, ss.blue*ss.alpha,ss.alpha);

        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }

    @Override
    public void render(GL20 gl, Object data) {
        // Activation and loading happen on the first GL20 render; afterwards the checks in
        // checkProgram and load skip them.
        checkProgram(gl);
        program.use(gl);

        program.setUniformTexture(texture);
        Snapshot ss = (Snapshot)data;
        program.setUniformVertexMatrix(ss.matrix);
        // Only the texture lookup is rotated by u_ballMatrix; the quad keeps the unrotated
        // snapshot matrix, so the outline stays a disc.
        ss.quat.getMatrix(tmp);
        program.setUniformBallMatrix(tmp);
        program.setUniformColor(ss.red*ss.alpha, ss.green*ss.alpha, ss.blue*ss.alpha,ss.alpha);
        // Index 0 is a_Position, the only attribute name given to the program, and each vertex
        // reads two floats.
        gl.glEnableVertexAttribArray(program.getAttribLocation(0));
        gl.glVertexAttribPointer(program.getAttribLocation(0), 2, GLCommon.GL_FLOAT, false, 0, vertexBufferForGL2);
        gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }
    @Override
    protected void checkProgram(GL20 gl) {
        if(!program.isActived()) {
            program.active();
        }
        if(!program.isLoaded()) {
            program.load(gl);
        }
    }
    private static class Snapshot {
        Matrix matrix = new Matrix();
        Quaternion quat = new Quaternion();
        float red;
        float green;
        float blue;
        float alpha;
    }
    static {
        // Mesh buffers are built first, then the program; true makes load look up u_texture and
        // makes setUniformTexture bind it.
        prepareBuffer();
        program = new SpriteShaderProgram(new StringCodeLocation(vShaderSrc), new StringCodeLocation(fShaderSrc), new String[] {"a_Position"}, true);
    }
    protected static class SpriteShaderProgram extends ShaderProgram {
        private int uniform_texture;
        private int uniform_vmatrix;
        private int uniform_ballMatrix;
        private int uniform_color;
        boolean withTexture;
        public SpriteShaderProgram(Location vShader, Location fShader, String[] atts, boolean withTexture) {
            super(vShader, fShader, atts);
           this.withTexture = withTexture;
        }

        @Override
        public void load(GLCommon gl) {
            if (shaderId != 0) return;
            // requires OpenGL ES 2.0
            if (gl.glVersion() < 131072) return;
            GL20 ggl = (GL20) gl;
            super.load(gl);
            if(withTexture)
                uniform_texture = ggl.glGetUniformLocation(shaderId, "u_texture");
            uniform_vmatrix = ggl.glGetUniformLocation(shaderId, "u_vmatrix");
            uniform_ballMatrix = ggl.glGetUniformLocation(shaderId, "u_ballMatrix");
            uniform_color = ggl.glGetUniformLocation(shaderId, "u_Color");
        }

        public void setUniformTexture(Texture texture) {
            if(withTexture) {
                GLHelper.gl20.glActiveTexture(GLCommon.GL_TEXTURE0);
                texture.bind();
                GLHelper.gl20.glUniform1i(uniform_texture, 0);
            }
        }
        public void setUniformVertexMatrix(Matrix mat) {
            GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, mat.getBuffer());
        }
        public void setUniformBallMatrix(Matrix mat) {
            GLHelper.gl20.glUniformMatrix4fv(uniform_ballMatrix, 1, false, mat.getBuffer());
        }
        public void setUniformColor(float r, float g, float b, float a) {
            GLHelper.gl20.glUniform4f(uniform_color, r,g,b,a);
        }
    }

}
