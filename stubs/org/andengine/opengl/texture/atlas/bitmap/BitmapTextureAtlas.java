// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

// Keeps its sources; there is nothing to upload.
public class BitmapTextureAtlas {
	private final List<IBitmapTextureAtlasSource> mTextureAtlasSources =
			new ArrayList<IBitmapTextureAtlasSource>();

	/**
	 * The size and options are dropped, where AndEngine keeps them.
	 */
	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
			TextureOptions pTextureOptions) {
	}

	public void addTextureAtlasSource(IBitmapTextureAtlasSource pTextureAtlasSource) {
		mTextureAtlasSources.add(pTextureAtlasSource);
	}

	public List<IBitmapTextureAtlasSource> getTextureAtlasSources() {
		return Collections.unmodifiableList(mTextureAtlasSources);
	}

	public void clearTextureAtlasSources() {
		mTextureAtlasSources.clear();
	}

	public void load() {
	}
}
