// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	String getAssetPath();

	int getTextureWidth();

	int getTextureHeight();
}
