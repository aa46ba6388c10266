package com.melravan.fruitsmash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.itxinke.util.TextSprite;
import com.melravan.fruitsmash.util.FruitSprite;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;

/** Drives the game as a user would: touches on the engine's view, keys, and game time. */
final class Host {
	private Host() {
	}

	static MainActivity menu() {
		// The camera height is a static that an earlier start on another display leaves behind.
		MainActivity.CAMERA_HEIGHT = 720;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle(double seconds) {
		// Game time here is main-looper time, in milliseconds: 0.1 s becomes 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A touch at camera coordinates, scaled to the engine's view as the stand-in's camera fills it. */
	static void touch(BaseGameActivity activity, int action, float x, float y) {
		// The menu and the level lay out the engine's view under different ids.
		View view = activity.findViewById(activity instanceof MainActivity ? R.id.main_surface
				: R.id.andengine_surface);
		Camera camera = activity.getEngine().getCamera();
		// Camera to view scaling: on a view twice the camera's width, x 240 lands at pixel 480.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x * view.getWidth() / camera.getWidth(),
				y * view.getHeight() / camera.getHeight(), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(BaseGameActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		// 20 ms pass after each tap, so the next tap or check never follows with no game time
		// between.
		idle(0.02);
	}

	/** Taps the middle of an entity, in scene coordinates. */
	static void tap(BaseGameActivity activity, IEntity entity, float width, float height) {
		// The centre is half the given size from the entity's origin in its own coordinates, then
		// turned into scene coordinates.
		float[] centre = entity.convertLocalToSceneCoordinates(width / 2, height / 2);
		tap(activity, centre[0], centre[1]);
	}

	static void back(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0.02);
	}

	static GridView openGrid(MainActivity menu) {
		tap(menu, 240, 365); // Classic
		idle(0.5);
		return (GridView) menu.findViewById(R.id.gridview);
	}

	static void clickCell(GridView grid, int position) {
		// The position doubles as the item id, and a fresh cell view stands in for the one
		// clicked.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Opens the level from the menu's grid and lets its intro run until the board takes touches. */
	static FruitSmash play(MainActivity menu, int level) {
		clickCell(openGrid(menu), level - 1);
		// The grid click only records the intent; the level activity is built from it here.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		FruitSmash game = Robolectric.buildActivity(FruitSmash.class, intent).setup().get();
		idle(3.3);
		return game;
	}

	/** The fruit types on the board as the scene shows them, row by row (0 where there is none). */
	static int[][] board(Game game) {
		int[][] types = new int[game.ROWS][game.COLUMNS];
		for (FruitSprite fruit : fruits(game)) {
			types[fruit.getRow()][fruit.getColumn()] = fruit.getType();
		}
		return types;
	}

	static java.util.List<FruitSprite> fruits(Game game) {
		java.util.List<FruitSprite> fruits = new java.util.ArrayList<FruitSprite>();
		// Fruits live on the scene's third layer, index 2; other children there are skipped.
		IEntity layer = game.gameScene.getChildByIndex(2);
		for (int i = 0; i < layer.getChildCount(); i++) {
			if (layer.getChildByIndex(i) instanceof FruitSprite) {
				fruits.add((FruitSprite) layer.getChildByIndex(i));
			}
		}
		return fruits;
	}

	/** A board with no match on it: the rows alternate 12341234 and 34123412. */
	static String[] plain() {
		String[] rows = new String[8];
		for (int i = 0; i < rows.length; i++) {
			// Alternate rows are shifted by two, so every column alternates too and no three line
			// up either way.
			rows[i] = i % 2 == 0 ? "12341234" : "34123412";
		}
		return rows;
	}

	/** Lets game time pass until the game waits for a touch again, at most the given seconds. */
	static void settle(Game game, double seconds) {
		// At least three steps run before gameState is read, so a state left over from before the
		// touch cannot end the wait early.
		for (int i = 0; i < seconds * 10 && (i < 3 || game.gameState != 3); i++) {
			idle(0.1);
		}
	}

	/** Taps the board cell at row, column. */
	static void cell(FruitSmash activity, int row, int column) {
		Game game = activity.game;
		// Cells are 58 apart from the board offset and +29 hits a cell's centre: row 1, column 2
		// is offsetX+145, offsetY+87.
		tap(activity, game.offsetX + column * 58 + 29, game.offsetY + row * 58 + 29);
	}

	/**
	 * Lays a known board: each row is a string of fruit types, one digit a cell. The types go
	 * where the game keeps them, in its grid and on its sprites.
	 */
	static void lay(Game game, String... rows) {
		int[][] grids = field(game, "grids");
		FruitSprite[][] sprites = field(game, "fruitSprites");
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length(); j++) {
				int type = rows[i].charAt(j) - '0';
				// A 0 digit or a cell with no sprite leaves that cell as it is.
				if (type > 0 && sprites[i][j] != null) {
					// Grid and sprite are set together so the game's rules and what it draws
					// agree.
					grids[i][j] = type;
					sprites[i][j].setType(type);
				}
			}
		}
	}

	static int number(Game game, String textSprite) {
		return Host.<TextSprite>field(game, textSprite).getNumber();
	}

	static int target(Game game, int index) {
		return Host.<TextSprite[]>field(game, "targetNeeds")[index].getNumber();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			// Lets the test read fields that are not public.
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
