package vitamin.math;

/** Stand-in for vitamin's RGBA colour. */
public class Color4 {

	public float r, g, b, a;

	public Color4(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public Color4 copy() {
		return new Color4(r, g, b, a);
	}
}
