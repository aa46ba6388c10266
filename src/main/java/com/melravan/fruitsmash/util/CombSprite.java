/*
 * Calls buttonAction() on each touch-down and claims every touch, so nothing beneath it reacts.
 * The type and coin cost are plain values that other code sets and reads. comboAnimated() and
 * stopAnimated() share the pulse field, so through these methods at most one looping scale
 * modifier is registered at a time.
 */
package com.melravan.fruitsmash.util;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// A paid combo button of the bottom bar; the selected one pulses until stopAnimated().
public abstract class CombSprite extends Sprite {
	private int type;
	private int coinNeed;
	private LoopEntityModifier pulse;

	public CombSprite(float pX, float pY, TextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	public abstract void buttonAction();

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			buttonAction();
		}
		return true;
	}

	public int getType() {
		return type;
	}

	public void setType(int pType) {
		type = pType;
	}

	public int getCoinNeed() {
		return coinNeed;
	}

	public void setCoinNeed(int pCoinNeed) {
		coinNeed = pCoinNeed;
	}

	public void comboAnimated() {
		// Stopping first keeps repeated calls from stacking two loops that would fight over the
		// scale.
		stopAnimated();
		// One beat grows the scale from 1 to 1.15 over 0.3 s and back over 0.3 s, which is 0.6 s
		// per loop, with no end.
		pulse = new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.3f, 1.0f, 1.15f), new ScaleModifier(0.3f, 1.15f, 1.0f)));
		registerEntityModifier(pulse);
	}

	// Ends the pulse and puts the button back at rest.
	public void stopAnimated() {
		if (pulse != null) {
			unregisterEntityModifier(pulse);
			pulse = null;
		}
		// The loop can be removed mid-beat, at 1.1 for example, so the scale is reset explicitly.
		setScale(1);
	}
}
