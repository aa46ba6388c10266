// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

// Runs its modifier loopCount times, or for ever when the count is negative or not given.
public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mModifier;
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(IEntityModifier pModifier) {
		this(pModifier, -1);
	}

	public LoopEntityModifier(IEntityModifier pModifier, int pLoopCount) {
		super(null);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}

	// A new loop gets the leftover time, unless the loop just run took none of this update.
	@Override
	protected float onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		while (!isDone()) {
			float usedThisLoop = mModifier.onUpdate(Math.max(pSecondsElapsed - used, 0), pItem);
			used += usedThisLoop;
			if (!mModifier.isFinished()) {
				break;
			}
			mLoop++;
			if (isDone()) {
				break;
			}
			mModifier.reset();
			if (used >= pSecondsElapsed || usedThisLoop <= 0) {
				break;
			}
		}
		return used;
	}

	@Override
	protected boolean isDone() {
		return mLoopCount >= 0 && mLoop >= mLoopCount;
	}

	@Override
	public void reset() {
		super.reset();
		mLoop = 0;
		mModifier.reset();
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return copied(new LoopEntityModifier(mModifier.deepCopy(), mLoopCount));
	}
}
