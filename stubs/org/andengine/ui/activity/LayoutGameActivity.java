// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.ui.activity;

import org.andengine.opengl.view.RenderSurfaceView;

// Shows its own layout and hands the engine to the RenderSurfaceView in it.
public abstract class LayoutGameActivity extends BaseGameActivity {
	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onSetContentView() {
		setContentView(getLayoutID());
		RenderSurfaceView renderSurfaceView = findViewById(getRenderSurfaceViewID());
		renderSurfaceView.setEngine(mEngine);
	}
}
