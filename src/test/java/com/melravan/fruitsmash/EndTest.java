/*
 * Robolectric tests of how a level ends. Winning level 1 shows the win panel, saves progress and
 * moves on to level 2. Next after level 188 wraps to level 1. Running out of moves shows the lose
 * panel, saves coins, and Replay restarts the level. Each test drives the real activities through
 * Host's touches and game time, and reads the game's private fields by reflection.
 */
package com.melravan.fruitsmash;

import static com.melravan.fruitsmash.Host.cell;
import static com.melravan.fruitsmash.Host.field;
import static com.melravan.fruitsmash.Host.idle;
import static com.melravan.fruitsmash.Host.lay;
import static com.melravan.fruitsmash.Host.menu;
import static com.melravan.fruitsmash.Host.number;
import static com.melravan.fruitsmash.Host.play;
import static com.melravan.fruitsmash.Host.plain;
import static com.melravan.fruitsmash.Host.settle;
import static com.melravan.fruitsmash.Host.tap;
import static com.melravan.fruitsmash.Host.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.andengine.util.math.MathUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndTest {
	@Before
	public void seed() {
		// Seeding the engine's shared random source keeps any draws from it the same on every run.
		MathUtils.RANDOM.setSeed(7);
	}

	private static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Plays level 1 (three 1s, two moves) to the win panel, until its buttons show. */
	private static FruitSmash winLevelOne() {
		FruitSmash level = play(menu(), 1);
		String[] rows = plain();
		// Swapping cell (6,2) with (7,2) turns the bottom row into 11123412, which lines up the
		// three 1s the level asks for.
		rows[6] = "12141234";
		rows[7] = "11423412";
		lay(level.game, rows);
		cell(level, 6, 2);
		cell(level, 7, 2);
		// The win panel's buttons appear once its sequence ends; 100 steps of 0.1 s cap the wait
		// at 10 s.
		for (int i = 0; i < 100 && !level.menuButton.isVisible(); i++) {
			idle(0.1);
		}
		return level;
	}

	@Test
	public void meetingTheTargetsGivesBonusMovesThenTheWinPanelSavesAndNextGoesOn() {
		FruitSmash level = winLevelOne();
		Game game = level.game;

		assertSame(level.winScene, field(game.gameScene, "mChildScene"));
		// Leftover moves are used up as bonuses, so the move counter ends at 0.
		assertEquals(0, number(game, "moveString"));
		int coins = number(game, "coinString");
		assertEquals(coins, level.coinString.getNumber());
		assertTrue(level.star1Sprite.isVisible() && level.star2Sprite.isVisible() && level.star3Sprite.isVisible());
		assertTrue(level.resetButton.isVisible());
		// Winning level 1 unlocks level 2 and saves three stars under starnum1, together with the
		// coin balance.
		assertEquals(2, data().getInt("toplevel", 1));
		assertEquals(3, data().getInt("starnum1", 0));
		assertEquals(coins, data().getInt("coin", 0));

		// (360, 578) is the win panel's Next button; 0.3 s lets the next level load.
		tap(level, 360, 578);
		idle(0.3);
		assertEquals(2, level.currLevel);
		assertFalse(game.gameScene.hasChildScene());
		assertEquals(5, number(game, "moveString"));
		assertEquals(4, target(game, 0));
	}

	@Test
	public void nextAfterTheLastLevelGoesToTheFirst() {
		FruitSmash level = winLevelOne();
		// 188 is the last level, matching the grid's count.
		level.currLevel = 188;
		tap(level, 360, 578);
		idle(0.3);

		assertEquals(1, level.currLevel);
		// Level 1 starts again with its two moves.
		assertEquals(2, number(level.game, "moveString"));
	}

	@Test
	public void runningOutOfMovesShowsTheLosePanelSavesCoinsAndReplayRestarts() {
		FruitSmash level = play(menu(), 1);
		Game game = level.game;
		tap(level, 48, 656); // the 200-coin single remove
		// The tap on cell (0,0) spends the bought remove there, and settle waits until the board
		// takes touches again.
		cell(level, 0, 0);
		settle(game, 3);
		// Two swaps that line up three 2s, never the level's 1s.
		String[] rows = { "23412341", "41234123", "23412341", "41234123", "23412341", "41234123",
				"23212341", "22134123" };
		// Each pass lays the board again and swaps (6,2) with (7,2), using one of the two moves.
		// Row 7 becomes 22234123 and row 6 becomes 23112341, so the level's 1s are never matched.
		for (int move = 0; move < 2; move++) {
			lay(game, rows);
			cell(level, 6, 2);
			cell(level, 7, 2);
			settle(game, 4);
		}

		assertSame(level.loseScene, field(game.gameScene, "mChildScene"));
		// The target of three 1s is untouched.
		assertEquals(3, target(game, 0));
		// The lose panel's coin count and the saved balance agree after the 200-coin purchase.
		assertEquals(3800, level.loseCoinString.getNumber());
		assertEquals(3800, data().getInt("coin", 0));
		assertEquals(1, data().getInt("toplevel", 1));

		// (170, 578) is the lose panel's Replay button.
		tap(level, 170, 578);
		idle(0.3);
		assertFalse(game.gameScene.hasChildScene());
		assertEquals(1, level.currLevel);
		assertEquals(2, number(game, "moveString"));
		assertEquals(3, target(game, 0));
	}
}
