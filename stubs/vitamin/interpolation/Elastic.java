package vitamin.interpolation;

/** Stand-in for vitamin's elastic easing: the usual elastic ease-out (overshoot, then settle). */
public class Elastic {

	public static float easeOut(float t, float begin, float change, float duration) {
		float p = duration * 0.3f;
		double u = t / duration;
		return (float) (change * Math.pow(2, -10 * u) * Math.sin((u * duration - p / 4) * 2 * Math.PI / p) + change + begin);
	}
}
