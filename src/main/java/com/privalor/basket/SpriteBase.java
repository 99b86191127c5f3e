/*
 * Draws a sprite described by a SpriteSnapshot (primitive mode, vertex range, optional texture and
 * texcoords, transform matrix and tint) through either the fixed-function GL10 path or the GL20
 * shader path. The GL20 path uses two static shader programs shared by every sprite: one
 * multiplies a texel by a color, the other outputs a flat color. Both render methods choose the
 * textured route only when the texture and the texcoord buffer are both set. A pair of stamps, one
 * on the sprite and one on its snapshot, lets needRecommit tell whether the snapshot is stale, and
 * setNeedRecommit marks it stale.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

import java.nio.ByteBuffer;

/**
 * 
 * SpriteBase对应OpenGL中的顶点组成的"面"（GL_TRIANGLE_FAN；GL_TRIANGLE_STRIP；GL_TRIANGLES；GL_QUADS）<br/>
 * 也可以对应直线模式。（GL_LINES；GL_LINE_STRIP；GL_LINE_LOOP）
 * 支持是否具有纹理<br/>
 *
 */
public abstract class SpriteBase extends DrawableObject {
	/**
	 * Per-draw state read by both render methods. The color channels default to 1, so an untouched
	 * snapshot draws untinted and opaque. datastamp starts at -1, so it never equals a sprite's
	 * initial stamp of 0.
	 */
	public static class SpriteSnapshot {
		public int mode;
		public int start;
		public int count;
		public Texture texture;
		public ByteBuffer vertexBuffer;
		public ByteBuffer texcoordBuffer;
		/**
		 * When this is null, both render paths fall back to Matrix.IdentityMatrix.
		 */
		public Matrix vertexMatrix;

		public float red = 1f;
		public float green = 1f;
		public float blue = 1f;
		public float alpha = 1f;

		public int datastamp = -1;
	}

	/**
	 * Wraps one of the two sprite shader pairs and caches its uniform locations. withTexture
	 * decides whether the u_texture sampler is looked up and bound.
	 */
	public static class SpriteShaderProgram extends ShaderProgram {
		boolean withTexture;

		public SpriteShaderProgram(Location vShaderLoc, Location fShaderLoc, String[] attribs, boolean withTexture) {
			super(vShaderLoc, fShaderLoc, attribs);
			this.withTexture = withTexture;
		}

		@Override
		public void load(GLCommon gl) {
			// 131072 (0x20000) = OpenGL ES 2.0
			if (shaderId == 0 && gl.glVersion() >= 131072) {
				GL20 impl = (GL20) gl;
				// The uniform lookups below read shaderId, so they come after super.load.
				super.load(gl);
				if (withTexture) {
					uniform_texture = impl.glGetUniformLocation(shaderId, "u_texture");
				}
				uniform_vmatrix = impl.glGetUniformLocation(shaderId, "u_vmatrix");
				// Both fragment shaders declare u_Color: the textured one multiplies the texel by it.
				uniform_color = impl.glGetUniformLocation(shaderId, "u_Color");
			}
		}

		/**
		 * Uses texture unit 0: the unit is made active before bind so the texture lands there,
		 * then the sampler is set to unit index 0. For the untextured program it does nothing.
		 */
		public void setUniformTexture(Texture texture) {
			if (withTexture) {
				GLHelper.gl20.glActiveTexture(GL20.GL_TEXTURE0); // 激活一个可用的纹理单元
				texture.bind(); // 将纹理载入可用的纹理单元
				GLHelper.gl20.glUniform1i(uniform_texture, 0); // 让u_texture株入可用的纹理单元
			}
		}

		public void setUniformVertexMatrix(Matrix mat) {
			// Uploads one 4x4 matrix, untransposed.
			GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false, mat.getBuffer());
		}

		public void setUniformColor(float r, float g, float b, float a) {
			GLHelper.gl20.glUniform4f(uniform_color, r, g, b, a);
		}

