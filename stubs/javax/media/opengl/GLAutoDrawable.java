package javax.media.opengl;

/** Stand-in for JOGL 1's GLAutoDrawable, as its listeners see it: the GL to draw with. */
public interface GLAutoDrawable {

	GL getGL();
}
