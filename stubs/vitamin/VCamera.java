package vitamin;

import processing.core.PApplet;

/** Stand-in for vitamin's camera. The sketch only constructs it and sets its view through VGL.camera. */
public class VCamera {

	public VCamera(PApplet applet, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
	}
}
