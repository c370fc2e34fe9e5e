package javax.media.opengl.glu;

/** Stand-in for JOGL 1's GLU: JOGL 2's, which works on the current GL context. */
public class GLU extends com.jogamp.opengl.glu.GLU {
}
