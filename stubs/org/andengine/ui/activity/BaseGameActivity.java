// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

// The first onResume creates the game (resources, scene, populate); every onResume then resumes
// it (the engine starts) and every onPause pauses it (the engine stops).
public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	private boolean mGameCreated;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		onSetContentView();
	}

	protected abstract void onSetContentView();

	@Override
	protected void onResume() {
		super.onResume();
		// Creation runs on the first onResume here, while AndEngine starts it once the GL surface
		// is created.
		if (!mGameCreated) {
			mGameCreated = true;
			try {
				onCreateResources(this::createScene);
			} catch (Exception e) {
				throw failed(e);
			}
		}
		onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseGame();
	}

	private void createScene() {
		try {
			onCreateScene(this::populateScene);
		} catch (Exception e) {
			throw failed(e);
		}
	}

	private void populateScene(Scene pScene) {
		mEngine.setScene(pScene);
		try {
			// The finish callback does nothing here, while in AndEngine calling it marks the game
			// as created.
			onPopulateScene(pScene, () -> {
			});
		} catch (Exception e) {
			throw failed(e);
		}
	}

	private static RuntimeException failed(Exception pException) {
		return pException instanceof RuntimeException ? (RuntimeException) pException
				: new RuntimeException(pException);
	}

	@Override
	public void onResumeGame() {
		mEngine.start();
	}

	@Override
	public void onPauseGame() {
		mEngine.stop();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}

	public SoundManager getSoundManager() {
		return mEngine.getSoundManager();
	}

	public MusicManager getMusicManager() {
		return mEngine.getMusicManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
