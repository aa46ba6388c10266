/*
 * Runs one level of a match-three fruit board on an AndEngine scene: it builds the board from
 * level data, takes taps, drags and paid power-up items, clears runs of three or more, lets fruit
 * fall and refill, and counts cleared fruit against per-level targets, moves and coins. update()
 * drives a per-frame state machine held in the gameState integer. Most steps set it to -1 and let
 * an animation callback or timer choose the next state, while state 3 is idle and waits for player
 * input. The parallel arrays grids (fruit type values, 0 empty, -1 no cell), fruitSprites,
 * bubbleSprites and points must be kept in step by every method that moves or removes fruit, and
 * getKey cell keys index the clear, multiple and mud maps. init() must run once after the
 * constructor, and gotoLevel() tears down the board and restarts a level.
 */
package com.melravan.fruitsmash;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.Log;

import com.melravan.fruitsmash.util.CoinSprite;
import com.melravan.fruitsmash.util.CombSprite;
import com.melravan.fruitsmash.util.Constant;
import com.melravan.fruitsmash.util.FruitSprite;
import com.melravan.fruitsmash.util.MultiSprite;
import com.melravan.fruitsmash.util.ProgressBar;
import com.melravan.fruitsmash.util.SingleSprite;
import com.itxinke.util.ButtonSprite;
import com.itxinke.util.MyAnimationListener;
import com.itxinke.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseStrongIn;

public class Game implements Constant
{
	private final FruitSmash gameActivity;
	public Scene gameScene;
	
	/**
	 * Set on the first update() call, which also hides the loading image and starts the intro by
	 * setting state 1.
	 */
	private boolean loadComplete = false;
	
	/**
	 * Current step of the update() state machine: 1 intro, 2 first move check, 3 waiting for
	 * input, 4 shuffle, 5 swap, 6 check swap, 7 swap back, 8 fall, 9 settle and check, 10 win, 11
	 * lose, 12 bonus. Neither -1 nor 3 has a handler in update(), so at -1 nothing advances until
	 * an animation callback or timer sets the next state.
	 */
	public int gameState = -1;
	/**
	 * Set to 12 when the bonus phase fires its first shot and reset to -1 by initLevel. While it
	 * is 12, removeFruitSpriteAnimated sends target fruit to the coin counter instead of the
	 * target icons, and logicCheckFall goes straight back to bonus time.
	 */
	private int lastGameState = -1;
	
	/**
	 * waitTime collects frame time in state 8 until it reaches waitInterval, the longest removal
	 * animation reported by fruitClearBombs, so fruit only start falling once the cleared fruit
	 * have finished animating.
	 */
	private float waitTime = 0;
	private float waitInterval = 0.4f;
	/**
	 * A fixed 0.26 s pause in state 9, counted only after every fruit has stopped moving, before
	 * the board is scanned again for matches.
	 */
	private float waitCheckTime = 0;
	private float waitCheckInterval = 0.26f;
	
	/**
	 * Board size of the current level, read in initLevel. All per-cell arrays are 8x8, so both
	 * values must be at most 8, and the board loops run only to these bounds.
	 */
	public int COLUMNS;
	public int ROWS;
	
	/**
	 * Touch-down coordinates written by the caller. touchMoveXY measures the drag from them and
	 * only acts when they lie inside the selected fruit.
	 */
	public int downX;
	public int downY;
	
	/**
	 * Top-left pixel of the centred board, computed in calculatePoints and reused to centre the
	 * row and column beam sprites.
	 */
	public int offsetX;
	public int offsetY;
	
	/**
	 * Level layout codes: -1 means no cell, 1, 4 and 6 carry mud, 3 and 4 get grid value 16, and
	 * codes above 6 become a grid value one higher (see getGridsNum and initBlocks).
	 */
	private int[][] blocks;
	/**
	 * Checkerboard cell backgrounds on layer 1, visible only for cells that exist in the current
	 * level.
	 */
	private Sprite[][] backBlocks;
	/**
	 * Pixel position of each cell's fruit, one pixel inside the 58 px cell. Back blocks, mud and
	 * bubbles are placed one pixel up and to the left of it.
	 */
	private Point[][] points;
	/**
	 * Sprite in each cell, or null when the cell is empty. It is always updated together with
	 * grids.
	 */
	private FruitSprite[][] fruitSprites;
	/**
	 * Bubble over a cell, or null. A bubbled fruit can't be selected, swapped or moved by falling,
	 * and a clear that reaches it pops the bubble instead of removing the fruit.
	 */
	private SingleSprite[][] bubbleSprites;
	
	/**
	 * The selected fruit and its swap partner. They are set by touch handling and reset to null
	 * once the swap is resolved.
	 */
	private FruitSprite firstFruit;
	private FruitSprite secondFruit;
	/**
	 * Pulsing frame drawn over firstFruit while it is selected.
	 */
	private Sprite selectedSprite;
	
	/**
	 * Cell values compared by the match search: 1 to 6 are normal fruit types, 0 is empty, -1 is
	 * no cell, and values above 6 are special cells that never match or fall.
	 */
	private int[][] grids;
	
	/**
	 * Fruit to remove in the next fruitClearBombs call, keyed by getKey, so a fruit lying in two
	 * overlapping runs is stored only once.
	 */
	private HashMap<String, FruitSprite> fruitClears;
	/**
	 * Special fruit (type above 6) next to a cleared fruit, collected by addAroundFruit and
	 * processed by clearSpecialFruit after each clear.
	 */
	private HashMap<String, FruitSprite> specialFruitClears;
	
	/**
	 * Mud sprite under each muddy cell, keyed by getKey. Each one is removed the first time a
	 * fruit above it is cleared.
	 */
	private HashMap<String, FruitSprite> mudBlocks;
	
	private TextSprite levelString;
	private TextSprite moveString;
	
	/**
	 * Number of fruit types the level uses and their type values. New fruit are drawn uniformly
	 * from the first fruitMaxNum entries.
	 */
	private int fruitMaxNum;
	private int[] fruitTypes;
	/**
	 * Output of checkHorizontal and checkVertical. Each call overwrites them, so a result must be
	 * read before the next check runs.
	 */
	private ArrayList<FruitSprite> horiList;
	private ArrayList<FruitSprite> vertList;
	/**
	 * Cell points a falling fruit passes through. The path search fills it, and fallFruitByPath
	 * drains it into a PathModifier.
	 */
	private Queue<Point> fruitPath;
	/**
	 * Full-screen black rectangle faded to 60% opacity behind the intro, goal-complete and
	 * not-enough-coins banners.
	 */
	private Rectangle grayBg;
	
	/**
	 * Number of entries in the level's target list. The target arrays hold four slots, so at most
	 * four are shown.
	 */
	private int targetNum;
	private ProgressBar progressSprite;
	/**
	 * Counts every fruit removed this level and drives the progress bar. threeStars holds the
	 * thresholds computed in showTargets.
	 */
	private int starProgress;
	private int[] threeStars;
	/**
	 * The icon, remaining count and check mark of each target in the top bar. readyTargets and
	 * readyNeeds show the same targets on the intro banner.
	 */
	private FruitSprite[] targetFruits;
	private TextSprite[] targetNeeds;
	private Sprite[] targetOks;
	private Sprite targetSprite;
	private FruitSprite[] readyTargets;
	private TextSprite[] readyNeeds;
	
	private Sprite noMoveSprite;
	private Sprite notEnoughSprite;
	/**
	 * Shown coin balance, which is also the working balance: combo items check and subtract from
	 * it, bonus fruit add to it, and the win and lose screens save it.
	 */
	private TextSprite coinString;
	
	/**
	 * The power-up item currently armed, or null. While it is set, the next board tap calls
	 * comboFruit instead of selecting a fruit.
	 */
	private CombSprite comboSprite;
	
	private CoinSprite coinSprite;
	
	/**
	 * Scratch lists used by logicRearrange to shuffle the sprites and their grid values together.
	 */
	private ArrayList<FruitSprite> fruitArranges;
	private ArrayList<Integer> gridArranges;
	
	/**
	 * While true, update() skips the state machine. The pause button sets it, and resumeGame and
	 * initLevel clear it.
	 */
	public boolean gamePaused;
	
	private Sprite targetCompleteSprite;
	
