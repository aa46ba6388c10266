// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// Shows one tile of its region; the current tile belongs to the sprite, not to the region.
public class AnimatedSprite extends Sprite {
	private static final int LOOP_CONTINUOUS = -1;

	/**
	 * The tile index is kept here because this stub derives from Sprite; AndEngine's
	 * AnimatedSprite extends TiledSprite, which holds it.
	 */
	private int mCurrentTileIndex;
	private Animation mAnimation;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public TiledTextureRegion getTiledTextureRegion() {
		return (TiledTextureRegion) getTextureRegion();
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void setCurrentTileIndex(int pCurrentTileIndex) {
		mCurrentTileIndex = pCurrentTileIndex;
	}

	public int getTileCount() {
		return getTiledTextureRegion().getTileCount();
	}

	// Shows frames[i] for frameDurations[i] ms each; loopCount 0 plays once, -1 loops for ever.
	// A new animation replaces a running one.
	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount,
			IAnimationListener pAnimationListener) {
		mAnimation = new Animation(pFrameDurations, pFrames, pLoopCount, pAnimationListener);
		setCurrentTileIndex(pFrames[0]);
	}

	// Every tile in order, pFrameDuration ms each.
	public void animate(long pFrameDuration, boolean pLoop, IAnimationListener pAnimationListener) {
		int tileCount = getTileCount();
		long[] frameDurations = new long[tileCount];
		int[] frames = new int[tileCount];
		for (int i = 0; i < tileCount; i++) {
			frameDurations[i] = pFrameDuration;
			frames[i] = i;
		}
		animate(frameDurations, frames, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mAnimation != null) {
			mAnimation.onUpdate(pSecondsElapsed);
		}
		super.onUpdate(pSecondsElapsed);
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
				int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount,
				int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}

	// One run of animate(); the sprite drops it when it ends or is replaced, which the walk
	// checks after every listener call.
	private class Animation {
		private final long[] mFrameDurations;
		private final int[] mFrames;
		private final int mInitialLoopCount;
		private final IAnimationListener mListener;
		private int mRemainingLoopCount;
		private int mFrameIndex;
		private float mMillisInFrame;
		private boolean mStarted;

		Animation(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pListener) {
			mFrameDurations = pFrameDurations;
			mFrames = pFrames;
			mInitialLoopCount = pLoopCount;
			mRemainingLoopCount = pLoopCount;
			mListener = pListener;
		}

		void onUpdate(float pSecondsElapsed) {
			if (!mStarted) {
				mStarted = true;
				if (mListener != null) {
					mListener.onAnimationStarted(AnimatedSprite.this, mInitialLoopCount);
					if (mAnimation != this) {
						return;
					}
				}
			}
			mMillisInFrame += pSecondsElapsed * 1000;
			while (mMillisInFrame >= mFrameDurations[mFrameIndex]) {
				mMillisInFrame -= mFrameDurations[mFrameIndex];
				int oldFrameIndex = mFrameIndex;
				if (mFrameIndex < mFrames.length - 1) {
					mFrameIndex++;
				} else {
					boolean again = mRemainingLoopCount != 0;
					if (mRemainingLoopCount > 0) {
						mRemainingLoopCount--;
					}
					if (mListener != null) {
						mListener.onAnimationLoopFinished(AnimatedSprite.this, mRemainingLoopCount,
								mInitialLoopCount);
						if (mAnimation != this) {
							return;
						}
					}
					if (!again) {
						mAnimation = null;
						if (mListener != null) {
							mListener.onAnimationFinished(AnimatedSprite.this);
						}
						return;
					}
					mFrameIndex = 0;
				}
				setCurrentTileIndex(mFrames[mFrameIndex]);
				if (mListener != null) {
					mListener.onAnimationFrameChanged(AnimatedSprite.this, oldFrameIndex, mFrameIndex);
					if (mAnimation != this) {
						return;
					}
				}
			}
		}
	}
}
