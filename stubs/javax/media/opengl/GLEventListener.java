package javax.media.opengl;

/**
 * Stand-in for JOGL 1's GLEventListener. JOGL 2 calls the default methods, which hand each event on
 * with the JOGL 1 drawable. JOGL 2 has no display-change event, so displayChanged is never called.
 */
public interface GLEventListener extends com.jogamp.opengl.GLEventListener {

	void init(GLAutoDrawable drawable);

	void display(GLAutoDrawable drawable);

	void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);

	default void init(com.jogamp.opengl.GLAutoDrawable drawable) {
		init(() -> new GL(drawable.getGL().getGL2()));
	}

	default void display(com.jogamp.opengl.GLAutoDrawable drawable) {
		display(() -> new GL(drawable.getGL().getGL2()));
	}

	default void reshape(com.jogamp.opengl.GLAutoDrawable drawable, int x, int y, int width, int height) {
		reshape(() -> new GL(drawable.getGL().getGL2()), x, y, width, height);
	}

	default void dispose(com.jogamp.opengl.GLAutoDrawable drawable) {
	}
}
