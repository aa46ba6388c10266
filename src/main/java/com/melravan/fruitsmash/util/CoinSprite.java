package com.melravan.fruitsmash.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// The coin icon of the top bar, which spins when a coin is paid.
public class CoinSprite extends AnimatedSprite {
	/**
	 * 20 ms per tile, so a ten-tile strip spins in 0.2 s.
	 */
	private static final long FRAME_MILLIS = 20;

	public CoinSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	// Spins once through all tiles, starting over if a spin is still running.
	public void animate() {
		// false plays the strip once; the null listener means nothing runs after the spin.
		animate(FRAME_MILLIS, false, null);
	}
}
