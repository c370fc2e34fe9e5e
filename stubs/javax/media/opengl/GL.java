package javax.media.opengl;

import java.nio.Buffer;

import com.jogamp.opengl.GL2;

/**
 * Stand-in for JOGL 1's GL, with only the calls the sketch makes: each is handed on to JOGL 2's GL2,
 * which the vitamin stand-in reaches through gl2 for its own drawing.
 */
public class GL {

	public static final int GL_VERTEX_ARRAY = GL2.GL_VERTEX_ARRAY;
	public static final int GL_COLOR_ARRAY = GL2.GL_COLOR_ARRAY;
	public static final int GL_FLOAT = GL2.GL_FLOAT;
	public static final int GL_LINES = GL2.GL_LINES;
	public static final int GL_BLEND = GL2.GL_BLEND;
	public static final int GL_PERSPECTIVE_CORRECTION_HINT = GL2.GL_PERSPECTIVE_CORRECTION_HINT;
	public static final int GL_NICEST = GL2.GL_NICEST;

	public final GL2 gl2;

	public GL(GL2 gl2) {
		this.gl2 = gl2;
	}

	public void glLineWidth(float width) {
		gl2.glLineWidth(width);
	}

	public void glClearColor(float r, float g, float b, float a) {
		gl2.glClearColor(r, g, b, a);
	}

	public void glEnable(int cap) {
		gl2.glEnable(cap);
	}

	public void glHint(int target, int mode) {
		gl2.glHint(target, mode);
	}

	public void glEnableClientState(int array) {
		gl2.glEnableClientState(array);
	}

	public void glDisableClientState(int array) {
		gl2.glDisableClientState(array);
	}

	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		gl2.glVertexPointer(size, type, stride, pointer);
	}

	public void glColorPointer(int size, int type, int stride, Buffer pointer) {
		gl2.glColorPointer(size, type, stride, pointer);
	}

	public void glDrawArrays(int mode, int first, int count) {
		gl2.glDrawArrays(mode, first, count);
	}
}
