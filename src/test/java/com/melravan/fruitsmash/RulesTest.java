/*
 * Checks the game's rules on laid boards: special matches of four, five and a cross, holes,
 * bubbles, mud, glass ice, the shuffle when no move is left, saving stars and reading a level
 * file. Each test opens a level through start (or the menu grid), lays rows with laid, swaps two
 * cells and lets simulated time run. It then inspects the sprites and counts through the Host
 * helpers. Setup seeds the random source and saves toplevel 188. After each test,
 * withinTheTimeLimit checks that the simulated time since start stayed under 14 s.
 */
package com.melravan.fruitsmash;

import static com.melravan.fruitsmash.Host.board;
import static com.melravan.fruitsmash.Host.cell;
import static com.melravan.fruitsmash.Host.clickCell;
import static com.melravan.fruitsmash.Host.field;
import static com.melravan.fruitsmash.Host.fruits;
import static com.melravan.fruitsmash.Host.idle;
import static com.melravan.fruitsmash.Host.lay;
import static com.melravan.fruitsmash.Host.menu;
import static com.melravan.fruitsmash.Host.number;
import static com.melravan.fruitsmash.Host.openGrid;
import static com.melravan.fruitsmash.Host.play;
import static com.melravan.fruitsmash.Host.settle;
import static com.melravan.fruitsmash.Host.target;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.melravan.fruitsmash.util.FruitSprite;
import com.melravan.fruitsmash.util.SingleSprite;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** Level 2 (fruits 2 3 4 5, target four 4s) with no match and no move on it. */
	private static final String[] PLAIN = { "45234523", "23452345", "45234523", "23452345",
			"45234523", "23452345", "45234523", "23452345" };

	/**
	 * Stays 0 in a test that opens no level, and then the time check after it is skipped.
	 */
	private long started;

	@Before
	public void unlockAll() {
		MathUtils.RANDOM.setSeed(7);
		// 188 is the highest level any test here opens.
		data().edit().putInt("toplevel", 188).commit();
	}

	@After
	public void withinTheTimeLimit() {
		long gameTime = SystemClock.uptimeMillis() - started;
		// Under Robolectric, SystemClock follows the simulated clock, so this bounds the game time
		// the test idled through, not how long the test ran.
		assertTrue("game time " + gameTime + " ms", started == 0 || gameTime < 14000);
	}

	private static SharedPreferences data() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static String[] plain(int from, String... rows) {
		String[] board = PLAIN.clone();
		// Overwrites rows from index from onward, so plain(6, a, b) replaces rows 6 and 7 and
		// keeps PLAIN's rows 0 to 5.
		System.arraycopy(rows, 0, board, from, rows.length);
		return board;
	}

	private FruitSmash start(int level) {
		started = SystemClock.uptimeMillis();
		return play(menu(), level);
	}

	/** Lays the rows and checks that they hold no match yet. */
	private static FruitSmash laid(FruitSmash level, String... rows) {
		lay(level.game, rows);
		// Guards each layout: a board that already held a match would let the test pass for the
		// wrong reason.
		assertFalse("no match before the swap", hasMatch(board(level.game)));
		return level;
	}

	private static boolean hasMatch(int[][] b) {
		for (int i = 0; i < b.length; i++) {
			for (int j = 0; j < b[i].length; j++) {
				int t = b[i][j];
				// Only types 1 to 6 count as fruits that can match. Empty cells (0), removal
				// tiles, ice (16) and mud (17) are skipped, and the j + 2 and i + 2 bounds keep
				// the checks inside the board.
				if (t > 0 && t <= 6 && (j + 2 < b[i].length && b[i][j + 1] == t && b[i][j + 2] == t
						|| i + 2 < b.length && b[i + 1][j] == t && b[i + 2][j] == t)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void swap(FruitSmash level, int row, int column, int toRow, int toColumn) {
		cell(level, row, column);
		cell(level, toRow, toColumn);
	}

	/** True once the fruits of a fall have landed, before the game looks for the next match. */
	private static boolean landed(Game game) {
		// Both parts are needed: state 9 alone could be seen while some fruits are still moving.
		return game.gameState == 9
				&& fruits(game).stream().allMatch(f -> f.getFruitState() == FruitSprite.FRUIT_NORMAL);
	}

	private static void fall(Game game) {
		// Waits at most 60 steps of 0.05 s, that is 3 s, before failing.
		for (int i = 0; i < 60 && !landed(game); i++) {
			idle(0.05);
		}
		assertTrue(landed(game));
	}

	private static FruitSprite[][] at(Game game) {
		return field(game, "fruitSprites");
	}

	private static int count(Game game, int type) {
		return (int) fruits(game).stream().filter(fruit -> fruit.getType() == type).count();
	}

	private static int muds(Game game, int row, int column) {
		int n = 0;
		// Mud tiles are looked for among the children of the scene's child at index 1.
		IEntity tiles = game.gameScene.getChildByIndex(1);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			if (tiles.getChildByIndex(i) instanceof FruitSprite) {
				FruitSprite mud = (FruitSprite) tiles.getChildByIndex(i);
				// A negative row counts mud anywhere on the board; otherwise only mud at that row
				// and column is counted.
				n += mud.getType() == 17 && (row < 0 || mud.getRow() == row && mud.getColumn() == column) ? 1 : 0;
			}
		}
		return n;
	}

	private static void assertFull(Game game, int... holes) {
		int[][] types = board(game);
		for (int i = 0; i < game.ROWS; i++) {
			for (int j = 0; j < game.COLUMNS; j++) {
				// Holes are coded as row * 10 + column and must be passed in ascending order for
				// binarySearch; 0, 7, 70, 77 are the four corners of an 8 by 8 board. A cell must
				// be empty exactly when it is listed.
				boolean hole = Arrays.binarySearch(holes, i * 10 + j) >= 0;
				assertEquals("cell " + i + "," + j, hole, types[i][j] == 0);
			}
		}
	}

	@Test
	public void aHorizontalFourGivesTheTargetFruitsOfItsColumnAMultiple() {
		// After swapping 6,2 and 7,2, row 7 reads 3 3 3 3 at columns 0 to 3, a horizontal four.
		FruitSmash level = laid(start(2), plain(6, "25334523", "33532345"));
		Game game = level.game;
		// Column 2 of PLAIN holds the target's 4s at rows 1, 3 and 5. These three, in the column
		// of the swap, must gain a multiple and show their marker, and no other fruit may.
		List<FruitSprite> column = Arrays.asList(at(game)[1][2], at(game)[3][2], at(game)[5][2]);
		swap(level, 6, 2, 7, 2);
		idle(0.3);

		// The four 3s show as removal tiles of type 3 + 6 = 9.
		assertEquals(4, count(game, 3 + 6));
		for (FruitSprite fruit : fruits(game)) {
			boolean marked = column.contains(fruit);
			assertEquals(marked, fruit.getMultiple() > 0);
			assertEquals(marked, fruit.getChildByIndex(0).isVisible());
		}
	}

	@Test
	public void fiveInARowClearsEveryFruitOfItsType() {
		FruitSmash level = laid(start(2), plain(6, "45534523", "55255345"));
		Game game = level.game;
		int[] others = { count(game, 2), count(game, 3), count(game, 4) };
		// The six plain rows hold two 5s each (12), row 6 holds 3 and row 7 holds 5, so 20 in all.
		// The swap makes row 7 read 5 5 5 5 5.
		assertEquals(20, count(game, 5));
		swap(level, 6, 2, 7, 2);
		idle(0.3);

		assertEquals(0, count(game, 5));
		assertEquals("each shows its removal tile", 20, count(game, 5 + 6));
		// Clearing the 5s must leave the counts of 2s, 3s and 4s as they were.
		assertArrayEquals(others, new int[] { count(game, 2), count(game, 3), count(game, 4) });
	}

	@Test
	public void aCrossClearsItsWholeRowAndColumnAndMoreThanTheTargetStillMeetsIt() {
		FruitSmash level = laid(start(2), "25432543", "43254325", "25432543", "43244325", "25434453",
				"43245325", "25432543", "43254325");
		Game game = level.game;
		// Row 4 then holds 4s at columns 3 to 5, and column 3 holds 4s at rows 3 to 5, five 4s in
		// a T.
		swap(level, 4, 2, 4, 3); // a T of the target's 4s
		idle(0.3);

		int left = 0;
		for (FruitSprite fruit : fruits(game)) {
			boolean line = fruit.getRow() == 4 || fruit.getColumn() == 3;
			assertEquals(line, fruit.getType() > 6);
			left += line ? 0 : 1;
		}
		// Row 4 and column 3 share cell 4,3, so the cross covers 8 + 8 - 1 = 15 cells and 64 - 15
		// = 49 fruits must stay untouched.
		assertEquals("the 4s left the board to fly to their target", 64 - 15, left);
		idle(1.2);
		// Five 4s against a target of four must bottom out at 0, with that target's tick shown.
		assertEquals("five 4s land on a target of four", 0, target(game, 0));
		assertTrue(Host.<Sprite[]>field(game, "targetOks")[0].isVisible());
	}

	@Test
	public void aBoardWithNoMoveShowsTheNoticeAndIsShuffled() {
		MainActivity menu = menu();
		// The grid index is zero-based, so cell 9 opens level 10.
		clickCell(openGrid(menu), 9); // level 10: fruits 2 3 4 5, twelve 4s, holes at the top corners
		started = SystemClock.uptimeMillis();
		// The level is built from the intent the menu just sent, so started is set by hand here
		// instead of by start.
		Game game = Robolectric.buildActivity(FruitSmash.class, shadowOf(menu).getNextStartedActivity())
				.setup().get().game;
		lay(game, PLAIN);
		int[][] laid = board(game);
		// After 3.3 s the notice shows over the unchanged board. After 1.7 s more (5 s in all) it
		// is gone and the fruits are rearranged.
		idle(3.3);
		Sprite noMoves = field(game, "noMoveSprite");
		assertTrue(noMoves.isVisible());
		assertArrayEquals(laid, board(game));

		idle(1.7);
		assertFalse(noMoves.isVisible());
		int[][] shuffled = board(game);
		assertFalse(Arrays.deepEquals(laid, shuffled));
		// The sorted lists must match: a shuffle moves fruits but must neither add nor remove any.
		assertEquals(sorted(laid), sorted(shuffled));
		settle(game, 8);
		assertEquals(3, game.gameState);
	}

	private static String sorted(int[][] board) {
		// Flattening and sorting gives one string per board, so two boards compare as multisets
		// and a failure prints readably.
		int[] all = Arrays.stream(board).flatMapToInt(Arrays::stream).sorted().toArray();
		return Arrays.toString(all);
	}

	@Test
	public void levelFourHasNothingInItsCornerHolesAndFillsTheCellsUnderOneDiagonally() {
		FruitSmash level = start(4);
		Game game = level.game;
		Sprite[][] backs = field(game, "backBlocks");
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				assertEquals("a back tile where there is no hole", !hole(i, j), backs[i][j].isVisible());
			}
		}
		for (FruitSprite fruit : fruits(game)) {
			assertTrue("one of the level's fruits", Arrays.asList(1, 2, 5, 6).contains(fruit.getType()));
		}
		// Corners 0,0, 0,7, 7,0 and 7,7 must stay empty, and every other cell must hold one of the
		// level's fruits 1, 2, 5 and 6.
		assertFull(game, 0, 7, 70, 77);
		laid(level, "06125610", "22561256", "26125612", "12561256", "56125612", "12561256", "56125612",
				"02561250");
		FruitSprite top = at(game)[0][1];
		FruitSprite beside = at(game)[2][1];
		// This puts a 2 at 3,0 under the 2s at 1,0 and 2,0, so rows 1 to 3 of column 0 clear. With
		// the hole at 0,0 above them, nothing can fall straight down into those cells.
		swap(level, 3, 1, 3, 0);
		for (int t = 0; t < 40 && !landed(game); t++) {
			idle(0.05);
			for (FruitSprite fruit : fruits(game)) {
				// Adding 28 (about half of a 58-unit cell) rounds a fruit's position to the
				// nearest cell. floorDiv keeps a point above or left of the board at -1 instead of
				// 0, for example -20 + 28 - 58 = -50 gives -1.
				int r = Math.floorDiv((int) fruit.getY() + 28 - game.offsetY, 58);
				int c = Math.floorDiv((int) fruit.getX() + 28 - game.offsetX, 58);
				assertFalse("a fruit over a hole", hole(r, c));
			}
		}
		fall(game);

		// The fruit from 2,1 must slide down-left into 3,0, and the one from 0,1 must slide into
		// 2,0.
		assertSame(beside, at(game)[3][0]);
		assertSame(top, at(game)[2][0]);
		assertFull(game, 0, 7, 70, 77);
	}

	private static boolean hole(int row, int column) {
		// These are level 4's holes: the four corners of its 8 by 8 board.
		return (row == 0 || row == 7) && (column == 0 || column == 7);
	}

	@Test
	public void aMatchPopsABubbleButLeavesItsFruitAndACoveredFruitDoesNotFall() {
		FruitSmash level = laid(start(15), "3412341", "1234143", "3412321", "1234123", "3412311", "1231123",
				"3412341");
		Game game = level.game;
		SingleSprite[][] bubbles = field(game, "bubbleSprites");
		SingleSprite popped = bubbles[3][5];
		SingleSprite kept = bubbles[4][4];
		FruitSprite freed = at(game)[3][5];
		FruitSprite covered = at(game)[4][4];
		float y = covered.getY();
		// Row 5 then reads 1 1 1 at columns 3 to 5, below the bubble at 4,4. Column 5 reads 2 2 2
		// at rows 2 to 4, through the bubble at 3,5.
		swap(level, 4, 5, 5, 5); // three 2s down through the bubble at 3,5 and three 1s under the one at 4,4
		idle(0.3);

		assertNull(bubbles[3][5]);
		assertFalse(popped.hasParent());
		// The match only pops the bubble at 3,5; its fruit, a 2, keeps its cell.
		assertSame(freed, at(game)[3][5]);
		assertEquals(2, freed.getType());
		// The 1 at 5,4 cleared, yet the covered fruit at 4,4 must not drop into it; after the fall
		// that cell is filled and the covered fruit's y is unchanged.
		assertNull("the cell under the covered fruit is empty", at(game)[5][4]);
		fall(game);

		assertSame(kept, bubbles[4][4]);
		assertSame(game.gameScene.getChildByIndex(2), kept.getParent());
		assertSame(covered, at(game)[4][4]);
		assertEquals(y, covered.getY(), 0.01f);
		assertFull(game);
	}

	@Test
	public void aMatchOverMudRemovesItAndCountsTheMudTargetWhenItLands() {
		FruitSmash level = laid(start(8), "56125612", "12561256", "56125612", "61516256", "56125612",
				"12561256", "56125612", "12561256");
		Game game = level.game;
		// The board starts with four mud tiles, and the second target, type 17, is the mud target.
		assertEquals(4, muds(game, -1, -1));
		assertEquals(17, Host.<FruitSprite[]>field(game, "targetFruits")[1].getType());
		// Row 3 then reads 1 1 1 at columns 1 to 3, a match over the mud at 3,3.
		swap(level, 2, 2, 3, 2);
		idle(0.3);

		assertEquals(0, muds(game, 3, 3));
		assertEquals(3, muds(game, -1, -1));
		assertEquals("the mud is still flying", 4, target(game, 1));
		// The mud target drops from 4 to 3 only when the mud lands, so the test waits up to 20
		// steps of 0.05 s (1 s).
		for (int i = 0; i < 20 && target(game, 1) == 4; i++) {
			idle(0.05);
		}
		assertEquals(3, target(game, 1));
		assertEquals(3, muds(game, -1, -1));
		assertEquals(10, target(game, 0));
	}

	@Test
	public void aMatchBesideGlassIceBreaksItAndTheCellIsRefilled() {
		FruitSmash level = laid(start(22), "56145614", "14561456", "56145014", "14501456", "56141614",
				"14516456", "56145614", "14561456");
		Game game = level.game;
		FruitSprite ice = at(game)[3][3];
		FruitSprite far = at(game)[2][5];
		assertEquals(16, ice.getType());
		assertEquals(16, far.getType());
		// Row 4 then reads 1 1 1 at columns 2 to 4, right under the ice at 3,3. The ice at 2,5 is
		// two rows from the match and must stay.
		swap(level, 5, 3, 4, 3);
		idle(0.3);

		assertFalse(ice.hasParent());
		assertNull(at(game)[3][3]);
		fall(game);
		assertSame(far, at(game)[2][5]);
		assertEquals(1, count(game, 16));
		int type = at(game)[3][3].getType();
		// The cell the ice left is refilled with one of the level's fruits 1, 4, 5 and 6.
		assertTrue("a fruit in the ice's cell: " + type, Arrays.asList(1, 4, 5, 6).contains(type));
		assertFull(game);
	}

	@Test
	public void winningAnOldLevelSavesItsStarsButNotTheTopLevel() {
		data().edit().putInt("toplevel", 5).commit();
		String[] rows = Host.plain();
		rows[6] = "12141234";
		rows[7] = "11243412";
		FruitSmash level = laid(start(1), rows);
		Game game = level.game;
		// Row 7 then starts 1 1 1.
		swap(level, 6, 2, 7, 2);
		// Waits at most 100 steps of 0.1 s (10 s) for a child scene, within the 14 s checked after
		// the test.
		for (int i = 0; i < 100 && !game.gameScene.hasChildScene(); i++) {
			idle(0.1);
		}

		assertSame(level.winScene, field(game.gameScene, "mChildScene"));
		assertEquals(0, number(game, "moveString"));
		assertEquals(0, target(game, 0));
		assertTrue("three stars for any win of three targets", level.star3Sprite.isVisible());
		assertEquals(3, data().getInt("starnum1", 0));
		// Level 1 is below the saved top level 5, so the win writes starnum1 but must leave
		// toplevel at 5.
		assertEquals(5, data().getInt("toplevel", 0));
	}

	@Test
	public void theLevelFileGivesTheBoardMovesAndTargets() {
		Game game = start(188).game;
		assertEquals(6, game.ROWS);
		assertEquals(6, game.COLUMNS);
		assertEquals(188, number(game, "levelString"));
		assertEquals(37, number(game, "moveString"));
		int[] types = { 2, 6, 5, 17 };
		// The four targets are fruits 2, 6 and 5 and mud (17), in the order they show.
		int[] counts = { 18, 18, 17, 16 };
		FruitSprite[] targets = field(game, "targetFruits");
		for (int i = 0; i < 4; i++) {
			assertTrue(targets[i].isVisible());
			assertEquals(types[i], targets[i].getType());
			assertEquals(counts[i], target(game, i));
		}
		// The board holds 16 mud tiles, as many as the mud target asks for.
		assertEquals(16, muds(game, -1, -1));
		assertFull(game);
	}
}
