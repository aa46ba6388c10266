// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.audio.music;

// Keeps its playing and looping state; plays nothing.
public class Music {
	private boolean mPlaying;
	private boolean mLooping;

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void setLooping(boolean pLooping) {
		mLooping = pLooping;
	}
}
