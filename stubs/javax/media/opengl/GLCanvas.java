package javax.media.opengl;

/**
 * Stand-in for JOGL 1's GLCanvas, which takes the JOGL 1 listeners as they are. It is JOGL 2's
 * GLJPanel: JOGL 2's GLCanvas holds the AWT lock while its listeners draw, and on Java 17 a
 * System.exit from there waits forever on the X11 toolkit's shutdown hook, which needs that lock.
 */
public class GLCanvas extends com.jogamp.opengl.awt.GLJPanel {

	public GLCanvas(GLCapabilities capabilities) {
		super(capabilities);
	}
}
