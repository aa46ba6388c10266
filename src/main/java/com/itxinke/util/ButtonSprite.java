package com.itxinke.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// A tiled button: a press calls buttonAction(), which plays the button's own press animation.
public abstract class ButtonSprite extends AnimatedSprite {
	/**
	 * Passes position, tiles and buffer manager straight through; nothing else is set up.
	 */
	public ButtonSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public abstract void buttonAction();

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only the down event acts, so one press gives exactly one call; move and up still reach
		// the return below.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			buttonAction();
		}
		// The button takes the whole gesture, so nothing under it sees the touch.
		return true;
	}
}
