/*
 * Plays level 2 under Robolectric the way a player would: taps on cells and buttons, a drag, the
 * back key and simulated time. It checks moves, targets, coins, combos, the pause flow and the
 * ads. Before each test the shared random source is seeded and the saved top level is written.
 * levelWithAMove then lays a known board with one planned match, so every test starts from the
 * same position. The Host helpers build the activities, lay boards, pass input and let time run,
 * and the assertions read the game's state back through them.
 */
package com.melravan.fruitsmash;

import static com.melravan.fruitsmash.Host.board;
import static com.melravan.fruitsmash.Host.cell;
import static com.melravan.fruitsmash.Host.field;
import static com.melravan.fruitsmash.Host.fruits;
import static com.melravan.fruitsmash.Host.idle;
import static com.melravan.fruitsmash.Host.lay;
import static com.melravan.fruitsmash.Host.menu;
import static com.melravan.fruitsmash.Host.number;
import static com.melravan.fruitsmash.Host.play;
import static com.melravan.fruitsmash.Host.settle;
import static com.melravan.fruitsmash.Host.tap;
import static com.melravan.fruitsmash.Host.target;
import static com.melravan.fruitsmash.Host.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.fruitsmash.util.CombSprite;
import com.melravan.fruitsmash.util.FruitSprite;

