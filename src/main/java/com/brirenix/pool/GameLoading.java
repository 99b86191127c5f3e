/*
 * Draws the loading screen: a background, a loading label, a progress bar and a hand marker whose
 * horizontal offset follows HWResourceManager's loading fraction. Two paths draw the same sprites.
 * render(GL10) uses fixed-function matrix loads and client arrays, and render(GL20) uses a static
 * textured shader program. Each sprite is one shared unit quad, scaled to pixel size through a
 * matrix stack, with the texcoord buffer rewritten to pick its area of the texture. The matching
 * load must run before render so the textures exist, and for GL20 the shader too.
 */
package com.brirenix.pool;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class GameLoading implements Loading {

	/**
	 * Texture objects are created at construction; their GPU upload waits until load.
	 */
	private Texture back = PoolHelper.loadTexture(
			R.drawable.bg_carpet);
	private Texture loading = PoolHelper
			.loadTexture(R.drawable.loading);

	MatrixStack stack = new MatrixStack(2);
	Matrix texcoordMatrix = new Matrix();
	/**
	 * Unit square centred on the origin in triangle-strip order, so scaling by w,h yields a w-by-h
	 * sprite centred on the current origin.
	 */
	ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[] { -0.5f, -0.5f,
		-0.5f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f });

	/**
	 * Starts as the full texture in the same corner order. Each sprite overwrites it in place, so
	 * after a render it holds the last sprite's coordinates.
	 */
	ByteBuffer texcoordBuffer = Util.createFloatBuffer(new float[] { 0f, 0f, 0f, 1f, 1f, 0f,
		1f, 1f });

	/**
	 * The projection size stays 800 by 480 until setSize is called.
	 */
	private float width = 800;

	private float height = 480;

	public void setSize(float width, float height){
		this.width = width;
		this.height = height;
	}
	
	private void load(GLCommon gl) {
		// Textures already loaded are skipped, so repeated calls do not upload again.
		if (!back.isLoaded())
			back.load(gl);
		if (!loading.isLoaded()) {
			loading.load(gl);
		}
	}

	@Override
	public void load(GL10 gl) {
		load((GLCommon) gl);

	}

	@Override
	public void load(GL20 gl) {
		load((GLCommon) gl);
		// GL20 also needs the shader, whose own load returns early if it is already built or the
		// context is below 2.0.
		program.load(gl);
	}

	@Override
	public void render(GL10 gl) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(16384); // GL_COLOR_BUFFER_BIT
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// The stack is reset every frame, and its base is an orthographic projection of width by
		// height.
		stack.reset();
		stack.top().loadOrtho2D(0, 0, width, height);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

		// set scale
		stack.push();
		// The background is drawn at its image size in pixels. Its texcoords are limited to the
		// proportion of the texture the image occupies.
		stack.top().pushScale2D( back.getImageWidth(),
				back.getImageHeight());
		gl.glLoadMatrixf(stack.top().getBuffer());

		back.bind();
		gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0, back.getImageWidthProportion(),
				back.getImageHeightProportion());

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		stack.push();
		// Label sprite of 127x49, placed 80 units below the origin.
		stack.top().pushTranslate2D(0, -80);
		stack.top().pushScale2D(127	, 49);
		gl.glLoadMatrixf(stack.top().getBuffer());

		// The loading texture bound here stays bound for the bar and the hand, which bind nothing
		// themselves.
		loading.bind();
		gl.bglWriteRect2DPoint(texcoordBuffer, 0f, 56f / 256, 127f / 256,
				196f / 256);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		stack.push();
		// The bar is 396x24, centred on the origin and cut from the same texture.
		stack.top().pushScale2D(396f	, 24);
		gl.glLoadMatrixf(stack.top().getBuffer());
		gl.bglWriteRect2DPoint(texcoordBuffer, 0f, 0f, 253f / 256,
				24f / 128);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		stack.pop();
		// The hand's offset is the fraction minus 0.5, capped at 0.5, times 380, sliding along the
		// 396-wide bar. A fraction of 0.25 gives -0.25, or -95 units; 1.2 is capped to 0.5, or 190
		// units.
		float loadingStep = HWResourceManager.getLoadingFraction() - 0.5f;
			if(loadingStep > 0.5f){
				loadingStep = 0.5f;
			}
		// 走动的手
		stack.push();
		stack.top().pushTranslate2D(380f * loadingStep, 0);
		stack.top().pushScale2D(48, 48);
		gl.glLoadMatrixf(stack.top().getBuffer());
		gl.bglWriteRect2DPoint(texcoordBuffer, 129f / 256, 56f / 256,
				48f / 256, 192f / 256);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// Turns off the texturing and client arrays enabled above, so later fixed-function drawing
		// starts without them.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	}

	/**
	 * Shared by all instances. Its attribute names are the ones that render(GL20) addresses by
	 * index 0 and 1.
	 */
	protected static SpriteShaderProgram program = new SpriteShaderProgram(
			new StringCodeLocation(GameLoading.vShaderSrcWithTexture),
			new StringCodeLocation(GameLoading.fShaderSrcWithTexture), new String[] {
					"a_Position", "a_texcoord" });

	protected static class SpriteShaderProgram extends ShaderProgram {
		private int uniform_texture;

		private int uniform_vmatrix;

		public SpriteShaderProgram(Location vShaderSrc, Location fShaderSrc,
				String[] attributes) {
			super(vShaderSrc, fShaderSrc, attributes);
		}

		@Override
		public void load(GLCommon gl) {
			// 131072 == 0x20000, OpenGL ES 2.0
			if (shaderId == 0 && gl.glVersion() >= 131072) {
				// Uniform locations are fetched after super.load has set shaderId, and only on
				// that first build.
				GL20 gl20 = (GL20) gl;
				super.load(gl);
				uniform_texture = gl20.glGetUniformLocation(shaderId, "u_texture");
				uniform_vmatrix = gl20.glGetUniformLocation(shaderId, "u_vmatrix");
			}
		}

		public void setUniformTexture(Texture texture) {
			// Binds the texture on unit 0 and points the sampler uniform at that unit.
			GLHelper.gl20.glActiveTexture(GLCommon.GL_TEXTURE0);
			texture.bind();
			GLHelper.gl20.glUniform1i(uniform_texture, 0); // activateIndex = 0
		}

		public void setUniformVertexMatrix(Matrix mat) {
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false,
					mat.getBuffer());
		}

	}

	/**
	 * Samples the texture at the interpolated coordinates with no tint applied.
	 */
	private static final String fShaderSrcWithTexture = "precision mediump float;"
			+ "uniform sampler2D u_texture;" + "varying vec2 v_texcoord;"
			+ "void main(){" + "\tgl_FragColor = texture2D(u_texture, v_texcoord);"
			+ "}";

	/**
	 * Transforms each corner by u_vmatrix and passes the texture coordinates through to the
	 * fragment stage.
	 */
	public static final String vShaderSrcWithTexture =
	"precision mediump float;" + "uniform mat4 u_vmatrix;"
			+ "attribute vec4 a_Position;"
			+ "attribute vec2 a_texcoord;"
			+ "varying vec2 v_texcoord;" + "void main(){"
			+ "\tgl_Position = u_vmatrix * a_Position;"
			+ "\tv_texcoord = a_texcoord;" + "}";

	@Override
	public void render(GL20 gl) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glClear(16384); // GL_COLOR_BUFFER_BIT

		// The program must be active before its uniforms are set below.
		program.use(gl);

		stack.reset();

		stack.top().loadOrtho2D(0, 0, width, height);

		// Index 0 is fed the quad corners and index 1 the texture coordinates, matching the order
		// of the attribute names given to the program.
		gl.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl.glEnableVertexAttribArray(program.getAttribLocation(1));

		gl.glVertexAttribPointer(program.getAttribLocation(0), 2,
				GL20.GL_FLOAT, false, 0, vertexBuffer);

		// set scale

		stack.push();
		stack.top().pushScale2D( back.getImageWidth(),
				back.getImageHeight());

		 gl.bglWriteRect2DPoint(texcoordBuffer, 0, 0,
		 back.getImageWidthProportion(),
		 back.getImageHeightProportion());

		// The texcoord pointer is set again after each rewrite of the buffer, before the draw that
		// uses it.
		gl.glVertexAttribPointer(program.getAttribLocation(1), 2,
				GL20.GL_FLOAT, false, 0, texcoordBuffer);

		// The top matrix combines the projection with this sprite's scale and is sent before the
		// draw.
		program.setUniformVertexMatrix(stack.top());

		program.setUniformTexture(back);

		gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// set scale
		stack.push();
		// The label sits 100 units below the origin on this path, against 80 on the GL10 path.
		stack.top().pushTranslate2D(0, -100);
		stack.top().pushScale2D(127	, 49);

		gl.bglWriteRect2DPoint(texcoordBuffer, 0f, 56f / 256, 127f / 256,
				196f / 256);

		gl.glVertexAttribPointer(program.getAttribLocation(1), 2,
				GL20.GL_FLOAT, false, 0, texcoordBuffer);

		program.setUniformVertexMatrix(stack.top());
		program.setUniformTexture(loading);

		gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		stack.push();
		// The bar reuses the loading texture set for the label, so no setUniformTexture call is
		// needed here.
		stack.top().pushScale2D(396f	, 24);

		gl.bglWriteRect2DPoint(texcoordBuffer, 0f, 0f, 253f / 256,
				24f / 128);

		gl.glVertexAttribPointer(program.getAttribLocation(1), 2,
				GL20.GL_FLOAT, false, 0, texcoordBuffer);

		program.setUniformVertexMatrix(stack.top());

		gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// Same hand offset as the GL10 path: fraction minus 0.5, capped at 0.5.
		float loadingStep = HWResourceManager.getLoadingFraction() - 0.5f;
		if(loadingStep > 0.5f){
			loadingStep = 0.5f;
		}

		// 走动的手
		stack.push();
		stack.top().pushTranslate2D(380f * loadingStep, 0);
		stack.top().pushScale2D(48, 48);
		gl.bglWriteRect2DPoint(texcoordBuffer, 129f / 256, 56f / 256,
				48f / 256, 192f / 256);

		gl.glVertexAttribPointer(program.getAttribLocation(1), 2,
				GL20.GL_FLOAT, false, 0, texcoordBuffer);
		program.setUniformVertexMatrix(stack.top());

		gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
		stack.pop();

		// Disables both attribute arrays so later draws do not read these pointers.
		gl.glDisableVertexAttribArray(program.getAttribLocation(0));
		gl.glDisableVertexAttribArray(program.getAttribLocation(1));

	}

}
