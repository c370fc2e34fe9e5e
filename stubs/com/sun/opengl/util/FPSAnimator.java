package com.sun.opengl.util;

import com.jogamp.opengl.GLAutoDrawable;

/** Stand-in for JOGL 1's FPSAnimator: JOGL 2's, which draws the drawable at a fixed rate on its own timer. */
public class FPSAnimator extends com.jogamp.opengl.util.FPSAnimator {

	public FPSAnimator(GLAutoDrawable drawable, int fps, boolean scheduleAtFixedRate) {
		super(drawable, fps, scheduleAtFixedRate);
	}

	public void setRunAsFastAsPossible(boolean runFast) {
		// The flag concerns an animator that loops without a timer; this one keeps its fps.
	}
}
