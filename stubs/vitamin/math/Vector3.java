package vitamin.math;

/** Stand-in for vitamin's 3D vector: the methods change the vector itself, the static ones make a new one. */
public class Vector3 {

	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(Vector3 v) {
		set(x + v.x, y + v.y, z + v.z);
	}

	public static Vector3 add(Vector3 a, Vector3 b) {
		return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static Vector3 sub(Vector3 a, Vector3 b) {
		return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public void mul(float s) {
		set(x * s, y * s, z * s);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public void normalize() {
		float length = length();
		if(length > 0)
			mul(1 / length);
	}

	public Vector3 copy() {
		return new Vector3(x, y, z);
	}

	public void reset() {
		set(0, 0, 0);
	}
}
