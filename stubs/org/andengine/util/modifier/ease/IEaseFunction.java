// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	// Maps the elapsed part of a duration to the progress, 0 at the start and 1 at the end.
	float getPercentage(float pSecondsElapsed, float pDuration);
}
