// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

// A region has the real pixel size of its asset image; a missing or unreadable asset fails loudly.
public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(
			BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, Context pContext,
			String pAssetPath) {
		AssetSource source = addSource(pBuildableBitmapTextureAtlas, pContext, pAssetPath);
		return new TextureRegion(source.mWidth, source.mHeight);
	}

	/**
	 * The texture position is ignored here, while AndEngine places the region at pTextureX,
	 * pTextureY in the atlas.
	 */
	public static TextureRegion createFromAsset(BitmapTextureAtlas pBitmapTextureAtlas,
			Context pContext, String pAssetPath, int pTextureX, int pTextureY) {
		AssetSource source = addSource(pBitmapTextureAtlas, pContext, pAssetPath);
		return new TextureRegion(source.mWidth, source.mHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(
			BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, Context pContext, String pAssetPath,
			int pTileColumns, int pTileRows) {
		AssetSource source = addSource(pBuildableBitmapTextureAtlas, pContext, pAssetPath);
		return new TiledTextureRegion((float) source.mWidth / pTileColumns,
				(float) source.mHeight / pTileRows, pTileColumns * pTileRows);
	}

	private static AssetSource addSource(BitmapTextureAtlas pBitmapTextureAtlas, Context pContext,
			String pAssetPath) {
		String path = sAssetBasePath + pAssetPath;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed loading asset: " + path, e);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("Not an image: " + path);
		}
		AssetSource source = new AssetSource(path, options.outWidth, options.outHeight);
		pBitmapTextureAtlas.addTextureAtlasSource(source);
		return source;
	}

	private static class AssetSource implements IBitmapTextureAtlasSource {
		private final String mAssetPath;
		private final int mWidth;
		private final int mHeight;

		AssetSource(String pAssetPath, int pWidth, int pHeight) {
			mAssetPath = pAssetPath;
			mWidth = pWidth;
			mHeight = pHeight;
		}

		@Override
		public String getAssetPath() {
			return mAssetPath;
		}

		@Override
		public int getTextureWidth() {
			return mWidth;
		}

		@Override
		public int getTextureHeight() {
			return mHeight;
		}
	}
}
