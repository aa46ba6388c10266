/*
 * Starts MainActivity under Robolectric, lets two seconds of main-looper time pass, then prints
 * every entity of the menu scene layer by layer. Each line gives the entity's class, position,
 * size and x scale, and a final line says whether the background music is playing. It asserts
 * nothing; its output is for reading.
 */
package com.melravan.fruitsmash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program on its host: MainActivity under Robolectric, as the system would. Run with
 * mvn -B test -Dtest=Launch; it prints what the menu scene shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idleFor runs the posted work and timers that fall due within two seconds, so the menu's
		// start-up is done before the scene is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Scene scene = activity.getEngine().getScene();
		System.out.println("Menu scene, camera " + MainActivity.CAMERA_WIDTH + " x " + MainActivity.CAMERA_HEIGHT);
		for (int layer = 0; layer < scene.getChildCount(); layer++) {
			IEntity entities = scene.getChildByIndex(layer);
			for (int i = 0; i < entities.getChildCount(); i++) {
				IEntity entity = entities.getChildByIndex(i);
				Class<?> type = entity.getClass();
				// Anonymous subclasses have an empty simple name, so the nearest named superclass
				// is printed instead.
				while (type.isAnonymousClass()) {
					type = type.getSuperclass();
				}
				// Every child is cast to RectangularShape, so an entity of any other kind would
				// throw here.
				RectangularShape shape = (RectangularShape) entity;
				System.out.printf("layer %d: %s at (%.0f, %.0f), %.0f x %.0f, scale %.2f%n", layer,
						type.getSimpleName(), shape.getX(), shape.getY(), shape.getWidth(),
						shape.getHeight(), shape.getScaleX());
			}
		}
		System.out.println("music playing: " + MainActivity.backMusic.isPlaying());
	}
}