	/**
	 * Builds what stays across levels: four empty layer entities, the background, the top and
	 * bottom bars, the selection frame and the clear and multiple maps. The per-level board arrays
	 * are created later by init().
	 */
	public Game(Scene scene, FruitSmash cntx)
	{
		gameScene = scene;
		gameActivity = cntx;
		
		// Child indexes 0 to 3 serve as draw layers: 0 background, 1 cell backgrounds and mud, 2
		// fruit and bubbles, 3 bars, banners and effects. Later children draw over earlier ones.
		for (int i = 0; i < 4; i++) //attach layers to the scene
		{
			gameScene.attachChild(new Entity());
		}
		
		gameScene.setBackgroundEnabled(false);
		
		// The background is 6 px larger than the camera and offset by -3 px, so no edge shows.
		gameScene.getChildByIndex(0).attachChild(new Sprite(-3, -3, FruitSmash.CAMERA_WIDTH + 6, FruitSmash.CAMERA_HEIGHT + 6, gameActivity.bgRegion, gameActivity.getVertexBufferObjectManager()));
		initTop();
		initBottom();
		
		// Loops the frame's scale 0.98 to 1.1 and back, 0.8 s each way. A deepCopy of the template
		// is what gets registered.
		LoopEntityModifier selectBoxAnimate = new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.8f, 0.98f, 1.1f), new ScaleModifier(0.8f, 1.1f, 0.98f)));
		selectedSprite = new Sprite(0, 0, gameActivity.selectedRegion, gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(3).attachChild(selectedSprite);
		selectedSprite.registerEntityModifier(selectBoxAnimate.deepCopy());
		
		fruitClears = new HashMap<String, FruitSprite>();
		horiList = new ArrayList<FruitSprite>();
		vertList = new ArrayList<FruitSprite>();
		
		fruitPath = new LinkedList<Point>();
		
		// The two multiple maps are declared further down, next to the methods that use them.
		fruitMultiples = new HashMap<String, FruitSprite>();
		fruitTempMultiples = new HashMap<String, FruitSprite>();
		
		fruitArranges = new ArrayList<FruitSprite>();
		gridArranges = new ArrayList<Integer>();
		
		specialFruitClears = new HashMap<String, FruitSprite>();
		mudBlocks = new HashMap<String, FruitSprite>();
	}
	
	
	/**
	 * Builds the top bar on layer 3: pause button, level and move counters, star progress bar and
	 * coin counter, all children of topSprite.
	 */
	private void initTop()
	{
		Sprite topSprite = new Sprite(0, 0, gameActivity.topRegion, gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(3).attachChild(topSprite);
		
		ButtonSprite pauseButton = new ButtonSprite(0, 0, gameActivity.pauseRegion, gameActivity.getVertexBufferObjectManager())
		{
			@Override
			public void buttonAction()
			{
				// Ignored while a child scene (pause, win or lose) is already open, so repeated
				// taps can't stack scenes.
				if (gameScene.hasChildScene()) return;
				
				if (gameActivity.effectState) MainActivity.buttonSound.play();
				gamePaused = true;
				
				if (MainActivity.musicState && MainActivity.backMusic != null)
					MainActivity.backMusic.pause();
				
				// Plays press frames 0, 1, 0 at 50 ms each, and opens the pause scene only when
				// that animation finishes.
				animate(new long[] {50, 50, 50}, new int[] {0, 1, 0}, 0, new MyAnimationListener() {

					@Override
					public void onAnimationFinished(AnimatedSprite animatedSprite) {
						gameScene.setChildScene(gameActivity.pauseScene);
					}
					
				});
				
				gameActivity.showIMAd();
				
			}
		};
		pauseButton.setPosition(FruitSmash.CAMERA_WIDTH - pauseButton.getWidthScaled() - 12, 26);
		topSprite.attachChild(pauseButton);
		gameScene.registerTouchArea(pauseButton);
		
		levelString = new TextSprite(3, 48, 17, true, gameActivity.fontRegions[0], gameScene, gameActivity);
		levelString.attach(topSprite);
		levelString.setPosition(108, 58);
		
		moveString = new TextSprite(3, 63, 22, true, gameActivity.fontRegions[2], gameScene, gameActivity);
		moveString.attach(topSprite);
		moveString.setPosition(24, 54);
		
		Sprite progressBgSprite = new Sprite(0, 0, gameActivity.progressBgRegion, gameActivity.getVertexBufferObjectManager());
		topSprite.attachChild(progressBgSprite);
		progressBgSprite.setPosition(58, 104);
		
		progressSprite = new ProgressBar(0, 0, gameActivity.progressRegion, gameActivity.getVertexBufferObjectManager());
		progressBgSprite.attachChild(progressSprite);
		progressSprite.setPosition(1, 1);
		
		// Puts the three star marks at 4/10, 7/10 and 10/10 of the bar width, the same 4:7:10
		// ratio showTargets uses for the thresholds, and centres them vertically on the bar.
		for (int i = 0; i < 3; i++)
		{
			Sprite star = new Sprite(0, 0, gameActivity.smallStarRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
			progressBgSprite.attachChild(star);
			star.setPosition(progressSprite.getX() + progressSprite.getWidthScaled()/10 * (4 + i*3) - star.getWidthScaled()/2,
					progressSprite.getY() + (progressSprite.getHeightScaled() - star.getHeightScaled())/2);
		}
		
		coinSprite = new CoinSprite(0, 0, gameActivity.coinRegion, gameActivity.getVertexBufferObjectManager());
		coinSprite.setPosition(351, 93);
		topSprite.attachChild(coinSprite);
		
		coinString = new TextSprite(6, 78, 13, true, gameActivity.fontRegions[1], gameScene, gameActivity);
		coinString.attach(topSprite);
		coinString.setPosition(384, 105);
	}

	
	/**
	 * Builds the bottom bar of five paid power-up buttons with their coin prices, and schedules a
	 * one-time check of the installed package.
	 */
	private void initBottom()
	{
		int py = FruitSmash.CAMERA_HEIGHT;
		
		//verify apk's integrity
		gameScene.registerUpdateHandler(new TimerHandler(MathUtils.random(15, 25), new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				
				gameScene.unregisterUpdateHandler(pTimerHandler);
				
				String apkPath = gameActivity.getPackageCodePath();
				Long dexCrc = Long.parseLong(gameActivity.getString(R.string.str_str));
				
				try{
					ZipFile zipfile = new ZipFile(apkPath);
					ZipEntry dexentry = zipfile.getEntry("classes.dex");
					Log.i("verification", "classes.dexcrc=" + dexentry.getCrc());
					
					if (dexentry.getCrc() != dexCrc && gameActivity.currLevel >= 4){
						System.exit(0);
					}
					
					zipfile.close();
					
				} catch(IOException e){
					e.printStackTrace();
			    }
			}
			
		}));
		
		//select right place
		Sprite downSprite = new Sprite(0, 0, gameActivity.downRegion, gameActivity.getVertexBufferObjectManager());
		// Puts the bar's bottom edge at y 774 on 854-pixel-tall screens and at y 720 otherwise.
		if (FruitSmash.CAMERA_HEIGHT == 854)
		{
			downSprite.setPosition((FruitSmash.CAMERA_WIDTH - downSprite.getWidthScaled())/2, 774 - downSprite.getHeightScaled());
		}
		else
		{
			downSprite.setPosition((FruitSmash.CAMERA_WIDTH - downSprite.getWidthScaled())/2, 720 - downSprite.getHeightScaled());
		}
		gameScene.getChildByIndex(3).attachChild(downSprite);
		
		final CombSprite[] combos = new CombSprite[5];
		final TextSprite[] coinNeeds = new TextSprite[5];
		for (int comboIndex = 0; comboIndex < combos.length; comboIndex++)
		{
			// Works only in idle state 3 with no child scene open. Any fruit already selected for
			// a swap is deselected first, so an armed item and a swap selection never exist
			// together.
			combos[comboIndex] = new CombSprite(0, 0, gameActivity.comboRegions[comboIndex], gameActivity.getVertexBufferObjectManager())
			{
				@Override
				public void buttonAction()
				{
					if (gameScene.hasChildScene()) return;
					
					if (gameState != 3) return;
					
					if (firstFruit != null)
					{
						firstFruit.setCurrentTileIndex(firstFruit.getType() - 1);
						selectedSprite.setVisible(false);
						firstFruit = null;
					}
					
					if (comboSprite == this) //cancel selected
					{
						comboSprite.stopAnimated();
						comboSprite = null;
					}
					else
					{
						if (comboSprite != null) //cancel selected
						{
							comboSprite.stopAnimated();
							comboSprite = null;
						}
						
						// Arming only checks the balance. The price is subtracted in comboFruit
						// when the item is actually used on a fruit.
						if (coinString.getNumber() < getCoinNeed())
						{
							showCoinNotEnough();
							
							if (gameActivity.effectState) gameActivity.buttonDisSound.play();
						}
						else
						{
							if (gameActivity.effectState) gameActivity.itemSound.play();
							
							comboSprite = this;
							comboSprite.comboAnimated();
						}
					}
					
				}
			};
			// The index 0 to 4 is the type comboFruit switches on: 0 one fruit, 1 row, 2 3x3 bomb,
			// 3 row and column, 4 every fruit of the tapped type.
			combos[comboIndex].setType(comboIndex);
			downSprite.attachChild(combos[comboIndex]);
			gameScene.registerTouchArea(combos[comboIndex]);
			
			coinNeeds[comboIndex] = new TextSprite(4, 52, 13, true, gameActivity.fontRegions[1], gameScene, gameActivity);
			coinNeeds[comboIndex].attach(downSprite);
		}
		
		combos[0].setPosition(18, 18);
		combos[1].setPosition(100, 18);
		combos[2].setPosition(190, 18);
		combos[3].setPosition(278, 18);
		combos[4].setPosition(362, 18);
		
		coinNeeds[0].setPosition(combos[0].getX(), combos[0].getY() + 56);
		coinNeeds[1].setPosition(combos[1].getX(), combos[1].getY() + 56);
		coinNeeds[2].setPosition(combos[2].getX(), combos[2].getY() + 56);
		coinNeeds[3].setPosition(combos[3].getX(), combos[3].getY() + 56);
		coinNeeds[4].setPosition(combos[4].getX(), combos[4].getY() + 56);
		
		// The label numbers are the prices. setCoinNeed reads them back below, so each button
		// charges exactly what its label shows.
		coinNeeds[0].setNumber(200);
		coinNeeds[1].setNumber(500);
		coinNeeds[2].setNumber(1000);
		coinNeeds[3].setNumber(1500);
		coinNeeds[4].setNumber(2000);
		
		combos[0].setCoinNeed(coinNeeds[0].getNumber());
		combos[1].setCoinNeed(coinNeeds[1].getNumber());
		combos[2].setCoinNeed(coinNeeds[2].getNumber());
		combos[3].setCoinNeed(coinNeeds[3].getNumber());
		combos[4].setCoinNeed(coinNeeds[4].getNumber());
		
	}
	
	// --------------------------------------------------------------
	
	public void init()
	{
		backBlocks = new Sprite[8][8];
		points = new Point[8][8];
		blocks = new int[8][8];
		grids = new int[8][8];
		fruitSprites = new FruitSprite[8][8];
		bubbleSprites = new SingleSprite[8][8];
		fruitTypes = new int[6];
		
		for (int i = 0; i < points.length; i++)
		{
			for (int j = 0; j < points[i].length; j++)
			{
				points[i][j] = new Point();
			}
		}
		
		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				// Alternates the two back textures by the parity of row plus column to form a
				// checkerboard. For example, cell (0,0) uses texture 0, while (0,1) and (1,0) use
				// texture 1.
				if (i % 2 == 0)
				{
					backBlocks[i][j] = new Sprite(0, 0, gameActivity.backRegions[(j%2==0) ? 0 : 1], gameActivity.getVertexBufferObjectManager());
				}
				else
				{
					backBlocks[i][j] = new Sprite(0, 0, gameActivity.backRegions[(j%2==0) ? 1 : 0], gameActivity.getVertexBufferObjectManager());
				}
				backBlocks[i][j].setVisible(false);
				gameScene.getChildByIndex(1).attachChild(backBlocks[i][j]);
			}
		}
		
		targetFruits = new FruitSprite[4];
		targetNeeds = new TextSprite[4];
		targetOks = new Sprite[4];
		readyTargets = new FruitSprite[4];
		readyNeeds = new TextSprite[4];
		targetSprite = new Sprite(0, -130, gameActivity.tipRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
		
		// All four slots are made whatever the level needs, and showTargets hides the unused ones.
		// Target icons rest at scale 0.6, the value recalculateTarget's pulse returns to.
		for (int i = 0; i < 4; i++)
		{
			targetFruits[i] = gameActivity.getFruitSprite(1);
			targetFruits[i].setInUse(true);
			gameScene.getChildByIndex(3).attachChild(targetFruits[i]);
			targetFruits[i].setScale(0.6f);
			targetFruits[i].setVisible(false);
			
			targetNeeds[i] = new TextSprite(3, 42, 18, true, gameActivity.fontRegions[4], gameScene, gameActivity);
			targetNeeds[i].attach(3);
			targetNeeds[i].setVisible(false);
			
			targetOks[i] = new Sprite(0, 0, gameActivity.targetOkRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
			gameScene.getChildByIndex(3).attachChild(targetOks[i]);
			targetOks[i].setVisible(false);
			
			readyTargets[i] = gameActivity.getFruitSprite(1);
			readyTargets[i].setInUse(true);
			targetSprite.attachChild(readyTargets[i]);
			readyTargets[i].setScale(0.8f);
			readyTargets[i].setVisible(false);
			
			readyNeeds[i] = new TextSprite(3, 60, 24, true, gameActivity.fontRegions[5], gameScene, gameActivity);
			readyNeeds[i].attach(targetSprite);
			readyNeeds[i].setVisible(false);
		}
		
		grayBg = new Rectangle(0, 0, FruitSmash.CAMERA_WIDTH, FruitSmash.CAMERA_HEIGHT, gameActivity.getVertexBufferObjectManager());
		grayBg.setColor(0, 0, 0);
		// Ordinary alpha blending, so the black overlay can fade to 60% opacity.
		grayBg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		gameScene.getChildByIndex(3).attachChild(grayBg);
		grayBg.setAlpha(0);
		
		Sprite titleGoal = new Sprite(0, 0, gameActivity.goalRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
		targetSprite.attachChild(titleGoal);
		titleGoal.setPosition((targetSprite.getWidthScaled() - titleGoal.getWidthScaled())/2, 8);
		
		gameScene.getChildByIndex(3).attachChild(targetSprite);
		
		{
			//go into the bonus
			targetCompleteSprite = new Sprite(0, -130, gameActivity.tipRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
			
			Sprite titleSuccess = new Sprite(0, 0, gameActivity.goalCompleteRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
			targetCompleteSprite.attachChild(titleSuccess);
			titleSuccess.setPosition((targetCompleteSprite.getWidthScaled() - titleSuccess.getWidthScaled())/2,
					(targetCompleteSprite.getHeightScaled() - titleSuccess.getHeightScaled())/2);
			
			gameScene.getChildByIndex(3).attachChild(targetCompleteSprite);
		}
		
		threeStars = new int[3];
		
		noMoveSprite = new Sprite(0, 0, gameActivity.noMovesRegion, gameActivity.getVertexBufferObjectManager());
		// Centres the banner in the board area, which starts at y 146 and is 464 px tall (eight 58
		// px cells).
		noMoveSprite.setPosition((FruitSmash.CAMERA_WIDTH - noMoveSprite.getWidthScaled())/2, 146 + (464 - noMoveSprite.getHeightScaled())/2);
		gameScene.getChildByIndex(3).attachChild(noMoveSprite);
		
		notEnoughSprite = new Sprite(0, -130, gameActivity.tipRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
		Sprite coinNotEnough = new Sprite(0, 0, gameActivity.notEnoughRegion.deepCopy(), gameActivity.getVertexBufferObjectManager());
		notEnoughSprite.attachChild(coinNotEnough);
		coinNotEnough.setPosition((notEnoughSprite.getWidthScaled() - coinNotEnough.getWidthScaled())/2, (notEnoughSprite.getHeightScaled() - coinNotEnough.getHeightScaled())/2);
		gameScene.getChildByIndex(3).attachChild(notEnoughSprite);
		
		initLevel();
		
	}

	/**
	 * Centres the used ROWS x COLUMNS area inside the 8x8 space of 58 px cells. For example, 6
	 * columns give offsetX = (8-6)*58/2 + 8 = 66, and cell (i,j) then starts 58*j + 1 px to the
	 * right of that. On 854-pixel-tall screens the board sits 27 px lower. Points are filled for
	 * all 64 cells, not just the used ones.
	 */
	private void calculatePoints()
	{
		offsetX = (8 - COLUMNS)*58/2 + 8;
		if (FruitSmash.CAMERA_HEIGHT == 854)
		{
			offsetY = (8 - ROWS)*58/2 + 146 + 27; 
		}
		else
		{
			offsetY = (8 - ROWS)*58/2 + 146;
		}
		
		for (int i = 0; i < points.length; i++)
		{
			for (int j = 0; j < points[i].length; j++)
			{
				points[i][j].x = offsetX + j*58 + 1;
				points[i][j].y = offsetY + i*58 + 1;
			}
		}
	}
	
	
	/**
	 * Chooses the grid value of a new cell. Fixed codes map to fixed values. Normal cells get a
	 * random level fruit type, redrawn while it would complete a run of three with the two cells
	 * above or the two to its left. Because initLevel fills cells in row-major order, only those
	 * already-filled cells need checking, and the starting board holds no ready-made run.
	 */
	private void getGridsNum(int row, int column)
	{
		// Codes 3 and 4 become 16, the value clearSpecialFruit breaks with removeGlassIce. Code 4
		// also gets mud in initBlocks.
		if (blocks[row][column] == 3 || blocks[row][column] == 4)
		{
			grids[row][column] = 16;
		}
		else if (blocks[row][column] > 6)
		{
			// Codes above 6 map to the grid value one higher, so code 9 becomes 10. Values above 6
			// are excluded from matching, swapping and falling by the type checks elsewhere.
			grids[row][column] = blocks[row][column] + 1;
		}
		else
		{
			grids[row][column] = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
			
			if (row >= 2 && column >= 2)
			{
				while ((grids[row][column] == grids[row - 1][column] && grids[row][column] == grids[row - 2][column])
					|| (grids[row][column] == grids[row][column - 1] && grids[row][column] == grids[row][column - 2]))
				{
					grids[row][column] = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
				}
			}
			else if (row >= 2 && column < 2)
			{
				while ((grids[row][column] == grids[row - 1][column] && grids[row][column] == grids[row - 2][column]))
				{
					grids[row][column] = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
				}
			}
			else if (row < 2 && column >= 2)
			{
				while ((grids[row][column] == grids[row][column - 1] && grids[row][column] == grids[row][column - 2]))
				{
					grids[row][column] = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
				}
			}
		}
	}
	
	
	/**
	 * Sets up one existing cell. It shows the back block and picks the grid value. It then places
	 * the sprite that gameActivity.getFruitSprite returns for that value, hidden at alpha 0 until
	 * logicReady fades it in. Codes 1, 4 and 6 also get a mud sprite.
	 */
	private void initBlocks(int row, int column)
	{
		backBlocks[row][column].setVisible(true);
		backBlocks[row][column].setPosition(points[row][column].x - 1, points[row][column].y - 1);
		
		getGridsNum(row, column);
		
		{
			fruitSprites[row][column] = gameActivity.getFruitSprite(grids[row][column]);
			fruitSprites[row][column].setPosition(points[row][column].x, points[row][column].y);
			fruitSprites[row][column].setInUse(true);
			fruitSprites[row][column].setRowColumn(row, column);
			gameScene.getChildByIndex(2).attachChild(fruitSprites[row][column]);
			fruitSprites[row][column].setAlpha(0);
		}
		
		if(blocks[row][column] == 1 || blocks[row][column] == 4 || blocks[row][column] == 6)
		{
			// add mud blocks
			FruitSprite mudSprite = gameActivity.getMudSprite();
			mudSprite.setInUse(true);
			mudSprite.setRowColumn(row, column);
			mudSprite.setPosition(points[row][column].x - 1, points[row][column].y - 1);
			gameScene.getChildByIndex(1).attachChild(mudSprite);
			mudBlocks.put(getKey(row, column), mudSprite);
		}
		
	}
	
	/**
	 * Parses the level's space-separated fruit type list. For example, "1 3 4 6" gives fruitMaxNum
	 * 4 and fruitTypes starting 1, 3, 4, 6. The array has six slots, so at most six types fit.
	 */
	private void getFruitType()
	{
		String fruitStr = gameActivity.getFruitTypes();
		
		String[] arrays = fruitStr.split(" ");
		fruitMaxNum = arrays.length;
		for (int i = 0; i < fruitMaxNum; i++)
		{
			fruitTypes[i] = Integer.parseInt(arrays[i]);
		}
	}
	
	/**
	 * initial level 
	 */
	private void initLevel()
	{
		System.gc();
		
		// Must come first: the row, column, fruit, bubble, target and move getters below take no
		// level argument and are called after this load.
		gameActivity.loadLevel(gameActivity.currLevel);
		
		
		ROWS = gameActivity.getLevelRow();
		COLUMNS = gameActivity.getLevelColumn();
		
		blocks = gameActivity.getLevel(gameActivity.currLevel);
		getFruitType();
		
		int[][] bubbleGrids = gameActivity.getBubbleArray();
		
		// calculatePoints needs ROWS and COLUMNS, and the cell loop below needs the points it
		// computes.
		calculatePoints();
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				// Cells with code -1 get grid value -1, which blocks matching and falling. Bubbles
				// are placed wherever the bubble map is non-zero, independent of the block code.
				if (blocks[i][j] != -1)
				{
					initBlocks(i, j);
				}
				else
				{
					grids[i][j] = -1;
					backBlocks[i][j].setVisible(false);
				}
				
				if (bubbleGrids[i][j] != 0)
				{
					//add bubble sprites
					bubbleSprites[i][j] = gameActivity.getBubbleSprite();
					bubbleSprites[i][j].setInUse(true);
					bubbleSprites[i][j].setPosition(points[i][j].x - 1, points[i][j].y - 1);
					gameScene.getChildByIndex(2).attachChild(bubbleSprites[i][j]);
					bubbleSprites[i][j].clearEntityModifiers();
					bubbleSprites[i][j].setAlpha(0);
				}
				else
				{
					// Set to null explicitly because the arrays are reused from level to level.
					bubbleSprites[i][j] = null;
				}
				
				
			}
		}
		
		// Shifts the cell-background and mud layer two screen widths to the left; logicReady
		// slides it back to 0 as part of the intro.
		gameScene.getChildByIndex(1).setPosition(-FruitSmash.CAMERA_WIDTH*2, 0);
		
		grayBg.setVisible(true);
		grayBg.setAlpha(0);
		
		showTargets();
		
		gamePaused = false;
		selectedSprite.setVisible(false);
		
		levelString.setNumber(gameActivity.currLevel);
		moveString.setNumber(gameActivity.getMoveNum());
		
		fruitMultiples.clear();
		fruitTempMultiples.clear();
		specialFruitClears.clear();
		
		// Ends any bonus phase left over from the previous level, so cleared fruit again fly to
		// the targets.
		lastGameState = -1;
		
		noMoveSprite.setVisible(false);
		
		if (comboSprite != null)
		{
			comboSprite.stopAnimated();
			comboSprite = null;
		}
		
		
		targetSprite.setVisible(false);
		targetCompleteSprite.setVisible(false);
		
		notEnoughSprite.setVisible(false);
		
		// The coin balance is kept in the "data" preferences, and 4000 is used when nothing is
		// stored yet.
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
		coinString.setNumber(sharedPre.getInt("coin", 4000));
		
		gameActivity.loadAd();
	}
	
	/**
	 * Reads the comma-separated target list, where each entry is "type count", for example "2 15,5
	 * 20". It fills the top-bar strip and the intro banner and sets the star thresholds. Type 7 is
	 * shown as type 17, the sprite type that removeMudBelowFruit flies to the last target. The
	 * four branches differ only in horizontal spacing, so 1 to 4 icons stay centred.
	 */
	private void showTargets()
	{
		threeStars[0] = 0;
		
		String targetStr = gameActivity.getTargetArray();
		String[] targets = targetStr.split(",");
		targetNum = targets.length;
		
		for (int i = 0; i < 4; i++)
		{
			if (i < targetNum)
			{
				targetFruits[i].setVisible(true);
				targetNeeds[i].setVisible(true);
				targetOks[i].setVisible(false);
				readyTargets[i].setVisible(true);
				readyNeeds[i].setVisible(true);
			}
			else
			{
				targetFruits[i].setVisible(false);
				targetNeeds[i].setVisible(false);
				targetOks[i].setVisible(false);
				readyTargets[i].setVisible(false);
				readyNeeds[i].setVisible(false);
			}
		}
		
		if (targetNum == 4)
		{
			for (int i = 0; i < targetNum; i++)
			{
				String[] tars = targets[i].split(" ");
				int type = Integer.parseInt(tars[0]);
				
				targetFruits[i].setPosition(i*60 + 166, 14);
				targetFruits[i].setType((type == 7) ? 17 : type);
				targetNeeds[i].setPosition(i*60 + 174, 62);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(i*60 + 194, 40);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(i*96 + 50, 46);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(i*96 + 90, 64);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}
		else if (targetNum == 3)
		{
			for (int i = 0; i < targetNum; i++)
			{
				String[] tars = targets[i].split(" ");
				int type = Integer.parseInt(tars[0]);
				
				targetFruits[i].setPosition(i*76 + 180, 14);
				targetFruits[i].setType((type == 7) ? 17 : type);
				targetNeeds[i].setPosition(i*76 + 188, 62);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(i*76 + 208, 40);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(i*96 + 100, 46);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(i*96 + 140, 64);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}
		else if (targetNum == 2)
		{
			for (int i = 0; i < targetNum; i++)
			{
				String[] tars = targets[i].split(" ");
				int type = Integer.parseInt(tars[0]);
				
				targetFruits[i].setPosition(i*76 + 220, 14);
				targetFruits[i].setType((type == 7) ? 17 : type);
				targetNeeds[i].setPosition(i*76 + 228, 62);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(i*76 + 248, 40);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(i*96 + 150, 46);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(i*96 + 190, 64);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}
		else
		{
			for (int i = 0; i < targetNum; i++)
			{
				String[] tars = targets[i].split(" ");
				int type = Integer.parseInt(tars[0]);
				
				targetFruits[i].setPosition(i*76 + 260, 14);
				targetFruits[i].setType((type == 7) ? 17 : type);
				targetNeeds[i].setPosition(i*76 + 268, 62);
				targetNeeds[i].setNumber(Integer.parseInt(tars[1]));
				targetOks[i].setPosition(i*76 + 288, 40);
				
				readyTargets[i].setType(targetFruits[i].getType());
				readyTargets[i].setPosition(i*96 + 200, 46);
				readyNeeds[i].setNumber(targetNeeds[i].getNumber());
				readyNeeds[i].setPosition(i*96 + 240, 64);
				
				threeStars[0] += targetNeeds[i].getNumber();
			}
		}
		
		// threeStars[0] is the sum of all target counts. The two- and three-star thresholds are
		// 7/4 and 10/4 of it, with the integer division done first: a sum of 30 gives 30/4 = 7, so
		// 49 and 70. Each loop bumps a threshold by one if it equals the one below, which happens
		// with small sums: a sum of 2 gives 0 and 0, and the second becomes 1.
		threeStars[1] = threeStars[0] / 4*7;
		while (threeStars[0] == threeStars[1])
			threeStars[1]++;
		
		threeStars[2] = threeStars[0] / 4*10;
		while (threeStars[1] == threeStars[2])
			threeStars[2]++;
		
		// The bar fills up to the three-star threshold. fruitClearBombs and processFruit add one
		// for each fruit removed.
		progressSprite.setTotalMax(threeStars[2]);
		starProgress = 0;
		progressSprite.setProgress(starProgress);
	}
	
	
	/**
	 * Called each frame with the elapsed seconds, and runs the handler for the current state
	 * unless the game is paused. States 3 and -1 have no handler, so nothing advances until input,
	 * a callback or a timer changes gameState.
	 */
	public void update(float secondsElapsed)
	{
		if(!loadComplete)
		{
			loadComplete = true;
			gameActivity.hideLoadingImage();
			gameState = 1;
		}
		
		if (!gamePaused)
		{
			switch(gameState)
			{
			case 1:
				logicReady();
				break;
				
			case 2:
				logicCheck();
				break;
				
			case 4:
				logicRearrange();
				break;
				
			case 5:
				logicSwap();
				break;
				
			case 6:
				logicCheckSwap();
				break;
				
			case 7:
				logicSwapBack();
				break;
				
			case 8:
				logicFall(secondsElapsed);
				break;
				
			case 9:
				logicCheckFall(secondsElapsed);
				break;
				
			case 10:
				logicShowWin();
				break;
				
			case 11:
				logicShowLose();
				break;
				
			case 12:
				logicBonusTime();
				break;
				
			}
		}
		
	}
	
	
	// --------------------------------------------------------------
	
	private void logicReady()
	{
		// Plays the level intro once. It sets -1 first so the intro isn't restarted next frame,
		// slides the board in over 0.9 s, fades and pops in the fruit and bubbles, dims the
		// screen, and drops the goal banner to the board centre and out the bottom. The banner's
		// finish callback removes the dimming and moves to state 2. It also hides the win scene's
		// stars, effects and buttons so a later win starts with them hidden.
		gameState = -1; //pause logic update
		
		float inTime = 0.9f;
		gameScene.getChildByIndex(1).clearEntityModifiers();
		gameScene.getChildByIndex(1).registerEntityModifier(
				new MoveModifier(inTime, -FruitSmash.CAMERA_WIDTH*2, 0, 0, 0));
		
		// Waits 0.9 s for the slide. Then it fades alpha 0 to 1 over 0.26 s while scaling 0.2 to
		// 1.14 over 0.3 s, and settles to 1.0 in 0.11 s, scaling about the vertical centre set
		// below.
		SequenceEntityModifier seqFruitIn = new SequenceEntityModifier(
				new DelayModifier(inTime),
				new ParallelEntityModifier(
						new AlphaModifier(0.26f, 0, 1),
						new ScaleModifier(0.3f, 0.20f, 1.14f)),
				new ScaleModifier(0.11f, 1.14f, 1.00f)
				);
		
		SequenceEntityModifier seqBubbleIn = new SequenceEntityModifier(
				new DelayModifier(inTime),
				new AlphaModifier(0.40f, 0, 1)
				);
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (fruitSprites[i][j] != null)
				{
					fruitSprites[i][j].clearEntityModifiers();
					fruitSprites[i][j].setScaleCenterY(fruitSprites[i][j].getHeightScaled()/2);
					fruitSprites[i][j].registerEntityModifier(seqFruitIn.deepCopy());
				}
				
				if (bubbleSprites[i][j] != null)
				{
					bubbleSprites[i][j].clearEntityModifiers();
					bubbleSprites[i][j].registerEntityModifier(seqBubbleIn.deepCopy());
				}
			}
		}
		
		grayBg.clearEntityModifiers();
		grayBg.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(inTime), new AlphaModifier(0.8f, 0, 0.6f)));
		
		targetSprite.setVisible(true);
		targetSprite.clearEntityModifiers();
		
		// Centres the banner in the board area (y 146, 464 px tall). The sequence waits 1.3 s,
		// falls in over 0.6 s, holds 0.5 s and falls out over 0.6 s, so play starts about 3 s
		// after the intro begins.
		final float centerY = 146 + (464 - targetSprite.getHeightScaled())/2;
		targetSprite.registerEntityModifier(
				new SequenceEntityModifier(new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						grayBg.setVisible(false);
						targetSprite.setVisible(false);
						gameState = 2;
					}
				}, new DelayModifier(0.4f + inTime), new MoveModifier(0.6f, targetSprite.getX(), targetSprite.getX(), -targetSprite.getHeightScaled(), centerY, EaseStrongIn.getInstance()),
				new DelayModifier(0.5f), new MoveModifier(0.6f, targetSprite.getX(), targetSprite.getX(), centerY, FruitSmash.CAMERA_HEIGHT, EaseStrongIn.getInstance())
				));
		
		gameActivity.star1Sprite.setVisible(false);
		gameActivity.star2Sprite.setVisible(false);
		gameActivity.star3Sprite.setVisible(false);
		gameActivity.star1Sprite.setAlpha(0);
		gameActivity.star2Sprite.setAlpha(0);
		gameActivity.star3Sprite.setAlpha(0);
		
		gameActivity.menuButton.setVisible(false);
		gameActivity.resetButton.setVisible(false);
		gameActivity.nextButton.setVisible(false);
		
		gameActivity.star1Effect.setVisible(false);
		gameActivity.star2Effect.setVisible(false);
		gameActivity.star3Effect.setVisible(false);
		
	}
	
	// --------------------------------------------------------------
	
	private void logicCheck()
	{
		// First check after the intro. It goes to state 3 if any swap makes a match, and otherwise
		// shows the no-moves banner, which leads to a shuffle.
		if (checkMove())
		{
			gameState = 3;
		}
		else
		{
			gameState = -1; //pause logic update
			
			showNoMoveSprite();
		}
		
	}
	
	// --------------------------------------------------------------
	
	private void showNoMoveSprite()
	{
		// Pops the banner with an elastic 0.6 to 1.2 scale over 1.2 s and shrinks it back over 0.4
		// s. Then it hides the banner and sets state 4, the shuffle.
		noMoveSprite.setScale(0.6f);
		noMoveSprite.setVisible(true);
		noMoveSprite.clearEntityModifiers();
		noMoveSprite.registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						noMoveSprite.setVisible(false);
						gameState = 4;
					}
				}, new ScaleModifier(1.2f, 0.6f, 1.2f, EaseElasticOut.getInstance()), new ScaleModifier(0.4f, 1.2f, 0.6f)));
	}
	
	/**
	 * Returns true as soon as any cell has a swap with its right or lower neighbour that makes a
	 * run of three. Checking only right and down covers every adjacent pair exactly once.
	 */
	private boolean checkMove()
	{
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (testRowColumn(i, j))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean testRowColumn(int row, int column)
	{
		// Tries each swap in grids only. It exchanges the two values, runs the run search on both
		// cells in both directions, and swaps the values back before returning, so grids ends
		// unchanged. fruitSprites is never swapped; the search compares grids values and only
		// collects sprites. Empty, bubbled and special cells are skipped on both sides.
		boolean canSwap = false;
		
		if (fruitSprites[row][column] == null) return false;
		if (fruitSprites[row][column].getType() > 6) return false;
		if (bubbleSprites[row][column] != null) return false;
		
		// The neighbour must exist, hold a fruit (grid value above 0), have no bubble and be a
		// normal type; the lower neighbour below gets the same checks.
		if (column + 1 < COLUMNS && grids[row][column + 1] > 0 && bubbleSprites[row][column + 1] == null && fruitSprites[row][column + 1].getType() <= 6) //right
		{
			int tempType = grids[row][column];
			
			canSwap = false;
			grids[row][column] = grids[row][column + 1];
			grids[row][column + 1] = tempType;
			
			//start check
			checkHorizontal(row, column); //check horizontal
			if (horiList.size() >= 3)
			{
				canSwap = true;
			}
			
			if (!canSwap)
			{
				checkVertical(row, column); //check vertical
				if (vertList.size() >= 3)
				{
					canSwap = true;
				}
			}
			
			if (!canSwap)
			{
				checkHorizontal(row, column + 1); //check horizontal
				if (horiList.size() >= 3)
				{
					canSwap = true;
				}
			}
			
			if (!canSwap)
			{
				checkVertical(row, column + 1); //check vertical
				if (vertList.size() >= 3)
				{
					canSwap = true;
				}
			}
			
			//end check
			tempType = grids[row][column];
			grids[row][column] = grids[row][column + 1];
			grids[row][column + 1] = tempType;

			if (canSwap)
			{
				return true;
			}
		}
		
		if (row + 1 < ROWS && grids[row + 1][column] > 0 && bubbleSprites[row + 1][column] == null && fruitSprites[row + 1][column].getType() <= 6) //down
		{
			int tempType = grids[row][column];

			canSwap = false;
			grids[row][column] = grids[row + 1][column];
			grids[row + 1][column] = tempType;
			
			//start check
			checkHorizontal(row, column); //check horizontal
			if (horiList.size() >= 3)
			{
				canSwap = true;
			}
			
			if (!canSwap)
			{
				checkVertical(row, column); //check vertical
				if (vertList.size() >= 3)
				{
					canSwap = true;
				}
			}
			
			if (!canSwap)
			{
				checkHorizontal(row + 1, column); //check horizontal
				if (horiList.size() >= 3)
				{
					canSwap = true;
				}
			}
			
			if (!canSwap)
			{
				checkVertical(row + 1, column); //check vertical
				if (vertList.size() >= 3)
				{
					canSwap = true;
				}
			}
			
			//end check
			tempType = grids[row][column];
			grids[row][column] = grids[row + 1][column];
			grids[row + 1][column] = tempType;
			
			if (canSwap)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Collects the run of equal grid values through (row, column) into horiList. It scans right to
	 * the first different value, then left, then adds the cell itself, so the list size is the run
	 * length, and setting k to the loop bound ends each scan early. For example, row values 2 3 3
	 * 3 1 checked at column 2 give columns 3, 1 and 2, size 3. Empty, missing and special cells
	 * give an empty list.
	 */
	private void checkHorizontal(int row, int column)
	{
		horiList.clear();
		
		if (grids[row][column] <= 0 || fruitSprites[row][column].getType() > 6) return;
		
		for (int k = column + 1; k < COLUMNS; k++) //search right
		{
			if (grids[row][column] == grids[row][k])
			{
				horiList.add(fruitSprites[row][k]);
			}
			else
			{
				k = COLUMNS;
			}
		}
		
		for (int k = column - 1; k >= 0; k--) //search left
		{
			if (grids[row][column] == grids[row][k])
			{
				horiList.add(fruitSprites[row][k]);
			}
			else
			{
				k = 0;
			}
		}
		
		
		horiList.add(fruitSprites[row][column]);
	}
	
	/**
	 * Same search as checkHorizontal but along the column, into vertList: downwards, then upwards,
	 * then the cell itself.
	 */
	private void checkVertical(int row, int column)
	{
		vertList.clear();

		if (grids[row][column] <= 0 || fruitSprites[row][column].getType() > 6) return;
		
		for (int k = row + 1; k < ROWS; k++) //search down
		{
			if (grids[row][column] == grids[k][column])
			{
				vertList.add(fruitSprites[k][column]);
			}
			else
			{
				k = ROWS;
			}
		}
		
		for (int k = row - 1; k >= 0; k--) //search up
		{
			if (grids[row][column] == grids[k][column])
			{
				vertList.add(fruitSprites[k][column]);
			}
			else
			{
				k = 0;
			}
		}
		
		
		vertList.add(fruitSprites[row][column]);
	}
	
	/**
	 * Detaches the sprite and marks it not in use. Both steps are queued with runOnUpdateThread,
	 * so they run on the engine's update thread instead of directly inside the calling callback.
	 */
	private void removeFruitSprite(final FruitSprite temp)
	{
		gameActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				temp.detachSelf();
				temp.setInUse(false);
			}
		});
	}
	
	private void logicSwap()
	{
		// Starts a player swap. It replaces firstFruit in its cell with a new sprite for the same
		// grid value, carrying over the multiple. It shifts that sprite's tile index by 6
		// (logicCheckSwap restores it as type - 1) and then animates the exchange. The state stays
		// at -1 until the animation callback sets it.
		gameState = -1; //pause logic update
		
		int row = firstFruit.getRow();
		int column = firstFruit.getColumn();
		
		fruitSprites[row][column] = gameActivity.getFruitSprite(grids[row][column]);
		fruitSprites[row][column].setPosition(points[row][column].x, points[row][column].y);
		fruitSprites[row][column].setInUse(true);
		fruitSprites[row][column].setRowColumn(row, column);
		fruitSprites[row][column].setMultiple(firstFruit.getMultiple());
		gameScene.getChildByIndex(2).attachChild(fruitSprites[row][column]);
		
		removeFruitSprite(firstFruit);
		firstFruit = fruitSprites[row][column];
		firstFruit.setCurrentTileIndex(firstFruit.getCurrentTileIndex() + 6); //change the tile index
		
		swapFirstAndSecondFruit(true);
		
		if (gameActivity.effectState) gameActivity.swapSound.play();
		
	}
	
	// --------------------------------------------------------------
	
	private void logicSwapBack()
	{
		// Reverses a swap that made no match. The state stays at -1 until the animation callback
		// returns to state 3.
		gameState = -1; //pause logic update
		
		swapFirstAndSecondFruit(false);
		
		if (gameActivity.effectState) gameActivity.swapBackSound.play();
	}
	
	// --------------------------------------------------------------
	
	private void swapFirstAndSecondFruit(final boolean swap)
	{
		// Moves the two fruit to each other's positions in 0.2 s, with firstFruit pulsing to 1.5x.
		// Only the second animation has a listener, and it swaps the array entries. After a
		// forward swap it moves to state 6. On the swap-back the sprites already sit in exchanged
		// cells, so the start positions read here carry them home, and swapFruitGrid exchanges
		// them again to restore the original layout before state 3.
		SequenceEntityModifier swapFirst = new SequenceEntityModifier(
				new ParallelEntityModifier(
						new SequenceEntityModifier(new ScaleModifier(0.1f, 1.0f, 1.5f), new ScaleModifier(0.1f, 1.5f, 1.0f)),
						new MoveModifier(0.2f, firstFruit.getX(), secondFruit.getX(), firstFruit.getY(), secondFruit.getY())
				));
		
		SequenceEntityModifier swapSecond = new SequenceEntityModifier(
				new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						
						swapFruitGrid(); //exchange places
						
						if (swap)
						{
							gameState = 6;
						}
						else
						{
							firstFruit.swapBackAnimated();
							secondFruit.swapBackAnimated();
							firstFruit = secondFruit = null;
							gameState = 3;
						}
					}
				}, new MoveModifier(0.2f, secondFruit.getX(), firstFruit.getX(), secondFruit.getY(), firstFruit.getY())
		);
		
		firstFruit.clearEntityModifiers();
		firstFruit.registerEntityModifier(swapFirst);
		swapFirst.setAutoUnregisterWhenFinished(true);
		
		secondFruit.clearEntityModifiers();
		secondFruit.registerEntityModifier(swapSecond);
		swapSecond.setAutoUnregisterWhenFinished(true);
		
	}

	// --------------------------------------------------------------
	
	private void swapFruitGrid()
	{
		// Exchanges the two fruit's cells: positions snapped to the cell points, fruitSprites
		// entries, each sprite's stored row and column, and grids values. All four coordinates are
		// read before any setRowColumn call changes them.
		int firstRow = firstFruit.getRow();
		int firstColumn = firstFruit.getColumn();
		int secondRow = secondFruit.getRow();
		int secondColumn = secondFruit.getColumn();
		
		firstFruit.setPosition(points[secondRow][secondColumn].x, points[secondRow][secondColumn].y);
		secondFruit.setPosition(points[firstRow][firstColumn].x, points[firstRow][firstColumn].y);
		
		fruitSprites[firstRow][firstColumn] = secondFruit;
		fruitSprites[secondRow][secondColumn] = firstFruit;
		
		fruitSprites[firstRow][firstColumn].setRowColumn(firstRow, firstColumn);
		fruitSprites[secondRow][secondColumn].setRowColumn(secondRow, secondColumn);
		
		int type = grids[firstRow][firstColumn];
		grids[firstRow][firstColumn] = grids[secondRow][secondColumn];
		grids[secondRow][secondColumn] = type;
		
	}

	// --------------------------------------------------------------
	
	private String getKey(int row, int column)
	{
		// Joins row and column as decimal text, so (3, 5) gives "35". Keys stay unique because
		// both indexes are below 10 on the 8x8 board.
		return "" + row + column;
	}
	
	private void logicCheckSwap()
	{
		// After a swap, gathers every run of three or more through either cell into fruitClears,
		// and may turn a swapped fruit into a special. Runs both ways make a cross, a run of five
		// or more makes FRUIT_ALL, a horizontal four makes FRUIT_V and a vertical four makes
		// FRUIT_H. The category acts when fruitClearBombs later clears that fruit. With no runs,
		// state 7 swaps back; otherwise one move is spent and the clear starts.
		firstFruit.setCurrentTileIndex(firstFruit.getType() - 1); //reset the tile index
		secondFruit.setCurrentTileIndex(secondFruit.getType() - 1);
		
		boolean isHorizontal = false;
		boolean isVertical = false;
		
		//check first
		fruitClears.clear();
		checkHorizontal(firstFruit.getRow(), firstFruit.getColumn()); //check horizontal
		checkVertical(firstFruit.getRow(), firstFruit.getColumn()); //check vertical
		
		if (horiList.size() >= 3)
		{
			isHorizontal = true;
			for (int k = 0; k < horiList.size(); k++)
			{
				FruitSprite temp = horiList.get(k);
				fruitClears.put(getKey(temp.getRow(), temp.getColumn()), temp);
			}
		}
		if (vertList.size() >= 3)
		{
			isVertical = true;
			for (int k = 0; k < vertList.size(); k++)
			{
				FruitSprite temp = vertList.get(k);
				fruitClears.put(getKey(temp.getRow(), temp.getColumn()), temp);
			}
		}
		
		if (isHorizontal && isVertical)
		{
			firstFruit.setFruitCate(FruitSprite.FRUIT_CROSS);
		}
		else if (horiList.size() >= 5 || vertList.size() >= 5)
		{
			firstFruit.setFruitCate(FruitSprite.FRUIT_ALL);
		}
		else if (horiList.size() >= 4)
		{
			firstFruit.setFruitCate(FruitSprite.FRUIT_V);
		}
		else if (vertList.size() >= 4)
		{
			firstFruit.setFruitCate(FruitSprite.FRUIT_H);
		}
		
		//check second
		isHorizontal = false;
		isVertical = false;
		checkHorizontal(secondFruit.getRow(), secondFruit.getColumn()); //check horizontal
		checkVertical(secondFruit.getRow(), secondFruit.getColumn()); //check vertical
		if (horiList.size() >= 3)
		{
			isHorizontal = true;
			for (int k = 0; k < horiList.size(); k++)
			{
				FruitSprite temp = horiList.get(k);
				fruitClears.put(getKey(temp.getRow(), temp.getColumn()), temp);
			}
		}
		if (vertList.size() >= 3)
		{
			isVertical = true;
			for (int k = 0; k < vertList.size(); k++)
			{
				FruitSprite temp = vertList.get(k);
				fruitClears.put(getKey(temp.getRow(), temp.getColumn()), temp);
			}
		}
		
		if (isHorizontal && isVertical)
		{
			secondFruit.setFruitCate(FruitSprite.FRUIT_CROSS);
		}
		else if (horiList.size() >= 5 || vertList.size() >= 5)
		{
			secondFruit.setFruitCate(FruitSprite.FRUIT_ALL);
		}
		else if (horiList.size() >= 4)
		{
			secondFruit.setFruitCate(FruitSprite.FRUIT_V);
		}
		else if (vertList.size() >= 4)
		{
			secondFruit.setFruitCate(FruitSprite.FRUIT_H);
		}
		
		//if nothing clear, swap back
		if (fruitClears.size() == 0)
		{
			gameState = 7;
		}
		else
		{
			// A swapped fruit that isn't in any run stays on the board and plays its swap-back
			// animation.
			if (!fruitClears.containsKey(getKey(firstFruit.getRow(), firstFruit.getColumn())))
			{
				firstFruit.swapBackAnimated();
			}
			if (!fruitClears.containsKey(getKey(secondFruit.getRow(), secondFruit.getColumn())))
			{
				secondFruit.swapBackAnimated();
			}
			
			// true: multiples earned by earlier moves are recalculated (see
			// recalculateFruitMultiple).
			fruitClearBombs(true);
			
			moveString.setNumber(moveString.getNumber() - 1);
			
			firstFruit = secondFruit = null;
		}
		
	}
	
	/**
	 * fruitMultiples holds fruit whose multiple was raised by the last player action and the
	 * cascades after it. fruitTempMultiples collects fruit raised by the clear in progress. When a
	 * fruit is later cleared, its multiple adds to what it gives its target or the coin balance.
	 */
	private HashMap<String, FruitSprite> fruitMultiples;
	private HashMap<String, FruitSprite> fruitTempMultiples;
	
	/**
	 * Called for each fruit being cleared. It drops that cell from both multiple maps, since the
	 * fruit is leaving the board, and offers its four orthogonal neighbours to addAroundFruit.
	 */
	private void addAroundFruitMultiple(int row, int column, boolean reCalculate)
	{
		fruitMultiples.remove(getKey(row, column));
		fruitTempMultiples.remove(getKey(row, column));
		
		addAroundFruit(row + 1, column);
		addAroundFruit(row - 1, column);
		addAroundFruit(row, column + 1);
		addAroundFruit(row, column - 1);
	}
	
	private void addAroundFruit(int row, int column)
	{
		// Cells off the board, empty, bubbled or already being cleared are ignored. A normal fruit
		// of a target type is queued for a multiple increase, while a normal non-target fruit is
		// left alone. A special fruit (type above 6) is queued for clearSpecialFruit.
		if (row >= ROWS || row < 0) return;
		if (column >= COLUMNS || column < 0) return;
		
		if (fruitSprites[row][column] == null) return;
		
		if (bubbleSprites[row][column] != null) return;
		
		if (fruitClears.containsKey(getKey(row, column))) return;
		
		if (fruitSprites[row][column].getType() <= 6)
		{
			for (int i = 0; i < targetNum; i++)
			{
				if (targetFruits[i].getType() == fruitSprites[row][column].getType())
				{
					fruitTempMultiples.put(getKey(row, column), fruitSprites[row][column]);
					return;
				}
			}
			
		}
		else
		{
			specialFruitClears.put(getKey(row, column), fruitSprites[row][column]);
		}
	}
	
	private void recalculateFruitMultiple(boolean reCalculate)
	{
		// Runs after a clear. When reCalculate is true (player swap, item or bonus shot), fruit
		// boosted earlier that were neither boosted again nor cleared now drop back to multiple 0,
		// and the old set is forgotten. Cascades pass false, so boosts accumulate along a chain.
		// Every queued fruit still on the board then gains exactly 1, because the map keys merge
		// repeats, plays its animation and joins fruitMultiples.
		Iterator<Map.Entry<String, FruitSprite>> iter = fruitMultiples.entrySet().iterator();
		if (reCalculate)
		{
			while (iter.hasNext())
			{
				Map.Entry<String, FruitSprite> entry = iter.next();
				FruitSprite fruit = fruitMultiples.get(entry.getKey());

				if (fruit == null) continue;
				
				final int row = fruit.getRow();
				final int column = fruit.getColumn();
				
				if (!fruitTempMultiples.containsKey(getKey(row, column)) && !fruitClears.containsKey(getKey(row, column)))
				{
					fruit.setMultiple(0);
				}
				
			}
			
			fruitMultiples.clear();
		}
		
		iter = fruitTempMultiples.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, FruitSprite> entry = iter.next();
			FruitSprite fruit = fruitTempMultiples.get(entry.getKey());
			
			final int row = fruit.getRow();
			final int column = fruit.getColumn();
			
			if (!fruitClears.containsKey(getKey(row, column)))
			{
				fruit.setMultiple(fruit.getMultiple() + 1);	
				fruit.multipleAnimated();
				
				fruitMultiples.put(getKey(row, column), fruit);
			}
			
		}
		fruitTempMultiples.clear();
	}
	
	private void fruitClearBombs(boolean reCalculate)
	{
		// Removes every fruit in fruitClears, applying each one's special category first, then
		// processes multiples and specials and hands over to state 8. waitInterval ends as the
		// longest removal animation, which logicFall waits for. The category effects remove extra
		// fruit through processFruit, which never changes fruitClears, so iterating it here stays
		// valid.
		fruitTempMultiples.clear();
		specialFruitClears.clear();
		
		Iterator<Map.Entry<String, FruitSprite>> iter = fruitClears.entrySet().iterator();
		
		float time;
		
		waitInterval = 0;
		
		while (iter.hasNext())
		{
			Map.Entry<String, FruitSprite> entry = iter.next();
			final FruitSprite fruit = fruitClears.get(entry.getKey());
			
			final int row = fruit.getRow();
			final int column = fruit.getColumn();
			
			if (fruit.getType() <= 6)
			{
				if (fruit.getFruitCate() == FruitSprite.FRUIT_CROSS) //cross fruit
				{
					crossFruit(fruit);
				}
				else if (fruit.getFruitCate() == FruitSprite.FRUIT_ALL) // spatter fruit
				{
					spatterFruit(fruit);
				}
				else if (fruit.getFruitCate() == FruitSprite.FRUIT_H) //horizontal fruit
				{
					spatterFruitHorizontal(fruit);
				}
				else if (fruit.getFruitCate() == FruitSprite.FRUIT_V) //vertical fruit
				{
					spatterFruitVertical(fruit);
				}
				
				
				// A bubble over the cell takes the hit. A copy of the bubble on the top layer
				// plays the pop while the original is released. The fruit stays in place and is
				// not counted, so a later clear can still remove it.
				if (bubbleSprites[row][column] != null)
				{
					//play sound
					if (gameActivity.effectState)
					{
						gameActivity.bubbleSound.stop();
						gameActivity.bubbleSound.play();
					}
					
					SingleSprite temSingle = gameActivity.getBubbleSprite();
					temSingle.setInUse(true);
					temSingle.setPosition(points[row][column].x - 1, points[row][column].y - 1);
					temSingle.setScale(bubbleSprites[row][column].getScaleX(), bubbleSprites[row][column].getScaleY());
					gameScene.getChildByIndex(3).attachChild(temSingle);
					
					time = removeBubbleSpriteAnimated(temSingle);
					
					removeBubbleSprite(bubbleSprites[row][column]);
					bubbleSprites[row][column] = null;
					
				}
				else
				{
					//play sound
					if (gameActivity.effectState)
					{
						gameActivity.fruitSounds[fruit.getType() - 1].stop();
						gameActivity.fruitSounds[fruit.getType() - 1].play();
					}
					
					// Neighbours are queued before removal, and the cell is emptied only
					// afterwards, because removeFruitSpriteAnimated reads grids and replaces
					// fruitSprites for target fruit.
					addAroundFruitMultiple(row, column, reCalculate); //add spread fruit
					time = removeFruitSpriteAnimated(fruit);
					
					removeMudBelowFruit(row, column);
					
					grids[row][column] = 0;
					fruitSprites[row][column] = null;
					
					starProgress ++;
					progressSprite.setProgress(starProgress);
				}
				
				if (waitInterval < time)
				{
					waitInterval = time;
				}

			}
			else
			{
				continue;
			}
			
		}
		
		recalculateFruitMultiple(reCalculate);
		
		clearSpecialFruit();
		
		fruitClears.clear();
		waitTime = 0;
		// logicFall counts from waitTime 0 up to waitInterval before moving any fruit.
		gameState = 8;
		
	}
	
	/**
	 * If the cell has mud, removes it and flies a type 17 sprite from the cell to the last target
	 * icon. After a 0.2 s wait and a 1.4x pop, it travels at 800 px/s, so 400 px takes 0.5 s. On
	 * arrival it reduces the last target in the list, whatever type that target shows.
	 */
	private void removeMudBelowFruit(final int row, final int column)
	{
		//mud
		if (mudBlocks.containsKey(getKey(row, column)))
		{
			if (gameActivity.effectState)
			{
				gameActivity.mudSound.stop();
				gameActivity.mudSound.play();
			}
			
			FruitSprite mud = mudBlocks.remove(getKey(row, column));
			removeFruitSprite(mud);
			
			final FruitSprite mudTemp = gameActivity.getFruitSprite(17);
			mudTemp.setPosition(points[row][column].x, points[row][column].y);
			mudTemp.setInUse(true);
			mudTemp.setRowColumn(row, column);
			gameScene.getChildByIndex(3).attachChild(mudTemp);
			
			mudTemp.setScaleCenterY(mudTemp.getHeightScaled()/2);
			mudTemp.clearEntityModifiers();
			
			float moveTime = MathUtils.distance(mudTemp.getX(), mudTemp.getY(),
					targetFruits[targetNum-1].getX(), targetFruits[targetNum-1].getY())/800.0f;
			
			mudTemp.registerEntityModifier(
					new SequenceEntityModifier(new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							
							recalculateTarget(targetNum - 1, mudTemp.getMultiple());
							removeFruitSprite(mudTemp);
						}
					}, new DelayModifier(0.2f), new ScaleModifier(0.08f, 1.0f, 1.4f),
							new ParallelEntityModifier(new ScaleModifier(moveTime, 1.4f, 0.6f),
									new MoveModifier(moveTime, mudTemp.getX(), targetFruits[targetNum - 1].getX(),
											mudTemp.getY(), targetFruits[targetNum - 1].getY())))
					);
			
		}
		
	}
	
	
	/**
	 * Cross effect. Shows a horizontal beam through the fruit's row and a vertical one through its
	 * column, each growing for 0.3 s and then released. Removes every normal fruit in that row and
	 * column that isn't already being cleared. Fruit removed this way don't fire their own
	 * categories or spread multiples. The category is reset to -1 so the effect acts once.
	 */
	private void crossFruit(final FruitSprite fruit)
	{
		//horizontal
		final SingleSprite crossHSprite = gameActivity.getCrossH();
		// Centres the beam on the used board width and on the 56 px fruit area of the row.
		crossHSprite.setPosition(offsetX + (COLUMNS*58 - crossHSprite.getWidthScaled())/2,
				points[fruit.getRow()][0].y + (56 - crossHSprite.getHeightScaled())/2);
		crossHSprite.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(crossHSprite);
		
		crossHSprite.clearEntityModifiers();
		crossHSprite.setScale(0.4f, 0.3f);
		crossHSprite.registerEntityModifier(
				new ScaleModifier(0.3f, 0.4f, 1.6f, 0.3f, 1.6f, new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						removeSingleSprite(crossHSprite);
					}
				}));
		
		
		for (int i = 0; i < COLUMNS; i++)
		{
			final int row = fruit.getRow();
			final int column = i;
			
			if (fruitSprites[row][column] != null && !fruitClears.containsKey(getKey(row, column)))
			{
				if (fruitSprites[row][column].getType() <= 6)
				{
					processFruit(fruitSprites[row][column]);
				}
			}
		}
		
		//vertical
		final SingleSprite crossVSprite = gameActivity.getCrossV();
		crossVSprite.setPosition(points[0][fruit.getColumn()].x + (56 - crossVSprite.getWidthScaled())/2, 
				offsetY + (ROWS*58 - crossVSprite.getHeightScaled())/2);
		crossVSprite.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(crossVSprite);
		
		crossVSprite.clearEntityModifiers();
		crossVSprite.setScale(0.3f, 0.4f);
		crossVSprite.registerEntityModifier(
				new ScaleModifier(0.3f, 0.3f, 1.6f, 0.4f, 1.6f, new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						removeSingleSprite(crossVSprite);
					}
				}));
		
		for (int i = 0; i < ROWS; i++)
		{
			final int row = i;
			final int column = fruit.getColumn();
			
			if (fruitSprites[row][column] != null && !fruitClears.containsKey(getKey(row, column)))
			{
				if (fruitSprites[row][column].getType() <= 6)
				{
					processFruit(fruitSprites[row][column]);
				}
			}
		}
		
		fruit.setFruitCate(-1);
		
		if (gameActivity.effectState) gameActivity.crossSound.play();
	}
	
	private void removeSingleSprite(final SingleSprite single)
	{
		gameActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				single.detachSelf();
				single.setInUse(false);
			}
		});
	}
	
	/**
	 * Removes one fruit hit by a special effect in the same way fruitClearBombs removes a matched
	 * fruit: bubble pop or removal, mud, progress and waitInterval. It plays no sound, spreads no
	 * multiples and ignores the fruit's own category.
	 */
	private void processFruit(FruitSprite fruit)
	{
		final int row = fruit.getRow();
		final int column = fruit.getColumn();
		
		//clear fruit
		float time;
		
		if (bubbleSprites[row][column] != null)
		{
			//play sound
			if (gameActivity.effectState)
			{
				gameActivity.bubbleSound.stop();
				gameActivity.bubbleSound.play();
			}
			
			SingleSprite temSingle = gameActivity.getBubbleSprite();
			temSingle.setInUse(true);
			temSingle.setPosition(points[row][column].x - 1, points[row][column].y - 1);
			temSingle.setScale(bubbleSprites[row][column].getScaleX(), bubbleSprites[row][column].getScaleY());
			gameScene.getChildByIndex(3).attachChild(temSingle);
			
			time = removeBubbleSpriteAnimated(temSingle);
			
			removeBubbleSprite(bubbleSprites[row][column]);
			bubbleSprites[row][column] = null;
			
		}
		else
		{
			time = removeFruitSpriteAnimated(fruitSprites[row][column]);
			
			removeMudBelowFruit(row, column);
			
			grids[row][column] = 0;
			fruitSprites[row][column] = null;
			
			starProgress ++;
			progressSprite.setProgress(starProgress);
		}
		
		if (waitInterval < time)
		{
			waitInterval = time;
		}
	}
	
	// --------------------------------------------------------------
	
	private void spatterFruit(FruitSprite fruit)
	{
		int type = fruit.getType();
		
		if (type > 6) return; 
		
		for (int row = 0; row < ROWS; row++)
		{
			for (int column = 0; column < COLUMNS; column++)
			{
				if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() == type)
				{
					if (!fruitClears.containsKey(getKey(row, column)))
					{
						processFruit(fruitSprites[row][column]);
						
						spatterMultiple(fruit.getRow(), fruit.getColumn(), row, column);
					}
				}
			}
		}
		
		fruit.setFruitCate(-1);
	}
	
	/**
	 * Removes nothing. Every normal, bubble-free fruit in the special fruit's row that isn't being
	 * cleared and has a target type is queued for a multiple increase, with a bonus sprite flying
	 * from the special fruit to it.
	 */
	private void spatterFruitHorizontal(FruitSprite fruit)
	{
		final int row = fruit.getRow();
		
		for (int column = 0; column < COLUMNS; column++)
		{
			if (fruitSprites[row][column] != null && !fruitClears.containsKey(getKey(row, column))
					&& fruitSprites[row][column].getType() <= 6 && bubbleSprites[row][column] == null)
			{
				for (int i = 0; i < targetNum; i++)
				{
					if (targetFruits[i].getType() == fruitSprites[row][column].getType())
					{
						fruitTempMultiples.put(getKey(row, column), fruitSprites[row][column]);
						
						spatterMultiple(fruit.getRow(), fruit.getColumn(), row, column);
						
						break;
					}
				}
			}
			
		}
		
		fruit.setFruitCate(-1);
	}
	
	/**
	 * Vertical counterpart of spatterFruitHorizontal, for the fruit's column.
	 */
	private void spatterFruitVertical(FruitSprite fruit)
	{
		final int column = fruit.getColumn();
		
		for (int row = 0; row < ROWS; row++)
		{
			if (fruitSprites[row][column] != null && !fruitClears.containsKey(getKey(row, column))
					&& fruitSprites[row][column].getType() <= 6 && bubbleSprites[row][column] == null)
			{
				for (int i = 0; i < targetNum; i++)
				{
					if (targetFruits[i].getType() == fruitSprites[row][column].getType())
					{
						fruitTempMultiples.put(getKey(row, column), fruitSprites[row][column]);
						
						spatterMultiple(fruit.getRow(), fruit.getColumn(), row, column);
						
						break;
					}
				}
			}
			
		}
		
		fruit.setFruitCate(-1);
	}
	
	/**
	 * Flies a bonus sprite from the centre of one cell to another in 0.24 s while scaling it 0.4
	 * to 0.7, then releases it. The (56 - size)/2 terms centre it on the 56 px fruit.
	 */
	private void spatterMultiple(final int row, final int column, final int finalRow, final int finalColumn)
	{
		final SingleSprite bonusMultiple = gameActivity.getBonusMultiple();
		bonusMultiple.setPosition(points[row][column].x + (56 - bonusMultiple.getWidthScaled())/2,
				points[row][column].y + (56 - bonusMultiple.getHeightScaled())/2);
		bonusMultiple.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(bonusMultiple);
		
		PathModifier.Path path = new PathModifier.Path(2);
		path.to(bonusMultiple.getX(), bonusMultiple.getY());
		path.to(points[finalRow][finalColumn].x + (56 - bonusMultiple.getWidthScaled())/2,
				points[finalRow][finalColumn].y + (56 - bonusMultiple.getHeightScaled())/2);
		
		bonusMultiple.clearEntityModifiers();
		bonusMultiple.registerEntityModifier(
				new ParallelEntityModifier(new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						removeSingleSprite(bonusMultiple);
					}
				}, new ScaleModifier(0.24f, 0.4f, 0.7f), new PathModifier(0.24f, path)));
	}
	
	// --------------------------------------------------------------
	
	private int compareWithTarget(FruitSprite fruit)
	{
		for (int i = 0; i < targetNum; i++)
		{
			if (targetFruits[i].getType() == fruit.getType())
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Starts a removal animation and returns its length in seconds. A fruit no target wants
	 * switches to its type + 6 look and pops away in place: 0.2 s wait, 1.0 to 1.4 in 0.08 s, then
	 * 1.4 to 0.3 in 0.14 s, reported as 0.46 s. A target fruit is replaced in its cell by a new
	 * sprite that flies at 800 px/s to its target icon, or to the coin counter in the bonus,
	 * reported as 0.2 s plus the flight.
	 */
	private float removeFruitSpriteAnimated(final FruitSprite fruit)
	{
		float moveTime;
		float delayTime;
		float time;
		
		final int targetIndex = compareWithTarget(fruit);
		
		if (targetIndex == -1)
		{
			fruit.setType(fruit.getType() + 6);
			
			fruit.setScaleCenterY(fruit.getHeightScaled()/2);
			fruit.clearEntityModifiers();
			
			fruit.registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					removeFruitSprite(fruit);
				}
			}, new DelayModifier(0.2f), new ScaleModifier(0.08f, 1.0f, 1.4f), new ScaleModifier(0.14f, 1.4f, 0.3f)));
			
			time = 0.46f;
		}
		
		else
		{
			int row = fruit.getRow();
			int column = fruit.getColumn();
			
			// The replacement is built from grids, so the caller must not have cleared the cell's
			// value yet. It is attached to layer 3 so it draws above the board, and callers set
			// the cell to null afterwards.
			fruitSprites[row][column] = gameActivity.getFruitSprite(grids[row][column]);
			fruitSprites[row][column].setPosition(points[row][column].x, points[row][column].y);
			fruitSprites[row][column].setInUse(true);
			fruitSprites[row][column].setRowColumn(row, column);
			fruitSprites[row][column].setMultiple(fruit.getMultiple());
			gameScene.getChildByIndex(3).attachChild(fruitSprites[row][column]);
			
			removeFruitSprite(fruit);
			
			final FruitSprite tempFruit = fruitSprites[row][column];
			if (tempFruit.getType() <= 6) tempFruit.setType(tempFruit.getType() + 6);
			
			tempFruit.setScaleCenterY(tempFruit.getHeightScaled()/2);
			tempFruit.clearEntityModifiers();
			
			if (lastGameState == 12) //go to the bonus
			{
				moveTime = MathUtils.distance(tempFruit.getX(), tempFruit.getY(),
						coinSprite.getX(), coinSprite.getY())/800.0f;
				
				tempFruit.registerEntityModifier(
						new SequenceEntityModifier(new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								
								recalculateCoin(tempFruit.getMultiple());
								removeFruitSprite(tempFruit);
							}
						}, new DelayModifier(0.2f), new ScaleModifier(0.08f, 1.0f, 1.4f),
								new ParallelEntityModifier(new ScaleModifier(moveTime, 1.4f, 0.6f),
										new MoveModifier(moveTime, tempFruit.getX(), coinSprite.getX(),
												tempFruit.getY(), coinSprite.getY())))
						);
				
				delayTime = 0.2f;
			}
			else
			{
				moveTime = MathUtils.distance(tempFruit.getX(), tempFruit.getY(),
						targetFruits[targetIndex].getX(), targetFruits[targetIndex].getY())/800.0f;
				
				tempFruit.registerEntityModifier(
						new SequenceEntityModifier(new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								recalculateTarget(targetIndex, tempFruit.getMultiple());
								removeFruitSprite(tempFruit);
							}
						}, new DelayModifier(0.2f), new ScaleModifier(0.08f, 1.0f, 1.4f),
								new ParallelEntityModifier(new ScaleModifier(moveTime, 1.4f, 0.6f),
										new MoveModifier(moveTime, tempFruit.getX(), targetFruits[targetIndex].getX(),
												tempFruit.getY(), targetFruits[targetIndex].getY())))
						);
				
				delayTime = 0.2f;
			}
			
			
			time = delayTime + moveTime;
		}
		
		return time;
	}
	
	/**
	 * Each landing fruit counts 1 plus its multiple, down to 0, where the check mark appears and
	 * winGame sees the target met.
	 */
	private void recalculateTarget(final int index, final int multiple)
	{
		synchronized (this)
		{
			// For example, with 5 still needed, a fruit of multiple 2 leaves 5 - 1 - 2 = 2. The
			// clamp stops overshoot, so 1 needed and multiple 3 gives 0.
			targetNeeds[index].setNumber(Math.max(0, targetNeeds[index].getNumber() - 1 - multiple));
		
			// The check mark appears and pulses only the first time the count reaches zero.
			if (targetNeeds[index].getNumber() == 0 && !targetOks[index].isVisible())
			{
				targetOks[index].setVisible(true);
				targetOks[index].clearEntityModifiers();
				
				targetOks[index].registerEntityModifier(
						new SequenceEntityModifier(new ScaleModifier(0.1f, 1.0f, 1.8f), new ScaleModifier(0.1f, 1.8f, 1.0f)));
			}
			
			targetFruits[index].clearEntityModifiers();
			targetFruits[index].registerEntityModifier(
					new SequenceEntityModifier(new ScaleModifier(0.1f, 0.6f, 0.8f), new ScaleModifier(0.1f, 0.8f, 0.6f)));
		}
	}
	
	/**
	 * Each fruit reaching the counter adds 1 plus its multiple, so a multiple of 2 adds 3 coins.
	 */
	private void recalculateCoin(final int multiple)
	{
		synchronized (this)
		{
			coinSprite.animate();
			coinString.setNumber(coinString.getNumber() + multiple + 1);
		}
	}
	
	// --------------------------------------------------------------
	
	private float removeBubbleSpriteAnimated(final SingleSprite bubbleSprite)
	{
		bubbleSprite.clearEntityModifiers();
		
		bubbleSprite.registerEntityModifier(new ParallelEntityModifier(new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				removeBubbleSprite(bubbleSprite);
			}
		}, new ScaleModifier(0.5f, bubbleSprite.getScaleX(), bubbleSprite.getScaleX() * 6.0f,
				bubbleSprite.getScaleY(), bubbleSprite.getScaleY() * 6.0f),
				new AlphaModifier(0.5f, 1, 0)));
		
		return 0.5f;
	}
	
	private void removeBubbleSprite(final SingleSprite bubbleSprite)
	{
		gameActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				bubbleSprite.detachSelf();
				bubbleSprite.setInUse(false);
			}
		});
	}
	
	/**
	 * Releases the sprite at once and plays a break animation with 20 ms frames centred on the
	 * cell, released when it ends. It reports 0.4 s for waitInterval.
	 */
	private float removeGlassIce(final FruitSprite fruit, final int row, final int column)
	{
		removeFruitSprite(fruit);
		
		final MultiSprite glassBreak = gameActivity.getGlassBreak();
		glassBreak.setPosition(points[row][column].x + (56 - glassBreak.getWidthScaled())/2,
				points[row][column].y + (56 - glassBreak.getHeightScaled())/2);
		glassBreak.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(glassBreak);
		
		glassBreak.animate(20, false, new MyAnimationListener() {
			
			@Override
			public void onAnimationFinished(AnimatedSprite animatedSprite) {
				removeMultiSprite(glassBreak);
			}
		});
		
		return 0.4f;
	}
	
	private void removeMultiSprite(final MultiSprite multiSprite)
	{
		gameActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				multiSprite.detachSelf();
				multiSprite.setInUse(false);
			}
		});
	}
	
	// --------------------------------------------------------------
	
	private void clearSpecialFruit()
	{
		Iterator<Map.Entry<String, FruitSprite>> iter = specialFruitClears.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, FruitSprite> entry = iter.next();
			
			FruitSprite fruit = specialFruitClears.get(entry.getKey());
			
			int row = fruit.getRow();
			int column = fruit.getColumn();
			
			float time;
			
			if (fruit.getType() == 16)
			{
				time = removeGlassIce(fruit, row, column);
				
				if (gameActivity.effectState)
				{
					gameActivity.iceBreakSound.stop();
					gameActivity.iceBreakSound.play();
				}
				
				if (waitInterval < time)
				{
					waitInterval = time;
				}
				
				grids[row][column] = 0;
				fruitSprites[row][column] = null;
			}
			else if (compareWithTarget(fruit) == -1)
			{
				fruit.multipleAnimated();
				
				grids[row][column] ++;
				fruit.setType(fruit.getType() + 1);
			}
			else
			{
				time = removeFruitSpriteAnimated(fruit);
				
				if (waitInterval < time)
				{
					waitInterval = time;
				}
				
				grids[row][column] = 0;
				fruitSprites[row][column] = null;
				
			}
		}
		
		specialFruitClears.clear();
	}
	
	
	/**
	 * Scratch results of the fall path search: the last cell reached and the path length in cells.
	 * downPath, leftPath and rightPath write them and fallFruitByPath reads them, so each fruit's
	 * path is finished before the next one is searched.
	 */
	private int finalRow;
	private int finalColumn;
	private float fallDistance;
	/**
	 * Once the removal animations are over, moves fruit down, refills the top row and switches to
	 * state 9.
	 */
	private void logicFall(float secondsElapsed)
	{
		waitTime += secondsElapsed;
		if (waitTime < waitInterval) return;
		waitTime = 0;
		
		// Rows are processed bottom-up so lower fruit move before the ones above them search. The
		// second pass picks up fruit whose path only opened when cells handled later in the first
		// pass moved.
		for (int i = ROWS - 1; i >= 0; i--)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				fallFruitSprite(fruitSprites[i][j], false);
			}
		}
		
		for (int i = ROWS - 1; i >= 0; i--)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				fallFruitSprite(fruitSprites[i][j], false);
			}
		}
		
		/**
		 * make the new jellies
		 */
		
		for (int j = 0; j < COLUMNS; j++) //top
		{
			// Spawns fruit above an empty top cell. The nth spawn starts n*116 px above it (two
			// cells per step) and falls at once, which often empties the top cell again. The loop
			// ends when a spawn can't move down, so the column is full. Top cells holding a hole
			// or special are never refilled, because their grid value is not 0.
			int num = 0;
			while (grids[0][j] == 0)
			{
				num ++;
				
				grids[0][j] = fruitTypes[MathUtils.random(1, fruitMaxNum) - 1];
				FruitSprite newJelly = gameActivity.getFruitSprite(grids[0][j]);
				
				newJelly.setPosition(points[0][j].x, points[0][j].y - (num*58*2));
				newJelly.setInUse(true);
				newJelly.setRowColumn(0, j);
				gameScene.getChildByIndex(2).attachChild(newJelly);
				
				fruitSprites[0][j] = newJelly;
				fruitSprites[0][j].clearEntityModifiers();
				
				fallFruitSprite(fruitSprites[0][j], true);
			}
		}
		
		waitCheckTime = 0;
		gameState = 9;
	}
	
	/**
	 * Moves one fruit along its fall path. Empty cells, special fruit and bubbled fruit stay put.
	 * A new fruit first drops to its top cell, adding the spawn height in cells: 116 px gives (116
	 * + 10) / 58, about 2.2. The board search then continues from row 0.
	 */
	private void fallFruitSprite(FruitSprite fruit, boolean isNewJelly)
	{
		if (fruit == null) return;
		
		if (fruit.getType() > 6) return;
		
		if (bubbleSprites[fruit.getRow()][fruit.getColumn()] != null) return;
		
		fruitPath.clear();
		fallDistance = 0;
		if (isNewJelly)
		{
			fruitPath.add(points[0][fruit.getColumn()]);
			finalRow = 0;
			finalColumn = fruit.getColumn();
			fallDistance += (points[0][fruit.getColumn()].y - fruit.getY() + 10)/58;
		}
		
		findFruitPath(fruit.getRow(), fruit.getColumn());
		fallFruitByPath(fruit, isNewJelly);
	}
	
	// --------------------------------------------------------------
	
	private void findFruitPath(int row, int column)
	{
		if (downPath(row, column))
		{
			findFruitPath(finalRow, finalColumn);
		}
		else if (leftPath(row, column))
		{
			findFruitPath(finalRow, finalColumn);
		}
		else if (rightPath(row, column))
		{
			findFruitPath(finalRow, finalColumn);
		}
	}
	
	/**
	 * Walks down through empty cells. It stops before the first filled cell, hole or board edge,
	 * or inside an empty cell that has a bubble. For example, from row 2 with rows 3 and 4 empty
	 * and row 5 filled, it lands on row 4 and adds 2 to the distance.
	 */
	private boolean downPath(int rowNow, int columnNow)
	{
		boolean blank = false;
		int row = rowNow + 1;
		int column = columnNow;
		
		while (row < ROWS && grids[row][column] == 0)
		{
			blank = true;
			row ++;
			if (bubbleSprites[row - 1][column] != null) break;
		}
		
		if (blank)
		{
			row --;
			fruitPath.add(points[row][column]);
			
			finalRow = row;
			finalColumn = column;
			fallDistance += finalRow - rowNow; 
		}
		
		return blank;
	}

	/**
	 * True when the cell is empty and nothing will drop into it from straight above, which is when
	 * a diagonal slide into it is allowed. Looking up the column from the cell itself, a bubble,
	 * special fruit or hole found first means true. A normal fruit found first means false,
	 * because that fruit drops straight in. Empty all the way to row 0 also means false, because
	 * the top-row refill will reach the cell.
	 */
	private boolean isBlankNoTop(final int row, final int column)
	{
		if (grids[row][column] == 0)
		{
			for (int temRow = row; temRow >= 0; temRow--)
			{
				if (grids[temRow][column] > 6) //special fruit
				{
					return true;
				}
				else if (bubbleSprites[temRow][column] != null) //bubble
				{
					return true;
				}
				else if (grids[temRow][column] > 0) //normal fruit
				{
					return false;
				}
				else if (grids[temRow][column] < 0) //obstacle
				{
					return true;
				}
				else //== 0
				{
					if (temRow == 0)
					{
						return false;
					}
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * One diagonal step down-left if isBlankNoTop allows it, counted as one cell of distance.
	 */
	private boolean leftPath(int rowNow, int columnNow)
	{
		boolean blank = false;
		int row = rowNow + 1;
		int column = columnNow - 1;
		
		if (row < ROWS && column >= 0)
		{
			if (isBlankNoTop(row, column))
			{
				fruitPath.add(points[row][column]);
				
				finalRow = row;
				finalColumn = column;
				fallDistance += 1;
				blank = true;
			}
		}
		
		return blank;
	}
	
	/**
	 * Mirror of leftPath: one diagonal step down-right if isBlankNoTop allows it.
	 */
	private boolean rightPath(int rowNow, int columnNow)
	{
		boolean blank = false;
		int row = rowNow + 1;
		int column = columnNow + 1;
		
		if (row < ROWS && column < COLUMNS)
		{
			if (isBlankNoTop(row, column))
			{
				fruitPath.add(points[row][column]);
				
				finalRow = row;
				finalColumn = column;
				fallDistance += 1;
				blank = true;
			}
		}
		
		return blank;
	}

	/**
	 * Animates the fruit from its position through the queued points at 0.08 s per cell, so 3
	 * cells take 0.24 s. It marks the fruit FRUIT_MOVING until arrival, which logicCheckFall waits
	 * on. The grid values and sprites of the start and final cells are exchanged at once, not on
	 * arrival, so later searches this frame already see the fruit in its final cell. With an empty
	 * path nothing happens.
	 */
	private void fallFruitByPath(final FruitSprite fruit, boolean isNewJelly)
	{
		if (fruitPath.size() == 0) return;
		
		final int row = fruit.getRow();
		final int column = fruit.getColumn();
		
		PathModifier.Path path = new PathModifier.Path(fruitPath.size() + 1);
		path.to(fruit.getX(), fruit.getY());
		while (fruitPath.size() != 0)
		{
			Point temp = fruitPath.remove();
			path.to(temp.x, temp.y);
		}
		
		fruit.clearEntityModifiers();
		fruit.setFruitState(FruitSprite.FRUIT_MOVING);
		fruit.registerEntityModifier(new PathModifier(0.08f*fallDistance, path, new IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				fruit.fallAnimated();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				fruit.setFruitState(FruitSprite.FRUIT_NORMAL);
				fruit.fallDownAnimated();
			}
		}));
		
		int type = grids[finalRow][finalColumn];
		grids[finalRow][finalColumn] = grids[row][column];
		grids[row][column] = type;
		
		FruitSprite tempJelly = fruitSprites[finalRow][finalColumn];
		fruitSprites[finalRow][finalColumn] = fruitSprites[row][column];
		if (fruitSprites[finalRow][finalColumn] != null)
		{
			fruitSprites[finalRow][finalColumn].setRowColumn(finalRow, finalColumn);
		}
		fruitSprites[row][column] = tempJelly;
		if (fruitSprites[row][column] != null)
		{
			fruitSprites[row][column].setRowColumn(row, column);
		}
		
	}
	
	/**
	 * False while any fruit is still moving along a fall path.
	 */
	private boolean isAllNormal()
	{
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (fruitSprites[i][j] != null && fruitSprites[i][j].getFruitState() == FruitSprite.FRUIT_MOVING)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	// --------------------------------------------------------------
	
	private void getAllCanRemoveFruit()
	{
		fruitClears.clear();
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				checkHorizontal(i, j); //check horizontal
				checkVertical(i, j); //check vertical
				
				boolean isHorizontal = false;
				boolean isVertical = false;
				
				if (horiList.size() >= 3)
				{
					isHorizontal = true;
					for (int k = 0; k < horiList.size(); k++)
					{
						FruitSprite temp = horiList.get(k);
						
						fruitClears.put(getKey(temp.getRow(), temp.getColumn()), temp);
					}
				}
				if (vertList.size() >= 3)
				{
					isVertical = true;
					for (int k = 0; k < vertList.size(); k++)
					{
						FruitSprite temp = vertList.get(k);
						
						fruitClears.put(getKey(temp.getRow(), temp.getColumn()), temp);
					}
				}
				
				if (isHorizontal && isVertical) //cross style
				{
					fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_CROSS);
				}
				else if (horiList.size() >= 5) //horizontal line of 5
				{
					if (j == 0 || (j > 0 && (fruitSprites[i][j - 1] == null
							|| (fruitSprites[i][j - 1] != null && fruitSprites[i][j - 1].getType() != fruitSprites[i][j].getType()))))
					{
						fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_ALL);
					}
				}
				else if (vertList.size() >= 5) //vertical line of 5
				{
					if (i == 0 || (i > 0 && (fruitSprites[i - 1][j] == null
							|| (fruitSprites[i - 1][j] != null && fruitSprites[i - 1][j].getType() != fruitSprites[i][j].getType()))))
					{
						fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_ALL);
					}
				}
				else if (horiList.size() >= 4) //horizontal line of 4
				{
					if (j == 0 || (j > 0 && (fruitSprites[i][j - 1] == null
							|| (fruitSprites[i][j - 1] != null && fruitSprites[i][j - 1].getType() != fruitSprites[i][j].getType()))))
					{
						fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_V);
					}
				}
				else if (vertList.size() >= 4) //vertical line of 4
				{
					if (i == 0 || (i > 0 && (fruitSprites[i - 1][j] == null
							|| (fruitSprites[i - 1][j] != null && fruitSprites[i - 1][j].getType() != fruitSprites[i][j].getType()))))
					{
						fruitSprites[i][j].setFruitCate(FruitSprite.FRUIT_H);
					}
				}
						
			}
		}
	}
	
	// --------------------------------------------------------------
	
	private boolean winGame()
	{
		boolean complete = true;
		for (int i = 0; i < targetNum; i++)
		{
			if (targetNeeds[i].getNumber() != 0)
			{
				complete = false;
				break;
			}	
		}
		
		return complete;
	}
	
	/**
	 * Runs once everything has landed and a further 0.26 s has passed. It takes the first of these
	 * that applies: clear new runs as a cascade with multiples kept, handle a met goal, lose when
	 * moves are gone, shuffle when no swap can match, or wait for input.
	 */
	private void logicCheckFall(float secondsElapsed)
	{
		if (!isAllNormal()) return;
		
		waitCheckTime += secondsElapsed;
		if (waitCheckTime < waitCheckInterval) return;
		waitCheckTime = 0;
		
		getAllCanRemoveFruit();
		
		if (fruitClears.size() != 0)
		{
			fruitClearBombs(false);
		}
		else if (winGame())
		{
			// With the goal met and no moves left, it goes straight to the win screen. With moves
			// left, the first time shows the goal-complete banner and then starts bonus time
			// (state 12). Later passes inside the bonus go back to state 12 until the moves run
			// out.
			if (moveString.getNumber() == 0)
			{
				gameState = 10;
			}
			else
			{
				if (lastGameState == 12) //bonus time
				{
					gameState = 12;
					return;
				}
				
				if (gameActivity.effectState) gameActivity.winSound.play();
				
				gameState = -1;
				
				for (int i = 0; i < ROWS; i++)
				{
					for (int j = 0; j < COLUMNS; j++)
					{
						if (fruitSprites[i][j] != null)
						{
							// Each row's animation starts 0.06 s after the row above.
							fruitSprites[i][j].showAnimated(0.06f*i);
						}
					}
				}
				
				grayBg.clearEntityModifiers();
				grayBg.setAlpha(0);
				grayBg.setVisible(true);
				grayBg.registerEntityModifier(new AlphaModifier(0.8f, 0, 0.6f));
				
				targetCompleteSprite.setVisible(true);
				targetCompleteSprite.clearEntityModifiers();
				
				final float centerY = 146 + (464 - targetCompleteSprite.getHeightScaled())/2;
				targetCompleteSprite.registerEntityModifier(
						new SequenceEntityModifier(new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								grayBg.setVisible(false);
								targetCompleteSprite.setVisible(false);
								gameState = 12;
							}
						}, new MoveModifier(0.6f, targetCompleteSprite.getX(), targetCompleteSprite.getX(), -targetCompleteSprite.getHeightScaled(), centerY, EaseStrongIn.getInstance()),
							new DelayModifier(0.5f), new MoveModifier(0.6f, targetCompleteSprite.getX(), targetCompleteSprite.getX(), centerY, FruitSmash.CAMERA_HEIGHT, EaseStrongIn.getInstance())
				));
			}
		}
		else if (moveString.getNumber() <= 0)
		{
			gameState = 11;
		}
		else if (!checkMove())
		{
			gameState = -1; //pause logic update
			
			showNoMoveSprite();
			
		}
		else
		{
			gameState = 3;
		}
		
	}
	
	// --------------------------------------------------------------
	
	private void logicBonusTime()
	{
		// Spends one remaining move. It picks a random normal fruit, each equally likely, and
		// flies a bonus sprite to it from the top-left corner in 0.3 s. On arrival it marks the
		// bonus phase, so target fruit now turn into coins, and fires bonusFruit.
		gameState = -1; //pause logic update
		
		moveString.setNumber(moveString.getNumber() - 1);
		
		final int totalFruit = getFruitNum();
		final FruitSprite fruit = getFruitByIndex(MathUtils.random(1, totalFruit));
		
		final SingleSprite bonusMultiple = gameActivity.getBonusMultiple();
		bonusMultiple.setPosition(14, 20);
		bonusMultiple.setInUse(true);
		gameScene.getChildByIndex(3).attachChild(bonusMultiple);
		
		PathModifier.Path path = new PathModifier.Path(2);
		path.to(bonusMultiple.getX(), bonusMultiple.getY());
		path.to(points[fruit.getRow()][fruit.getColumn()].x + (56 - bonusMultiple.getWidthScaled())/2,
				points[fruit.getRow()][fruit.getColumn()].y + (56 - bonusMultiple.getHeightScaled())/2);
		
		bonusMultiple.clearEntityModifiers();
		bonusMultiple.registerEntityModifier(
				new ParallelEntityModifier(new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						lastGameState = 12;
						bonusFruit(fruit);
						removeSingleSprite(bonusMultiple);
					}
				}, new ScaleModifier(0.24f, 0.6f, 1.0f), new PathModifier(0.3f, path)));
	}
	
	/**
	 * Clears the chosen fruit's row, column or both, each with chance 1/3 (1 row, 2 column, 3
	 * both), using the same beams as crossFruit. It then runs fruitClearBombs, which leads through
	 * the fall back to logicCheckFall and the next bonus shot.
	 */
	private void bonusFruit(final FruitSprite fruit)
	{
		int type = MathUtils.random(1, 3);
		
		if (type == 1 || type == 3)
		{
			//horizontal
			final SingleSprite crossHSprite = gameActivity.getCrossH();
			crossHSprite.setPosition(offsetX + (COLUMNS*58 - crossHSprite.getWidthScaled())/2, points[fruit.getRow()][0].y + (56 - crossHSprite.getHeightScaled())/2);
			crossHSprite.setInUse(true);
			gameScene.getChildByIndex(3).attachChild(crossHSprite);
			
			crossHSprite.clearEntityModifiers();
			crossHSprite.setScale(0.4f, 0.3f);
			crossHSprite.registerEntityModifier(
					new ScaleModifier(0.3f, 0.4f, 1.6f, 0.3f, 1.6f, new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
						
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							removeSingleSprite(crossHSprite);
						}
					}));
			
			
			for (int i = 0; i < COLUMNS; i++)
			{
				final int row = fruit.getRow();
				final int column = i;
				
				if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6)
				{
					fruitClears.put(getKey(row, column), fruitSprites[row][column]);
				}
			}
		}
		
		if (type == 2 || type == 3)
		{
			//vertical
			final SingleSprite crossVSprite = gameActivity.getCrossV();
			crossVSprite.setPosition(points[0][fruit.getColumn()].x + (56 - crossVSprite.getWidthScaled())/2, offsetY + (ROWS*58 - crossVSprite.getHeightScaled())/2);
			crossVSprite.setInUse(true);
			gameScene.getChildByIndex(3).attachChild(crossVSprite);
			
			crossVSprite.clearEntityModifiers();
			crossVSprite.setScale(0.3f, 0.4f);
			crossVSprite.registerEntityModifier(
					new ScaleModifier(0.3f, 0.3f, 1.6f, 0.4f, 1.6f, new IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							removeSingleSprite(crossVSprite);
						}
					}));
			
			for (int i = 0; i < ROWS; i++)
			{
				final int row = i;
				final int column = fruit.getColumn();
				
				if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6)
				{
					fruitClears.put(getKey(row, column), fruitSprites[row][column]);
				}
			}
		}
		
		fruitClearBombs(true);
		
		if (gameActivity.effectState)
		{
			gameActivity.crossSound.play();
		}
	}
	
	/**
	 * Counts the fruit on the board with a normal type, used to pick a bonus target.
	 */
	private int getFruitNum()
	{
		int num = 0;
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= 6)
				{
					num ++;
				}
			}
		}
		
		return num;
	}
	
	/**
	 * Returns the index-th normal fruit in row-major order, counting from 1. Past the end it
	 * returns the last one found, or null if there are none.
	 */
	private FruitSprite getFruitByIndex(int index)
	{
		int num = 0;
		FruitSprite fruit = null;
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= 6)
				{
					num ++;
					fruit = fruitSprites[i][j];
					if (num == index)
					{
						return fruit;
					}
				}
			}
		}
		
		
		return fruit;
	}
	
	// --------------------------------------------------------------
	
	private void logicShowWin()
	{
		// Opens the win scene and saves progress. It awards 3 stars at or above threeStars[2], 2
		// at or above threeStars[1], otherwise 1; thresholds 49 and 70 with 55 removed fruit give
		// 2. It unlocks the next level when this level is at or past the stored top level (default
		// 1), keeps the best star count per level and stores the coins.
		gameState = -1; //pause logic update
		
		gameActivity.winSprite.setScale(0.4f);
		gameActivity.winSprite.clearEntityModifiers();
		gameActivity.winSprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f, 1));
		gameScene.setChildScene(gameActivity.winScene);
		
		gameActivity.coinString.setNumber(coinString.getNumber());
		int star_num;
		if (starProgress >= threeStars[2])
		{
			star_num = 3;
		}
		else if (starProgress >= threeStars[1])
		{
			star_num = 2;
		}
		else
		{
			star_num = 1;
		}
		
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPre.edit();
		
		if (gameActivity.currLevel >= sharedPre.getInt("toplevel", 1)) //new level, update toplevel number
		{
			edit.putInt("toplevel", gameActivity.currLevel + 1);
		}
		
		int stars = sharedPre.getInt("starnum" + gameActivity.currLevel, 0);
		if (star_num > stars)
		{
			edit.putInt("starnum" + gameActivity.currLevel, star_num);
		}
		
		edit.putInt("coin", coinString.getNumber());
		
		edit.commit();
		
		showStar(star_num, 1);
		if (star_num >= 2)
		{
			showStar(star_num, 2);
		}
		if (star_num >= 3)
		{
			showStar(star_num, 3);
		}
		
		if (MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.pause();
	}
	
	/**
	 * Brings in star 1, 2 or 3 after 0.2, 0.8 or 1.4 s, scaling 20 to 1 while fading in over 0.6
	 * s, then plays its sound and effect. The star whose index equals starNum is the last one
	 * shown, and it also reveals the three buttons and the ad.
	 */
	private void showStar(final int starNum, final int index)
	{
		float delayTime;
		Sprite starSprite;
		MultiSprite starEffect;
		
		if (index == 1)
		{
			starSprite = gameActivity.star1Sprite;
			starEffect = gameActivity.star1Effect;
			delayTime = 0.2f;
		}
		else if (index == 2)
		{
			starSprite = gameActivity.star2Sprite;
			starEffect = gameActivity.star2Effect;
			delayTime = 0.8f;
		}
		else
		{
			starSprite = gameActivity.star3Sprite;
			starEffect = gameActivity.star3Effect;
			delayTime = 1.4f;
		}
		
		final MultiSprite temp = starEffect;
		
		starSprite.clearEntityModifiers();
		starSprite.setVisible(true);
		starSprite.registerEntityModifier(
				new SequenceEntityModifier(new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						if (index == starNum)
						{
							gameActivity.menuButton.setVisible(true);
							gameActivity.resetButton.setVisible(true);
							gameActivity.nextButton.setVisible(true);
							
							gameActivity.showIMAd();
						}
						
						//play sound
						if (gameActivity.effectState) gameActivity.starOKSounds[index - 1].play();
						
						//show effect
						temp.setVisible(true);
						temp.effectAnimated(50);
					}
				},  new DelayModifier(delayTime), new ParallelEntityModifier(new ScaleModifier(0.6f, 20.0f, 1.0f),
						new AlphaModifier(0.6f, 0, 1))
					));
	}
	
	// --------------------------------------------------------------
	
	private void logicShowLose()
	{
		// Opens the lose scene and stores the coin balance. Level unlocks and stars are left
		// untouched.
		gameState = -1; //pause logic update
		
		gameActivity.loseSprite.setScale(0.4f);
		gameActivity.loseSprite.clearEntityModifiers();
		gameActivity.loseSprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f, 1));
		gameScene.setChildScene(gameActivity.loseScene);
		
		gameActivity.loseCoinString.setNumber(coinString.getNumber());
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data", Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPre.edit();
		edit.putInt("coin", coinString.getNumber());
		edit.commit();
		
		if (gameActivity.effectState)
		{
			gameActivity.loseSound.play();
		}
		
		if (MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.pause();
		
		gameActivity.showIMAd();
		
	}
	
	// --------------------------------------------------------------
	
	private void logicRearrange()
	{
		// Shuffles the board when no swap can match. Every normal, bubble-free fruit is gathered
		// with its grid value and dealt back to the same set of cells in random order. The same
		// index is removed from both lists, so each sprite keeps its value. Fruit glide to their
		// new cells in 1 s, then a one-shot 1 s timer sets state 9, which clears any runs the
		// shuffle made and checks again for a possible move.
		gameState = -1; //pause logic update
		
		fruitArranges.clear();
		gridArranges.clear();
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= 6 && bubbleSprites[i][j] == null)
				{
					fruitArranges.add(fruitSprites[i][j]);
					gridArranges.add(grids[i][j]);
				}
			}
		}
		
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				if (fruitSprites[i][j] != null && fruitSprites[i][j].getType() <= 6 && bubbleSprites[i][j] == null)
				{
					int index = MathUtils.random(0, fruitArranges.size() - 1);
					fruitSprites[i][j] = fruitArranges.remove(index);
					grids[i][j] = gridArranges.remove(index);
					fruitSprites[i][j].setRowColumn(i, j);
					
					final int row = i;
					final int column = j;
					
					fruitSprites[i][j].clearEntityModifiers();
					fruitSprites[i][j].registerEntityModifier(
							new MoveModifier(1.0f, fruitSprites[row][column].getX(), points[row][column].x,
									fruitSprites[row][column].getY(), points[row][column].y)
						);
				}
			}
		}
		
		
		gameScene.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				
				gameScene.unregisterUpdateHandler(pTimerHandler);
				gameState = 9;
			}
		}));
		
		if (gameActivity.effectState) gameActivity.shuffleSound.play();
	}
	
	
	// --------------------------------------------------------------
	// touch down and init combo
	// --------------------------------------------------------------
	
	public void touchDownRowColumn(int row, int column)
	{
		// Handles a tap on a board cell and ignores empty and special cells. With an item armed,
		// the tap uses it on that fruit, bubbled or not. Otherwise a bubbled fruit can't be
		// picked. The first tap selects a fruit, and a second tap on an orthogonal neighbour
		// starts the swap (state 5). Any other second tap, including the same fruit again, moves
		// the selection to the tapped fruit.
		if (fruitSprites[row][column] == null) return;
		
		if (fruitSprites[row][column].getType() > 6) return;
		
		if (comboSprite != null) //combo
		{
			comboFruit(fruitSprites[row][column]);
			
		}
		else //swap
		{
			if (bubbleSprites[row][column] != null) return;
			
			if (firstFruit == null)
			{
				firstFruit = fruitSprites[row][column];
				selectedSprite.setVisible(true);
				selectedSprite.setScale(1.0f);
				selectedSprite.setPosition(firstFruit.getX() + (firstFruit.getWidthScaled() - selectedSprite.getWidthScaled())/2,
						firstFruit.getY() + (firstFruit.getHeightScaled() - selectedSprite.getHeightScaled())/2);
				
				firstFruit.touchAnimated();
			}
			else
			{
				secondFruit = fruitSprites[row][column];
				
				int firstRow = firstFruit.getRow();
				int firstColumn = firstFruit.getColumn();
				int secondRow = secondFruit.getRow();
				int secondColumn = secondFruit.getColumn();
				
				selectedSprite.setVisible(false);
				
				if (firstRow == secondRow && (firstColumn == secondColumn + 1 || firstColumn == secondColumn - 1))
				{
					gameState = 5;
				}
				else if (firstColumn == secondColumn && (firstRow == secondRow + 1 || firstRow == secondRow - 1))
				{
					gameState = 5;
				}
				else
				{
					firstFruit.setCurrentTileIndex(firstFruit.getType() - 1); //reset the tile index
					
					firstFruit = fruitSprites[row][column];
					selectedSprite.setVisible(true);
					selectedSprite.setScale(1.0f);
					selectedSprite.setPosition(firstFruit.getX() + (firstFruit.getWidthScaled() - selectedSprite.getWidthScaled())/2,
							firstFruit.getY() + (firstFruit.getHeightScaled() - selectedSprite.getHeightScaled())/2);
					
					secondFruit = null;
					
					firstFruit.touchAnimated();
				}
				
			}
		}
		
	}
	
	private void comboFruit(FruitSprite fruit)
	{
		// Uses the armed item on the tapped fruit, with beam or explosion effects. Type 0 clears
		// just that fruit, 1 its row, 3 its row and column, 4 every fruit of its type, and any
		// other type (2) the 3x3 square around it. The clear runs as a player action, so multiples
		// are recalculated. Then the price is subtracted and the item disarmed; no move is spent.
		gameState = -1;
		
		if (comboSprite.getType() == 0) //single remove
		{
			fruitClears.put(getKey(fruit.getRow(), fruit.getColumn()), fruit);
		}
		else if (comboSprite.getType() == 1) //auto H
		{
			for (int i = 0; i < COLUMNS; i++)
			{
				int row = fruit.getRow();
				int column = i;
				
				if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6)
				{
					fruitClears.put(getKey(row, column), fruitSprites[row][column]);
				}
			}
			
			comboH(fruit);
			
			//play sound
			if (gameActivity.effectState)
			{
				gameActivity.crossSound.stop();
				gameActivity.crossSound.play();
			}
		}
		else if (comboSprite.getType() == 4) //same color
		{
			for (int row = 0; row < ROWS; row++)
			{
				for (int column = 0; column < COLUMNS; column++)
				{
					if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() == fruit.getType())
					{
						fruitClears.put(getKey(row, column), fruitSprites[row][column]);
					}
				}
			}
		}
		else if (comboSprite.getType() == 3) //auto H + V
		{
			for (int i = 0; i < COLUMNS; i++)
			{
				int row = fruit.getRow();
				int column = i;
				
				if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6)
				{
					fruitClears.put(getKey(row, column), fruitSprites[row][column]);
				}
			}
			
			for (int i = 0; i < ROWS; i++)
			{
				int row = i;
				int column = fruit.getColumn();
				
				if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6)
				{
					fruitClears.put(getKey(row, column), fruitSprites[row][column]);
				}
			}
			
			comboH(fruit);
			comboV(fruit);
			
			//play sound
			if (gameActivity.effectState)
			{
				gameActivity.crossSound.stop();
				gameActivity.crossSound.play();
			}
		}
		else //bomb
		{
			int row = fruit.getRow();
			int column = fruit.getColumn();
			
			addBombFruit(row, column + 1);
			addBombFruit(row, column);
			addBombFruit(row, column - 1);
			
			addBombFruit(row + 1, column + 1);
			addBombFruit(row + 1, column);
			addBombFruit(row + 1, column - 1);
			
			addBombFruit(row - 1, column + 1);
			addBombFruit(row - 1, column);
			addBombFruit(row - 1, column - 1);
			
			addBombSprite(row, column);
		}
		
		fruitClearBombs(true);
		
		coinString.setNumber(coinString.getNumber() - comboSprite.getCoinNeed());
		comboSprite.stopAnimated();
		comboSprite = null;
	}
	
	/**
	 * Adds the cell to the clear only if it is on the board and holds a normal fruit, so
	 * neighbours of edge cells that fall off the board are skipped.
	 */
	private void addBombFruit(int row, int column)
	{
		if (row >= 0 && row < ROWS && column >= 0 && column < COLUMNS)
		{
			if (fruitSprites[row][column] != null && fruitSprites[row][column].getType() <= 6)
			{
				fruitClears.put(getKey(row, column), fruitSprites[row][column]);
			}
		}
	}
	
	/**
	 * Creates the explosion on the update thread, centred on the cell, with 40 ms frames, and
	 * releases it when the animation ends.
	 */
	private void addBombSprite(final int row, final int column)
	{
		gameActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				
				final MultiSprite bombSprite = gameActivity.getBomb();
				bombSprite.setPosition(points[row][column].x + (56 - bombSprite.getWidthScaled())/2,
						points[row][column].y + (56 - bombSprite.getHeightScaled())/2);
				bombSprite.setInUse(true);
				gameScene.getChildByIndex(3).attachChild(bombSprite);
				
				bombSprite.animate(40, false, new MyAnimationListener() {
					
					@Override
					public void onAnimationFinished(AnimatedSprite animatedSprite) {
						removeMultiSprite(bombSprite);
					}
				});
			}
		});
	}
	
	/**
	 * Beam effect only, created on the update thread; comboFruit has already queued the row's
	 * fruit.
	 */
	private void comboH(final FruitSprite fruit)
	{
		gameActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				final SingleSprite crossHSprite = gameActivity.getCrossH();
				crossHSprite.setPosition(offsetX + (COLUMNS*58 - crossHSprite.getWidthScaled())/2, points[fruit.getRow()][0].y + (56 - crossHSprite.getHeightScaled())/2);
				crossHSprite.setInUse(true);
				gameScene.getChildByIndex(3).attachChild(crossHSprite);
				
				crossHSprite.clearEntityModifiers();
				crossHSprite.setScale(0.4f, 0.3f);
				crossHSprite.registerEntityModifier(
						new ScaleModifier(0.3f, 0.4f, 1.6f, 0.3f, 1.6f, new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								removeSingleSprite(crossHSprite);
							}
						}));
			}
		});
	}
	
	private void comboV(final FruitSprite fruit)
	{
		gameActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				final SingleSprite crossVSprite = gameActivity.getCrossV();
				crossVSprite.setPosition(points[0][fruit.getColumn()].x + (56 - crossVSprite.getWidthScaled())/2, offsetY + (ROWS*58 - crossVSprite.getHeightScaled())/2);
				crossVSprite.setInUse(true);
				gameScene.getChildByIndex(3).attachChild(crossVSprite);
				
				crossVSprite.clearEntityModifiers();
				crossVSprite.setScale(0.3f, 0.4f);
				crossVSprite.registerEntityModifier(
						new ScaleModifier(0.3f, 0.3f, 1.6f, 0.4f, 1.6f, new IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								removeSingleSprite(crossVSprite);
							}
						}));
			}
		});
	}
	
	// --------------------------------------------------------------
	// touch move and end
	// --------------------------------------------------------------
	
	private void showCoinNotEnough()
	{
		// Pauses the logic, dims the screen and drops the not-enough-coins banner to the board
		// centre and back out: 0.6 s in, 0.6 s hold, 0.6 s out. Then it returns to idle state 3.
		gameState = -1; //pause logic update
		
		grayBg.clearEntityModifiers();
		grayBg.setAlpha(0);
		grayBg.setVisible(true);
		grayBg.registerEntityModifier(new AlphaModifier(0.8f, 0, 0.6f));
		
		notEnoughSprite.setVisible(true);
		notEnoughSprite.clearEntityModifiers();
		
		final float centerY = 146 + (464 - notEnoughSprite.getHeightScaled())/2;
		notEnoughSprite.registerEntityModifier(
				new SequenceEntityModifier(new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						grayBg.setVisible(false);
						notEnoughSprite.setVisible(false);
						gameState = 3;
					}
				}, new MoveModifier(0.6f, notEnoughSprite.getX(), notEnoughSprite.getX(), -notEnoughSprite.getHeightScaled(), centerY, EaseStrongIn.getInstance()),
					new DelayModifier(0.6f), new MoveModifier(0.6f, notEnoughSprite.getX(), notEnoughSprite.getX(), centerY, FruitSmash.CAMERA_HEIGHT, EaseStrongIn.getInstance())
		));
		
	}
	
	/**
	 * Drag-to-swap. Once a drag that began inside the selected fruit passes 10 px on either axis,
	 * the longer axis and its sign pick the neighbour. For example, dx 25 and dy 8 with x left of
	 * downX picks the left cell. The swap starts only if that neighbour exists, holds a fruit, has
	 * no bubble and is a normal type.
	 */
	public void touchMoveXY(float x, float y)
	{
		if (firstFruit == null) return;
		if (!firstFruit.contains(downX, downY)) return;
		
		int dx = (int) Math.abs(x - downX);
		int dy = (int) Math.abs(y - downY);
		
		if (dx <= 10 && dy <= 10) return;
		
		int row = firstFruit.getRow();
		int column = firstFruit.getColumn();
		
		if (dx > dy)
		{
			if (x < downX)
			{
				if (column > 0 && grids[row][column - 1] > 0 && bubbleSprites[row][column - 1] == null)
				{
					secondFruit = fruitSprites[row][column - 1];
					
					if (secondFruit.getType() <= 6)
					{
						selectedSprite.setVisible(false);
						gameState = 5;
					}
				}
				
			}
			else
			{
				if (column < COLUMNS - 1 && grids[row][column + 1] > 0 && bubbleSprites[row][column + 1] == null)
				{
					secondFruit = fruitSprites[row][column + 1];
					
					if (secondFruit.getType() <= 6)
					{
						selectedSprite.setVisible(false);
						gameState = 5;
					}
				}
			}
		}
		else
		{
			if (y < downY)
			{
				if (row > 0 && grids[row - 1][column] > 0 && bubbleSprites[row - 1][column] == null)
				{
					secondFruit = fruitSprites[row - 1][column];
					
					if (secondFruit.getType() <= 6)
					{
						selectedSprite.setVisible(false);
						gameState = 5;
					}
				}
			}
			else
			{
				if (row < ROWS - 1 && grids[row + 1][column] > 0 && bubbleSprites[row + 1][column] == null)
				{
					secondFruit = fruitSprites[row + 1][column];
					
					if (secondFruit.getType() <= 6)
					{
						selectedSprite.setVisible(false);
						gameState = 5;
					}
				}
			}
		}
		
	}
	
	/**
	 * Closes the pause scene, restarts the music when it is on and unpauses the state machine.
	 */
	public void resumeGame()
	{
		gameScene.clearChildScene();
		
		if (MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.play();
		
		gamePaused = false;
		
		gameActivity.loadAd();
	}
	
	/**
	 * Detaches every remaining mud sprite, marks it not in use and empties the map before a new
	 * level is built.
	 */
	private void removeAllMudSprites()
	{
		Iterator<Map.Entry<String, FruitSprite>> iter = mudBlocks.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, FruitSprite> entry = iter.next();
			
			FruitSprite mud = mudBlocks.get(entry.getKey());
			
			if (mud == null) return;
			
			mud.detachSelf();
			mud.setInUse(false);
		}
		
		mudBlocks.clear();
	}
	
	/**
	 * Rebuilds the board for the level in gameActivity.currLevel. Board sprites are released using
	 * the old ROWS and COLUMNS before initLevel reads the new size. The selection is dropped, any
	 * child scene is closed, and state 1 replays the intro.
	 */
	public void gotoLevel()
	{
		for (int i = 0; i < ROWS; i++)
		{
			for (int j = 0; j < COLUMNS; j++)
			{
				backBlocks[i][j].setVisible(false);
				
				if (fruitSprites[i][j] != null)
				{
					fruitSprites[i][j].detachSelf();
					fruitSprites[i][j].setInUse(false);
					fruitSprites[i][j] = null;
				}
				
				if (bubbleSprites[i][j] != null)
				{
					bubbleSprites[i][j].detachSelf();
					bubbleSprites[i][j].setInUse(false);
					bubbleSprites[i][j] = null;
				}
			}
		}
		
		removeAllMudSprites();
		firstFruit = secondFruit = null;
		
		initLevel();
		gameScene.clearChildScene();
		gameState = 1; //start to get ready logic
		
		if (MainActivity.musicState && MainActivity.backMusic != null &&
				!MainActivity.backMusic.isPlaying())
		{
			MainActivity.backMusic.play();
		}
	}
	
	
}
