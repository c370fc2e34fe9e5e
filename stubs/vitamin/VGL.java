package vitamin;

import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import com.jogamp.opengl.GL2;

import processing.core.PApplet;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;
import vitamin.math.Vector3;

/** Stand-in for vitamin's GL helper: fixed-function drawing on the JOGL 2 GL2 behind the sketch's GL. */
public class VGL {

	GL gl;
	GL2 gl2;
	GLU glu;
	int width;
	int height;
	boolean flipV;

	public VGL(GL gl, GLU glu, int width, int height) {
		this.glu = glu;
		this.width = width;
		this.height = height;
		setGL(gl);
	}

	public VGL(PApplet applet) {
		this(((PJOGL) ((PGraphicsOpenGL) applet.g).pgl).gl, new GLU(), applet.width, applet.height);
	}

	public GL gl() {
		return gl;
	}

	public void setGL(GL gl) {
		this.gl = gl;
		gl2 = gl.gl2;
	}

	public void setVSync(boolean on) {
		gl2.setSwapInterval(on ? 1 : 0);
	}

	public void setAlphaBlend() {
		gl2.glEnable(GL2.GL_BLEND);
		gl2.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void begin() {
		gl2.glViewport(0, 0, width, height);
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
	}

	public void end() {
		gl2.glFlush();
	}

	public void background(float gray) {
		gl2.glClearColor(gray, gray, gray, 1);
		gl2.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
	}

	public void release() {
		gl = null;
		gl2 = null;
	}

	public void ortho(float w, float h) {
		gl2.glMatrixMode(GL2.GL_PROJECTION);
		gl2.glLoadIdentity();
		gl2.glOrtho(0, w, h, 0, -1, 1);
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
	}

	public void perspective(float fovDegrees, float aspect, float near, float far) {
		gl2.glMatrixMode(GL2.GL_PROJECTION);
		gl2.glLoadIdentity();
		glu.gluPerspective(fovDegrees, aspect, near, far);
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
	}

	public void camera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
		gl2.glMatrixMode(GL2.GL_MODELVIEW);
		gl2.glLoadIdentity();
		glu.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
	}

	public void enableTexture(boolean on) {
		if(on)
			gl2.glEnable(GL2.GL_TEXTURE_2D);
		else
			gl2.glDisable(GL2.GL_TEXTURE_2D);
	}

	public void setFlipV(boolean flip) {
		flipV = flip;
	}

	public void setDepthWrite(boolean on) {
		gl2.glDepthMask(on);
	}

	public void setDepthMask(boolean on) {
		setDepthWrite(on);
	}

	public void fill(float gray) {
		fill(gray, gray, gray, 1);
	}

	public void fill(float gray, float alpha) {
		fill(gray, gray, gray, alpha);
	}

	public void fill(float r, float g, float b, float a) {
		gl2.glColor4f(r, g, b, a);
	}

	public void beginShape(int mode) {
		// mode 1 draws lines, mode 3 a quad
		gl2.glBegin(mode == 3 ? GL2.GL_QUADS : GL2.GL_LINES);
	}

	public void color4(float r, float g, float b, float a) {
		gl2.glColor4f(r, g, b, a);
	}

	public void vertex(float x, float y, float z) {
		gl2.glVertex3f(x, y, z);
	}

	public void endShape() {
		gl2.glEnd();
	}

	public void rectTopLeft(float w, float h) {
		float v0 = flipV ? 1 : 0;
		gl2.glBegin(GL2.GL_QUADS);
		gl2.glTexCoord2f(0, v0);
		gl2.glVertex3f(0, 0, 0);
		gl2.glTexCoord2f(1, v0);
		gl2.glVertex3f(w, 0, 0);
		gl2.glTexCoord2f(1, 1 - v0);
		gl2.glVertex3f(w, h, 0);
		gl2.glTexCoord2f(0, 1 - v0);
		gl2.glVertex3f(0, h, 0);
		gl2.glEnd();
	}

	public void ellipse(float x, float y, float z, float rx, float ry) {
		ellipse(x, y, z, rx, ry, 16);
	}

	public void ellipse(float x, float y, float z, float rx, float ry, int segments) {
		gl2.glBegin(GL2.GL_TRIANGLE_FAN);
		gl2.glVertex3f(x, y, z);
		for (int i = 0; i <= segments; i++)
		{
			double angle = 2 * Math.PI * i / segments;
			gl2.glVertex3f(x + rx * (float) Math.cos(angle), y + ry * (float) Math.sin(angle), z);
		}
		gl2.glEnd();
	}

	public void pushMatrix() {
		gl2.glPushMatrix();
	}

	public void popMatrix() {
		gl2.glPopMatrix();
	}

	public void translate(float x, float y, float z) {
		gl2.glTranslatef(x, y, z);
	}

	public void translate(Vector3 v) {
		translate(v.x, v.y, v.z);
	}

	public void rotateZ(float degrees) {
		gl2.glRotatef(degrees, 0, 0, 1);
	}

	public int[] readPixels(int x, int y, int w, int h, int format) {
		// One 0xAARRGGBB int a pixel, rows bottom-up; no caller shows what format selects.
		int[] pixels = new int[w * h];
		gl2.glReadPixels(x, y, w, h, GL2.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, IntBuffer.wrap(pixels));
		return pixels;
	}
}