		private int uniform_texture;
		private int uniform_vmatrix;
		private int uniform_color;
	}

	/**
	 * Both vertex shaders transform a_Position by u_vmatrix; only the textured one passes
	 * a_texcoord on through a varying.
	 */
	public static final String vShaderSrcWithTexture = "precision mediump float;"
			+ "uniform mat4 u_vmatrix;" + "attribute vec4 a_Position;" + "attribute vec2 a_texcoord;"
			+ "varying vec2 v_texcoord;" + "void main(){" + "\tgl_Position = u_vmatrix * a_Position;"
			+ "\tv_texcoord = a_texcoord;" + "}";

	private static final String fShaderSrcWithTexture = "precision mediump float;"
			+ "uniform sampler2D u_texture;" + "uniform vec4 u_Color;" + "varying vec2 v_texcoord;" + "void main(){"
			+ "\tgl_FragColor = texture2D(u_texture, v_texcoord) * u_Color;" + "}";

	private static final String vShaderSrcWithoutTexture = "precision mediump float;"
			+ "uniform mat4 u_vmatrix;" + "attribute vec4 a_Position;"
			+ "void main(){" + "\tgl_Position = u_vmatrix * a_Position;" + "}";

	private static final String fShaderSrcWithoutTexture = "precision mediump float;" + "uniform vec4 u_Color;"
			+ "void main(){" + "\tgl_FragColor = u_Color;" + "}";

	/**
	 * Global override: when true, needRecommit reports a change for every sprite even when the
	 * stamps match.
	 */
	public static boolean forceNeedRecommit = false;

	/**
	 * Each attribs array lists a_Position first and, for the textured program, a_texcoord second,
	 * matching indices 0 and 1 that render passes to getAttribLocation.
	 */
	public static SpriteShaderProgram spriteShaderProgramWithTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithTexture), new StringCodeLocation(fShaderSrcWithTexture),
			new String[] { "a_Position", "a_texcoord" }, true);

	protected static SpriteShaderProgram spriteShaderProgramWithoutTexture = new SpriteShaderProgram(
			new StringCodeLocation(vShaderSrcWithoutTexture), new StringCodeLocation(fShaderSrcWithoutTexture),
			new String[] { "a_Position" }, false);

	private boolean visible = true;
	private int datastamp = 0;
	private boolean needChecked = false;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isOnScreen() {
		return isVisible();
	}

	/**
	 * A differing stamp returns true and copies the sprite's stamp into the snapshot, so the next
	 * call returns only forceNeedRecommit unless setNeedRecommit ran in between. Example: sprite
	 * stamp 0 and a fresh snapshot at -1 give true, and the snapshot becomes 0; a second call
	 * gives false.
	 */
	public boolean needRecommit(SpriteSnapshot cur) {
		needChecked = true;
		boolean result;
		if (datastamp != cur.datastamp) {
			result = true;
			cur.datastamp = datastamp;
		} else {
			result = forceNeedRecommit;
		}
		return result;
	}

	/**
	 * Bumps the stamp at most once per check, so several changes between two needRecommit calls
	 * collapse into one: with stamp 0, two calls here give 1, not 2. Before any check it does
	 * nothing; a fresh snapshot's -1 already differs.
	 */
	public void setNeedRecommit() {
		if (needChecked) {
			datastamp++;
			needChecked = false;
		}
	}

	@Override
	protected Object createSnapshotData() {
		return new SpriteSnapshot();
	}

	/**
	 * Called on every GL20 render, so both shared programs are activated and built before either
	 * is used.
	 */
	protected void checkProgram(GL20 gl) {
		if (!spriteShaderProgramWithTexture.isActived()) {
			spriteShaderProgramWithTexture.active();
		}
		if (!spriteShaderProgramWithTexture.isLoaded()) {
			spriteShaderProgramWithTexture.load(gl);
		}

		if (!spriteShaderProgramWithoutTexture.isActived()) {
			spriteShaderProgramWithoutTexture.active();
		}
		if (!spriteShaderProgramWithoutTexture.isLoaded()) {
			spriteShaderProgramWithoutTexture.load(gl);
		}
	}

	/**
	 * Fixed-function path: replaces the current matrix with the sprite's, enables the vertex array
	 * and, when possible, the texcoord array, sets one color for all vertices and draws count
	 * vertices from start.
	 */
	@Override
	public void render(final GL10 gl, Object snapshot) {
		// Color channels are premultiplied by alpha: red 1, green 0.5, blue 0 with alpha 0.5 gives
		// (0.5, 0.25, 0, 0.5).
		final SpriteSnapshot data = ((SpriteSnapshot) snapshot);

		if (data.vertexMatrix != null) {
			gl.glLoadMatrixf(data.vertexMatrix.getBuffer());
		} else {
			gl.glLoadMatrixf(Matrix.IdentityMatrix.getBuffer());
		}

		//开启顶点数组
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		//开启纹理？
		if (data.texture != null && data.texcoordBuffer != null) {
			// Reached only when both the texture and its coordinates exist; the texcoords are read
			// as two tightly packed floats per vertex.
			gl.glEnable(GL10.GL_TEXTURE_2D);
			//启用纹理坐标数组
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			data.texture.bind();

			//纹理坐标数组指针，向管线设置纹理坐标数据
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, data.texcoordBuffer);
		} else {
			// GL state persists between draws, so texturing and the texcoord array are turned off
			// here, or a previous textured sprite would leave them on.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			//禁用纹理坐标数组
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}


		//禁用颜色数组
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		//颜色
		gl.glColor4f(data.red * data.alpha, data.green * data.alpha,
				data.blue * data.alpha, data.alpha);

		//顶点数组指针，向管线设置顶点数据
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, data.vertexBuffer);

		//根据顶点数组进行绘制
		gl.glDrawArrays(data.mode, data.start, data.count);
	}

	/**
	 * Shader path with the same inputs as the GL10 render: the matrix and tint go in as uniforms,
	 * the vertex data as attribute arrays.
	 */
	@Override
	public void render(GL20 gl, Object snapshot) {
		SpriteSnapshot data = (SpriteSnapshot) snapshot;

		checkProgram(gl);

		SpriteShaderProgram program;
		if ((data.texture != null) && (data.texcoordBuffer != null)) {
			program = spriteShaderProgramWithTexture;
			program.use(gl);

			// Index 1 is a_texcoord in the textured program's attribs array.
			gl.glEnableVertexAttribArray(program.getAttribLocation(1));
			gl.glVertexAttribPointer(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0,
					data.texcoordBuffer);

			program.setUniformTexture(data.texture);
		} else {
			program = spriteShaderProgramWithoutTexture;
			program.use(gl);
			gl.glDisableVertexAttribArray(1);
		}

		if (data.vertexMatrix != null) {
			program.setUniformVertexMatrix(data.vertexMatrix);
		} else {
			program.setUniformVertexMatrix(Matrix.IdentityMatrix);
		}

		// Same premultiplied color as the GL10 path; the textured fragment shader multiplies the
		// texel by it.
		program.setUniformColor(data.red * data.alpha, data.green * data.alpha, data.blue * data.alpha,
				data.alpha);

		gl.glEnableVertexAttribArray(program.getAttribLocation(0));
		// Two floats per vertex for a_Position, stride 0 meaning tightly packed.
		gl.glVertexAttribPointer(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, data.vertexBuffer);

		gl.glDrawArrays(data.mode, data.start, data.count);
	}
}
