// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.audio.sound;

public class SoundManager {
}
