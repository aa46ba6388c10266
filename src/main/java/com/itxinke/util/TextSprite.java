package com.itxinke.util;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

// A number drawn with one sprite per place from a strip of ten digit tiles (tile n is digit n).
public class TextSprite {
	private final Entity holder;
	private final AnimatedSprite[] places;
	private final float placeWidth;
	private final boolean centred;
	private final Scene scene;
	private int number;

	public TextSprite(int pDigits, int pWidth, int pHeight, boolean pCentred,
			TiledTextureRegion pFontRegion, Scene pScene, BaseGameActivity pActivity) {
		holder = new Entity();
		places = new AnimatedSprite[pDigits];
		// Every place gets an equal share of the width: 3 digits over 60 pixels makes each place
		// 20 wide.
		placeWidth = (float) pWidth / pDigits;
		centred = pCentred;
		scene = pScene;
		for (int i = 0; i < pDigits; i++) {
			places[i] = new AnimatedSprite(0, 0, placeWidth, pHeight, pFontRegion,
					pActivity.getVertexBufferObjectManager());
			holder.attachChild(places[i]);
		}
		// Starting at 0 shows a single place and hides the rest from the first frame.
		setNumber(0);
	}

	public void attach(IEntity pParent) {
		pParent.attachChild(holder);
	}

	// Attaches to the scene's layer with that index.
	public void attach(int pLayer) {
		scene.getChildByIndex(pLayer).attachChild(holder);
	}

	public void setPosition(float pX, float pY) {
		holder.setPosition(pX, pY);
	}

	public void setVisible(boolean pVisible) {
		holder.setVisible(pVisible);
	}

	// Shows the digits of the absolute value; a number longer than the places keeps its
	// lowest digits. Unused places are hidden.
	public void setNumber(int pNumber) {
		number = pNumber;
		// Widening to long before abs keeps Integer.MIN_VALUE positive; an int abs would stay
		// negative and put a minus sign among the digits.
		String digits = Long.toString(Math.abs((long) pNumber));
		if (digits.length() > places.length) {
			digits = digits.substring(digits.length() - places.length);
		}
		int count = digits.length();
		// Centring shifts by half the unused width: 2 digits in 4 places of 20 start at (4-2)*20/2
		// = 20.
		float left = centred ? (places.length - count) * placeWidth / 2 : 0;
		for (int i = 0; i < places.length; i++) {
			if (i < count) {
				// Tile index is the digit's character value minus '0', so '7' picks tile 7.
				places[i].setCurrentTileIndex(digits.charAt(i) - '0');
				places[i].setPosition(left + i * placeWidth, 0);
				places[i].setVisible(true);
			} else {
				places[i].setVisible(false);
			}
		}
	}

	public int getNumber() {
		return number;
	}
}
