package com.itxinke.util;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

// The small atlas of a toggle icon, whose single source is swapped at 0,0 when toggled.
public class TransparentBitmapTextureAtlas extends BitmapTextureAtlas {
	public TransparentBitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
			TextureOptions pTextureOptions) {
		// Size and options go unchanged to BitmapTextureAtlas; this class adds nothing to it.
		super(pTextureManager, pWidth, pHeight, pTextureOptions);
	}
}
