// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	boolean detachSelf();

	IEntity getChildByIndex(int pIndex);

	int getChildCount();

	IEntity getParent();

	void setParent(IEntity pParent);

	boolean hasParent();

	void setPosition(float pX, float pY);

	float getX();

	float getY();

	void setVisible(boolean pVisible);

	boolean isVisible();

	void setAlpha(float pAlpha);

	float getAlpha();

	void setColor(float pRed, float pGreen, float pBlue);

	void setScale(float pScale);

	void setScale(float pScaleX, float pScaleY);

	float getScaleX();

	float getScaleY();

	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

	void setScaleCenterY(float pScaleCenterY);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

	void clearEntityModifiers();

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);

	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	void onUpdate(float pSecondsElapsed);

	float[] convertLocalToSceneCoordinates(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);
}
