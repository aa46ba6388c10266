/*
 * Robolectric tests of the main menu: start-up and its music, the music and effect toggles with
 * their saved settings, the help dialog, the market link, the level grid with locks and stars, and
 * Back on both the grid and the menu. Taps go through Host at camera coordinates. Saved state is
 * read from the "data" preferences, and a toggle's icon from the asset path of its atlas's first
 * source.
 */
package com.melravan.fruitsmash;

import static com.melravan.fruitsmash.Host.back;
import static com.melravan.fruitsmash.Host.clickCell;
import static com.melravan.fruitsmash.Host.idle;
import static com.melravan.fruitsmash.Host.menu;
import static com.melravan.fruitsmash.Host.openGrid;
import static com.melravan.fruitsmash.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import com.itxinke.util.ButtonSprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static String shown(BitmapTextureAtlas atlas) {
		// A toggle's atlas holds a single source that is swapped on each flip, so this path names
		// the icon now shown.
		return atlas.getTextureAtlasSources().get(0).getAssetPath();
	}

	@Test
	public void startShowsTheMenuAndPlaysTheMusic() {
		MainActivity menu = menu();
		Scene scene = menu.getEngine().getScene();
		// Child 1 of layer 0 is the title; its scale is read before any time passes.
		IEntity title = scene.getChildByIndex(0).getChildByIndex(1);
		float scale = title.getScaleX();
		idle(1);

		assertEquals(2, scene.getChildByIndex(0).getChildCount());
		// After a second the title's scale differs by more than 0.001, so it is animating.
		assertNotEquals("the title pulses", scale, title.getScaleX(), 0.001f);
		IEntity buttons = scene.getChildByIndex(1);
		// Layer 1 holds five buttons, and the first two are ButtonSprites.
		assertEquals(5, buttons.getChildCount());
		assertTrue(buttons.getChildByIndex(0) instanceof ButtonSprite);
		assertTrue(buttons.getChildByIndex(1) instanceof ButtonSprite);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_surface).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.optionview).getVisibility());
		assertTrue(MainActivity.backMusic.isPlaying());
	}

	@Test
	public void startKeepsTheMusicOffWhenSavedOff() {
		// Saving music as off before start makes the menu pick it up at launch.
		data().edit().putBoolean("music", false).commit();
		MainActivity menu = menu();

		assertFalse(MainActivity.backMusic.isPlaying());
		assertEquals("gfx/musicoff.plist", shown(menu.musicTexture));
	}

	@Test
	public void musicToggleFlipsSavesAndPausesThenPlays() {
		MainActivity menu = menu();
		// (438, 666) is the music toggle; one tap turns it off and a second turns it back on.
		tap(menu, 438, 666);

		assertFalse(MainActivity.musicState);
		assertFalse(data().getBoolean("music", true));
		assertFalse(MainActivity.backMusic.isPlaying());
		assertEquals("gfx/musicoff.plist", shown(menu.musicTexture));

		tap(menu, 438, 666);
		assertTrue(data().getBoolean("music", false));
		assertTrue(MainActivity.backMusic.isPlaying());
		assertEquals("gfx/musicon.plist", shown(menu.musicTexture));
	}

	@Test
	public void effectToggleFlipsAndSaves() {
		MainActivity menu = menu();
		// (356, 666) is the effect toggle; flipping it must not touch the music.
		tap(menu, 356, 666);

		assertFalse(MainActivity.effectState);
		assertFalse(data().getBoolean("effect", true));
		assertEquals("gfx/effectoff.plist", shown(menu.effectTexture));
		assertTrue("the music is left alone", MainActivity.backMusic.isPlaying());

		tap(menu, 356, 666);
		assertTrue(data().getBoolean("effect", false));
		assertEquals("gfx/effecton.plist", shown(menu.effectTexture));
	}

	@Test
	public void helpOpensAfterThePressAndItsButtonClosesIt() {
		MainActivity menu = menu();
		tap(menu, 274, 666);
		// Right after the tap no dialog exists yet; the help opens only once the press animation
		// has run, within 0.4 s.
		assertNull("the press animation runs first", ShadowDialog.getLatestDialog());
		idle(0.4);

		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog);
		assertTrue(help.isShowing());
		help.findViewById(R.id.clbutton).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void moreOpensTheMarketSearch() {
		MainActivity menu = menu();
		// (240, 475) is the More button, which also waits for its press animation.
		tap(menu, 240, 475);
		idle(0.4);

		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data must be a market search by publisher, accepting either case for the publisher
		// name's first letter.
		assertTrue(intent.getDataString(), intent.getDataString().matches("market://search\\?q=pub:[bB]ubbleSoft"));
	}

	@Test
	public void classicShowsTheGridWithLocksAndStars() {
		// toplevel 3 opens levels 1 to 3, and starnum2 gives level 2 two stars.
		data().edit().putInt("toplevel", 3).putInt("starnum2", 2).commit();
		MainActivity menu = menu();
		GridView grid = openGrid(menu);

		assertEquals(View.VISIBLE, menu.findViewById(R.id.optionview).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.main_surface).getVisibility());
		// The grid lists all 188 levels.
		assertEquals(188, grid.getAdapter().getCount());
		// Position 1 is level 2: unlocked, with the two-star image.
		View open = grid.getAdapter().getView(1, null, grid);
		assertEquals(R.drawable.unlock, shadowOf(open.findViewById(R.id.levelimage).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.star2, shadowOf(open.findViewById(R.id.starimage).getBackground()).getCreatedFromResId());
		// Position 3 is level 4, above toplevel, so it shows the lock and hides its number.
		View locked = grid.getAdapter().getView(3, null, grid);
		assertEquals(R.drawable.lock, shadowOf(locked.findViewById(R.id.levelimage).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, locked.findViewById(R.id.level).getVisibility());

		// Clicking the locked level starts nothing; clicking position 2 starts FruitSmash with the
		// extra level set to 3.
		clickCell(grid, 3);
		assertNull("a locked cell does nothing", shadowOf(menu).getNextStartedActivity());
		clickCell(grid, 2);
		Intent level = shadowOf(menu).getNextStartedActivity();
		assertEquals(FruitSmash.class.getName(), level.getComponent().getClassName());
		assertEquals(3, level.getIntExtra("level", 0));
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMenu() {
		MainActivity menu = menu();
		openGrid(menu);
		// The grid's back button and the Back key both bring back the engine view.
		menu.findViewById(R.id.backbutton).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_surface).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.optionview).getVisibility());

		openGrid(menu);
		back(menu);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_surface).getVisibility());
		// Back on the grid returns to the menu without showing the exit dialog.
		assertNull("Back on the grid asks nothing", ShadowDialog.getLatestDialog());
	}

	@Test
	public void backOnTheMenuAsksBeforeLeaving() {
		MainActivity menu = menu();
		// Back on the menu itself opens ExitDialog, where Cancel only closes the dialog.
		back(menu);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog);
		exit.findViewById(R.id.exit_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(menu.isFinishing());

		back(menu);
		// The second Back shows a new dialog, and its OK finishes the menu activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok).performClick();
		assertTrue(menu.isFinishing());
	}
}
