package vitamin;

/** Stand-in for vitamin's timer: real seconds since start(), or fixed steps of 1/fps a frame when OFFLINE. */
public class VTimer {

	public static final int OFFLINE = 1;

	boolean offline;
	float step;
	long startNanos;
	float currTime;

	public VTimer() {
	}

	public VTimer(int mode, int fps) {
		offline = mode == OFFLINE;
		step = 1.0f / fps;
	}

	public void start() {
		startNanos = System.nanoTime();
		currTime = 0;
	}

	public void update() {
		if(offline)
			currTime += step;
		else
			currTime = (System.nanoTime() - startNanos) / 1e9f;
	}

	public float getCurrTime() {
		return currTime;
	}
}
