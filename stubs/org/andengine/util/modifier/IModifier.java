// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.util.modifier;

public interface IModifier<T> {
	// Returns the seconds used; a finished modifier uses none.
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();

	IModifier<T> deepCopy();

	boolean isAutoUnregisterWhenFinished();

	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
