package com.melravan.fruitsmash.util;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

// A board piece: type t shows tile t-1 (1 to 6 the fruits, +6 their highlighted and removal
// tiles, 16 glass ice, 17 mud). The effects only scale it; they never move it and never clear
// its other modifiers.
public class FruitSprite extends AnimatedSprite {
	/**
	 * Values for fruitState.
	 */
	public static final int FRUIT_NORMAL = 0;
	public static final int FRUIT_MOVING = 1;

	/**
	 * Values for fruitCate, where -1 means none; FRUIT_CROSS shares 1 with FRUIT_MOVING, so the
	 * two sets must never be compared with each other.
	 */
	public static final int FRUIT_CROSS = 1;
	public static final int FRUIT_ALL = 2;
	public static final int FRUIT_H = 3;
	public static final int FRUIT_V = 4;

	private final AnimatedSprite marker;
	private int type;
	private boolean inUse;
	private int row;
	private int column;
	private int fruitState = FRUIT_NORMAL;
	private int fruitCate = -1;
	private int multiple;

	public FruitSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pFruitRegion, TiledTextureRegion pMultipleRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pFruitRegion, pVertexBufferObjectManager);
		// The multiple marker sits in the bottom-right corner and is hidden while there is none.
		marker = new AnimatedSprite(0, 0, pMultipleRegion, pVertexBufferObjectManager);
		// Measured from the marker's own size, so it stays flush whatever size the piece is given.
		marker.setPosition(pWidth - marker.getWidth(), pHeight - marker.getHeight());
		marker.setVisible(false);
		attachChild(marker);
	}

	public int getType() {
		return type;
	}

	public void setType(int pType) {
		type = pType;
		// Types start at 1 so the tile index is never below 0.
		setCurrentTileIndex(pType - 1);
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean pInUse) {
		inUse = pInUse;
	}

	public void setRowColumn(int pRow, int pColumn) {
		row = pRow;
		column = pColumn;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getFruitState() {
		return fruitState;
	}

	public void setFruitState(int pFruitState) {
		fruitState = pFruitState;
	}

	public int getFruitCate() {
		return fruitCate;
	}

	public void setFruitCate(int pFruitCate) {
		fruitCate = pFruitCate;
	}

	public int getMultiple() {
		return multiple;
	}

	// Multiple m shows marker tile m-1 (the last tile for larger ones); 0 hides the marker.
	public void setMultiple(int pMultiple) {
		multiple = pMultiple;
		if (pMultiple > 0) {
			// Clamped to the strip: with 3 marker tiles, multiple 5 shows tile 2.
			marker.setCurrentTileIndex(Math.min(pMultiple, marker.getTileCount()) - 1);
			marker.setVisible(true);
		} else {
			marker.setVisible(false);
		}
	}

	// The selected fruit shows its highlighted tile; the caller puts back type-1.
	public void touchAnimated() {
		// The highlighted tile sits six past the normal one, type+5 against type-1: type 2 shows
		// tile 7 instead of 1.
		setCurrentTileIndex(type + 5);
		bump(0, 1.15f, 1.15f);
	}

	public void swapBackAnimated() {
		bump(0, 0.9f, 0.9f);
	}

	public void multipleAnimated() {
		bump(0, 1.3f, 1.3f);
	}

	// Stretches as the fall starts.
	public void fallAnimated() {
		bump(0, 0.92f, 1.1f);
	}

	// Squashes on landing.
	public void fallDownAnimated() {
		bump(0, 1.1f, 0.88f);
	}

	public void showAnimated(float pDelay) {
		// The bump waits pDelay seconds, so the whole effect takes pDelay + 0.2 s.
		bump(pDelay, 1.25f, 1.25f);
	}

	// Scales to (sx, sy) and back to 1 after a delay, 0.2 s in all.
	private void bump(float pDelay, float pScaleX, float pScaleY) {
		// Nothing is cleared first, so a bump started while another runs goes alongside it and
		// both set the scale.
		registerEntityModifier(new SequenceEntityModifier(new DelayModifier(pDelay),
				new ScaleModifier(0.1f, 1, pScaleX, 1, pScaleY),
				new ScaleModifier(0.1f, pScaleX, 1, pScaleY, 1)));
	}
}
