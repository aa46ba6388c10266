// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity.scene.menu;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

// Only used as a plain child scene here.
public class MenuScene extends Scene {
	/**
	 * The camera is dropped in this stub; AndEngine's MenuScene keeps it.
	 */
	public MenuScene(Camera pCamera) {
	}
}
