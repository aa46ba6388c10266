// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.util.math;

import java.util.Random;

public class MathUtils {
	// One generator for the whole game, so a test may seed it.
	public static final Random RANDOM = new Random();

	// Both bounds included.
	public static int random(int pMin, int pMax) {
		return pMin + RANDOM.nextInt(pMax - pMin + 1);
	}

	public static float distance(float pX1, float pY1, float pX2, float pY2) {
		return (float) Math.hypot(pX2 - pX1, pY2 - pY1);
	}
}
