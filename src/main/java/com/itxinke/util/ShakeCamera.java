/*
 * Passes its viewport position and size to the engine's Camera, adding nothing else.
 */
package com.itxinke.util;

import org.andengine.engine.camera.Camera;

// The game screen's camera.
public class ShakeCamera extends Camera {
	public ShakeCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
