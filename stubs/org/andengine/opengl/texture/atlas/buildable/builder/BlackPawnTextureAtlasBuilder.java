// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.List;

// Without GL there is nothing to place, so building never fails.
public class BlackPawnTextureAtlasBuilder<S, T> implements ITextureAtlasBuilder<S, T> {
	public BlackPawnTextureAtlasBuilder(int pTextureAtlasBorderSpacing, int pTextureAtlasSourceSpacing,
			int pTextureAtlasSourcePadding) {
	}

	@Override
	public void build(T pTextureAtlas, List<S> pTextureAtlasSources) {
	}
}
