package vitamin;

import java.awt.Font;

import com.jogamp.opengl.util.awt.TextRenderer;

/** Stand-in for vitamin's text renderer: JOGL 2's TextRenderer, drawing in the current 3D modelview. */
public class VTextRenderer {

	TextRenderer renderer;

	public VTextRenderer(int width, int height, String fontName, int size, boolean antialiased, boolean fractionalMetrics) {
		// A name such as "Arial Bold" gives the family and style; a missing family falls back to Dialog.
		renderer = new TextRenderer(Font.decode(fontName).deriveFont((float) size), antialiased, fractionalMetrics);
	}

	public void setColor(float r, float g, float b, float a) {
		renderer.setColor(r, g, b, a);
	}

	public void print(String text, float x, float y, float z, float scale) {
		renderer.begin3DRendering();
		renderer.draw3D(text, x, y, z, scale);
		renderer.end3DRendering();
	}
}
