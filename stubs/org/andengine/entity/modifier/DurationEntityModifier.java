// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

// Runs for a duration and sets the value for the eased progress; at the end exactly 1.
public abstract class DurationEntityModifier extends EntityModifier {
	// Float sums of tick times may fall short of a duration by a hair; that still ends it.
	private static final float TOLERANCE_SECONDS = 1e-4f;

	private final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;

	protected DurationEntityModifier(float pDuration, IEaseFunction pEaseFunction,
			IEntityModifierListener pListener) {
		super(pListener);
		mDuration = pDuration;
		mEaseFunction = pEaseFunction;
	}

	protected float getDuration() {
		return mDuration;
	}

	protected IEaseFunction getEaseFunction() {
		return mEaseFunction;
	}

	@Override
	protected float onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		float remaining = mDuration - mSecondsElapsed;
		if (pSecondsElapsed >= remaining - TOLERANCE_SECONDS) {
			mSecondsElapsed = mDuration;
			onSetValue(pItem, 1);
			return Math.max(Math.min(remaining, pSecondsElapsed), 0);
		}
		mSecondsElapsed += pSecondsElapsed;
		onSetValue(pItem, mEaseFunction != null ? mEaseFunction.getPercentage(mSecondsElapsed, mDuration)
				: mSecondsElapsed / mDuration);
		return pSecondsElapsed;
	}

	@Override
	protected boolean isDone() {
		return mSecondsElapsed >= mDuration;
	}

	@Override
	public void reset() {
		super.reset();
		mSecondsElapsed = 0;
	}

	protected abstract void onSetValue(IEntity pItem, float pPercentage);

	protected static float between(float pFrom, float pTo, float pPercentage) {
		return pPercentage == 1 ? pTo : pFrom + (pTo - pFrom) * pPercentage;
	}
}
