// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

// Only takes time.
public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(float pDuration) {
		super(pDuration, null, null);
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentage) {
	}

	@Override
	public DelayModifier deepCopy() {
		return copied(new DelayModifier(getDuration()));
	}
}
