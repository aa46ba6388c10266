// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.engine.options;

// Sound and music are always "on" here, so the flags are only accepted for the chain.
public class AudioOptions {
	public AudioOptions setNeedsSound(boolean pNeedsSound) {
		return this;
	}

	public AudioOptions setNeedsMusic(boolean pNeedsMusic) {
		return this;
	}
}
