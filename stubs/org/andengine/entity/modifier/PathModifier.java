// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

// Moves along the path's segments at an even speed.
public class PathModifier extends DurationEntityModifier {
	private final Path mPath;

	public PathModifier(float pDuration, Path pPath) {
		this(pDuration, pPath, null);
	}

	public PathModifier(float pDuration, Path pPath, IEntityModifierListener pListener) {
		super(pDuration, null, pListener);
		mPath = pPath;
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentage) {
		Path path = mPath;
		// Paths under two points pass here, and one point just sets the position; AndEngine's
		// PathModifier constructor throws.
		if (path.mCount == 0) {
			return;
		}
		int last = path.mCount - 1;
		float distance = pPercentage * path.getLength();
		for (int i = 0; i < last; i++) {
			float segment = path.getSegmentLength(i);
			if (pPercentage < 1 && distance < segment) {
				float part = distance / segment;
				pItem.setPosition(path.mXs[i] + (path.mXs[i + 1] - path.mXs[i]) * part,
						path.mYs[i] + (path.mYs[i + 1] - path.mYs[i]) * part);
				return;
			}
			distance -= segment;
		}
		pItem.setPosition(path.mXs[last], path.mYs[last]);
	}

	@Override
	public PathModifier deepCopy() {
		return copied(new PathModifier(getDuration(), mPath));
	}

	public static class Path {
		private final float[] mXs;
		private final float[] mYs;
		private int mCount;

		public Path(int pCapacity) {
			mXs = new float[pCapacity];
			mYs = new float[pCapacity];
		}

		public Path to(float pX, float pY) {
			mXs[mCount] = pX;
			mYs[mCount] = pY;
			mCount++;
			return this;
		}

		private float getSegmentLength(int pIndex) {
			return (float) Math.hypot(mXs[pIndex + 1] - mXs[pIndex], mYs[pIndex + 1] - mYs[pIndex]);
		}

		private float getLength() {
			float length = 0;
			for (int i = 0; i < mCount - 1; i++) {
				length += getSegmentLength(i);
			}
			return length;
		}
	}
}