import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/** Level 2 (target four 4s, five moves) with no match on it. */
	private static final String[] PLAIN = { "45234523", "23452345", "45234523", "23452345",
			"45234523", "23452345", "45234523", "23452345" };

	@Before
	public void unlockLevelTwo() {
		// With a fixed seed, anything the game draws from MathUtils.RANDOM repeats on every run,
		// so refills and the boards the assertions see are the same each time.
		MathUtils.RANDOM.setSeed(7);
		// Committed before any activity is built, so the menu that play opens already finds
		// toplevel 2 in the "data" preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putInt("toplevel", 2).commit();
	}

	/** Level 2 laid so that swapping (6,2) and (7,2) lines up three 4s at the bottom left. */
	private static FruitSmash levelWithAMove() {
		FruitSmash level = play(menu(), 2);
		// Cloned so that the edits to rows 6 and 7 never leak into PLAIN for the next test.
		String[] rows = PLAIN.clone();
		// Row 6 puts a 4 at column 2 above the 3 of row 7, and row 7 starts with two 4s. Swapping
		// those two cells makes row 7 read 4 4 4, while the laid board holds no three alike.
		rows[6] = "45434523";
		rows[7] = "44352345";
		lay(level.game, rows);
		return level;
	}

	private static void assertFull(Game game) {
		for (int[] row : board(game)) {
			for (int type : row) {
				// Level 2 uses only fruits 2 to 5, so an empty cell (0) or a removal tile (type +
				// 6) left behind fails here.
				assertTrue("a fruit in every cell", type >= 2 && type <= 5);
			}
		}
	}

	@Test
	public void aMatchByTwoTapsClearsCountsAMoveAndATargetAndRefills() {
		FruitSmash level = levelWithAMove();
		Game game = level.game;
		assertEquals(5, number(game, "moveString"));
		assertEquals(4, target(game, 0));

		cell(level, 6, 2);
		cell(level, 7, 2);
		// The move count is read half a second after the swap, before the board settles, so the
		// move must already be charged by then.
		idle(0.5);
		assertEquals(4, number(game, "moveString"));
		settle(game, 3);

		// 3 is the state these tests expect of a board at rest, here and right after a level
		// starts.
		assertEquals(3, game.gameState);
		// Three 4s came off a target of four: 4 - 3 = 1.
		assertEquals(1, target(game, 0));
		assertFull(game);
	}

	@Test
	public void aDragSwapsWithTheNeighbourItPointsAt() {
		FruitSmash level = levelWithAMove();
		Game game = level.game;
		// Cells are 58 units apart, so 2 * 58 + 29 is the centre of column 2 and 6 * 58 + 29 the
		// centre of row 6.
		float x = game.offsetX + 2 * 58 + 29;
		float y = game.offsetY + 6 * 58 + 29;
		touch(level, MotionEvent.ACTION_DOWN, x, y);
		// The drag moves 30 down and only 3 across. The test expects the larger, vertical part to
		// pick the cell below, which is the same 6,2 to 7,2 swap as in the two-tap test.
		touch(level, MotionEvent.ACTION_MOVE, x + 3, y + 30);
		touch(level, MotionEvent.ACTION_UP, x + 3, y + 30);
		settle(game, 3);

		assertEquals(4, number(game, "moveString"));
		assertEquals(1, target(game, 0));
	}

	@Test
	public void aSwapThatMatchesNothingSwapsBackAndCostsNoMove() {
		FruitSmash level = levelWithAMove();
		Game game = level.game;
		int[][] before = board(game);
		// Cells 0,0 and 0,1 hold 4 and 5. Traded, row 0 reads 5 4 2 3 and columns 0 and 1 read 5 2
		// 4 and 4 3 5, so nothing matches.
		cell(level, 0, 0);
		cell(level, 0, 1);
		// At 0.2 s the pair must have traded places but not yet gone back; after settle the board
		// must equal the one laid, at no cost in moves.
		idle(0.2);
		assertNotEquals("the fruits trade places first", before[0][0], board(game)[0][0]);
		settle(game, 1);

		assertArrayEquals(before, board(game));
		assertEquals(5, number(game, "moveString"));
		assertEquals(3, game.gameState);
	}

	@Test
	public void aComboIsSelectedCancelledAndAppliedForItsPrice() {
		FruitSmash level = levelWithAMove();
		Game game = level.game;
		tap(level, 220, 656); // the 1000-coin bomb
		CombSprite bomb = field(game, "comboSprite");
		assertEquals(2, bomb.getType());
		idle(0.2);
		// The selected combo's scale must have moved away from 1 within 0.2 s; after the
		// cancelling tap it must be back at exactly 1.
		assertNotEquals("the selected combo pulses", 1, bomb.getScaleX(), 0.001f);
		tap(level, 220, 656);
		assertNull("a second tap cancels it", field(game, "comboSprite"));
		assertEquals(1, bomb.getScaleX(), 0.001f);

		tap(level, 48, 656); // the 200-coin single remove
		FruitSprite hit = null;
		for (FruitSprite fruit : fruits(game)) {
			// The sprite is found before the tap so the test can follow that same object as it
			// turns into its removal tile.
			if (fruit.getRow() == 3 && fruit.getColumn() == 3) {
				hit = fruit;
			}
		}
		cell(level, 3, 3);
		// Cell 3,3 holds a 5 in PLAIN row 3, so its removal tile is 5 + 6 = 11.
		assertEquals("the fruit shows its removal tile", 5 + 6, hit.getType());
		// With no coin value saved, 3800 after the 200-coin combo means the level started at 4000;
		// the cancelled 1000-coin bomb took nothing.
		assertEquals(3800, number(game, "coinString"));
		assertNull(field(game, "comboSprite"));
		settle(game, 3);
		// Moves stay at five, because a combo is paid in coins, not moves.
		assertEquals(5, number(game, "moveString"));
		assertFull(game);
	}

	@Test
	public void aComboCostingMoreThanTheCoinsShowsTheNotice() {
		// Written before the level is built, so it starts at 1999, one coin short of the 2000-coin
		// combo.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putInt("coin", 1999).commit();
		FruitSmash level = levelWithAMove();
		Game game = level.game;
		tap(level, 392, 656); // 2000 coins

		assertTrue(Host.<Sprite>field(game, "notEnoughSprite").isVisible());
		assertNull(field(game, "comboSprite"));
		cell(level, 3, 3);
		// A cell tap while the notice shows leaves gameState at -1 instead of starting a swap.
		assertEquals("the board waits while the notice shows", -1, game.gameState);
		settle(game, 3);
		assertFalse(Host.<Sprite>field(game, "notEnoughSprite").isVisible());
		assertEquals(1999, number(game, "coinString"));
	}

	@Test
	public void pauseButtonAndBackKeyPauseResumeResumesAndBackLeaves() {
		FruitSmash level = levelWithAMove();
		Game game = level.game;
		InterstitialAd interstitial = field(level, "interstitial");
		// The ad stub reports loaded as soon as loadAd runs and clears it in show. So isLoaded
		// tells whether the ad was shown (false) or loaded again (true).
		assertTrue("loaded at the level start", interstitial.isLoaded());

		tap(level, 440, 54);
		idle(0.3);
		assertSame(level.pauseScene, field(game.gameScene, "mChildScene"));
		assertTrue(game.gamePaused);
		assertFalse(MainActivity.backMusic.isPlaying());
		assertFalse("the interstitial was shown", interstitial.isLoaded());

		tap(level, 240, 463);
		idle(0.3);
		assertFalse(game.gameScene.hasChildScene());
		assertFalse(game.gamePaused);
		assertTrue(MainActivity.backMusic.isPlaying());
		assertTrue("loaded again on resume", interstitial.isLoaded());

		// The back key during play opens the pause scene without finishing; only the leave button
		// at 240,353 finishes the activity.
		Host.back(level);
		assertSame(level.pauseScene, field(game.gameScene, "mChildScene"));
		assertFalse(level.isFinishing());
		tap(level, 240, 353);
		idle(0.3);
		assertTrue(level.isFinishing());
	}

	private static boolean hasBanner(FruitSmash level) {
		// A banner is looked for only among the direct children of the activity's content frame.
		ViewGroup content = level.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void noBannerOnThe720HighCamera() {
		FruitSmash level = play(menu(), 1);
		// The default test screen gives a 720-high camera, and no AdView is expected there.
		assertEquals(720, FruitSmash.CAMERA_HEIGHT);
		assertFalse(hasBanner(level));
	}

	@Test
	@Config(qualifiers = "w320dp-h570dp")
	public void aBannerOnThe854HighCamera() {
		FruitSmash level = play(menu(), 1);
		// The taller 320 by 570 dp screen gives the 854-high camera, and only there is a banner
		// expected; gameState 3 shows the level still starts as usual with it.
		assertEquals(854, FruitSmash.CAMERA_HEIGHT);
		assertTrue(hasBanner(level));
		assertEquals(3, level.game.gameState);
	}
}
