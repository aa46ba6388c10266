package com.itxinke.util;

import org.andengine.entity.sprite.AnimatedSprite;

// An animation listener whose users only need to know when the animation has finished.
public abstract class MyAnimationListener implements AnimatedSprite.IAnimationListener {
	/**
	 * These three are left empty so a subclass writes only onAnimationFinished, the one callback
	 * still abstract.
	 */
	@Override
	public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
	}

	@Override
	public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
			int pNewFrameIndex) {
	}

	@Override
	public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
			int pInitialLoopCount) {
	}
}
