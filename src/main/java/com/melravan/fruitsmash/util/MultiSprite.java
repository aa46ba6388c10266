package com.melravan.fruitsmash.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// A pooled tiled sprite for one-shot effects (ice break, bomb, star burst).
public class MultiSprite extends AnimatedSprite {
	/**
	 * Pool bookkeeping only; nothing in this class sets or clears it.
	 */
	private boolean inUse;

	public MultiSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean pInUse) {
		inUse = pInUse;
	}

	// Plays every tile once, frameMillis each.
	public void effectAnimated(long pFrameMillis) {
		// false plays the tiles once and no listener is given, so nothing here ends the effect or
		// frees the sprite.
		animate(pFrameMillis, false, null);
	}
}
