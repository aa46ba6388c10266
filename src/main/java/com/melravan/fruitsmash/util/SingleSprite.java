package com.melravan.fruitsmash.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// A pooled single-image sprite; the pool hands out only sprites that are not in use.
public class SingleSprite extends Sprite {
	/**
	 * Only this flag marks a sprite as handed out; nothing in this class sets or resets it.
	 */
	private boolean inUse;

	public SingleSprite(float pX, float pY, TextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean pInUse) {
		inUse = pInUse;
	}
}
