package com.melravan.fruitsmash.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// A bar whose width shows progress out of a total, capped at its full width.
public class ProgressBar extends Sprite {
	private final float fullWidth;
	private int totalMax;

	public ProgressBar(float pX, float pY, TextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		// Taken once from the region's size; every later width is a share of it.
		fullWidth = getWidth();
	}

	public void setTotalMax(int pTotalMax) {
		totalMax = pTotalMax;
	}

	// A total of 0 or less shows the bar full.
	public void setProgress(int pProgress) {
		if (totalMax <= 0) {
			setWidth(fullWidth);
			return;
		}
		// Clamped to 0..total: with a total of 40, 50 shows the bar full, -3 empty, and 10 a
		// quarter.
		int progress = Math.max(0, Math.min(pProgress, totalMax));
		setWidth(fullWidth * progress / totalMax);
	}
}
