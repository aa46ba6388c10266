/*
 * Runs one play session of a grid-matching fruit game on AndEngine, inside an Android activity
 * that also carries a banner and an interstitial ad. The engine calls onCreateEngineOptions, then
 * onCreateResources, which sets up the sprite pools and loads every image, sound and the level
 * parser, then onCreateScene, which builds a Game and forwards each frame's elapsed time to it.
 * Level data flows one way: loadLevel fills the raw fields from an XML asset, getLevel turns
 * dataArray into the shared levelArray, and getBubbleArray derives a second grid from it. Touch
 * input reaches the Game only while no overlay is shown, and the win, lose and pause overlays are
 * MenuScenes set as child scenes of the game scene. Button sounds and background music are read
 * from static state on MainActivity.
 */
package com.melravan.fruitsmash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.fruitsmash.util.FruitSprite;
import com.melravan.fruitsmash.util.MultiSprite;
import com.melravan.fruitsmash.util.SingleSprite;
import com.itxinke.util.MyAnimationListener;
import com.itxinke.util.ShakeCamera;
import com.itxinke.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.SAXUtils;
import org.andengine.util.level.IEntityLoader;
import org.andengine.util.level.LevelLoader;
import org.xml.sax.Attributes;

public class FruitSmash extends LayoutGameActivity implements IOnSceneTouchListener{
	
	/**
	 * Defaults only; onCreateEngineOptions replaces both with MainActivity's values before the
	 * camera is built, and because they are static every later reader sees the replaced values.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;

	
	// ===========================================================
	// Fields
	// ===========================================================
	public TextureRegion bgRegion;
	public TextureRegion topRegion;
	public TextureRegion[] backRegions;
	public TiledTextureRegion fruitRegion;
	public Game game;
	
	/**
	 * Read from the "data" preferences in loadSounds with a default of true; the button and music
	 * code in this class reads MainActivity's flags instead.
	 */
	public boolean musicState;
	public boolean effectState;
	
	public TextureRegion selectedRegion;
	public TiledTextureRegion[] fontRegions;
	public TextureRegion targetOkRegion;

	public TiledTextureRegion multipleRegion;
	public TextureRegion crossHRegion;
	public TextureRegion crossVRegion;
	public TextureRegion bonusMultipleRegion;

	public TextureRegion tipRegion;
	public TextureRegion goalRegion;
	public TextureRegion goalCompleteRegion;

	public TiledTextureRegion coinRegion;
	public TextureRegion smallStarRegion;
	public TextureRegion progressRegion;
	public TextureRegion progressBgRegion;
	public TextureRegion noMovesRegion;
	public TextureRegion[] comboRegions;
	public TextureRegion notEnoughRegion;
	public TiledTextureRegion effectRegion;
	public TiledTextureRegion backRegion;
	
	public TextureRegion pauseBgRegion;
	public TiledTextureRegion pauseRegion;
	public TiledTextureRegion resumeRegion;
	
	public MenuScene pauseScene;
	public ShakeCamera mCamera;
	
	public Sound fruitSounds[];
	public Sound buttonDisSound;
	public Sound itemSound;
	public Sound starOKSounds[];
	public Sound crossSound;
	public Sound loseSound;
	public Sound winSound;
	public Sound shuffleSound;
	public Sound bubbleSound;
	public Sound mudSound;
	public Sound iceBreakSound;
	public Sound swapSound;
	public Sound swapBackSound;

	public TextureRegion bubbleRegion;

	public TiledTextureRegion glassBreakRegion;

	public MenuScene winScene;
	public TextureRegion winBgRegion;
	public Sprite star1Sprite;
	public Sprite star2Sprite;
	public Sprite star3Sprite;
	public TiledTextureRegion menuRegion;
	public TiledTextureRegion resetRegion;
	public TiledTextureRegion nextRegion;
	public ITextureRegion[] starRegions;
	
	public MultiSprite star1Effect;
	public MultiSprite star2Effect;
	public MultiSprite star3Effect;
	
	public Sprite winSprite;
	public AnimatedSprite menuButton;
	public AnimatedSprite resetButton;
	public AnimatedSprite nextButton;

	public TextureRegion loseBgRegion;
	public MenuScene loseScene;
	public Sprite loseSprite;
	
	/**
	 * Fixed 8x8 buffer that getLevel overwrites in place and returns, so every caller holds the
	 * same array and Game.ROWS and Game.COLUMNS must not exceed 8.
	 */
	private int levelArray[][];
	/**
	 * Rebuilt from levelArray on each getBubbleArray call and returned by reference, like
	 * levelArray.
	 */
	private int bubbleArray[][];

	/**
	 * Object pools: each list only grows, and an entry is handed out again whenever its isInUse
	 * flag is false.
	 */
	private ArrayList<FruitSprite> fruits;
	private ArrayList<SingleSprite> crossVs;
	private ArrayList<SingleSprite> crossHs;
	private ArrayList<SingleSprite> bonusMultiples;
	private ArrayList<SingleSprite> bubbles;
	private ArrayList<FruitSprite> mudSprites;
	private ArrayList<MultiSprite> glassBreaks;
	private ArrayList<MultiSprite> bombs;
	private LevelLoader levelLoader;

	/**
	 * Filled by the "Label" entity loader during loadLevel; a level file without an attribute
	 * leaves 0 or "" here.
	 */
	private int levelRow,levelColumn;
	private int moveNum;
	private String fruitTypes;
	private String targetArray;
	private String dataArray;
	public TextSprite coinString;
	public TextSprite loseCoinString;
	
	private BuildableBitmapTextureAtlas mBuildableTexture;
	
	/**
	 * Starts from the "level" intent extra (default 1); the next button increments it and wraps
	 * back to 1 after 188.
	 */
	public int currLevel;
	public TextureRegion downRegion;
	public TextureRegion bottomRegion;

	/**
	 * Nothing is attached here; the scene is built entirely in onCreateScene.
	 */
	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Copied before the ShakeCamera is created so the camera, the fill resolution policy and
		// the overlay layouts all use the size chosen by MainActivity.
		CAMERA_WIDTH = MainActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT = MainActivity.CAMERA_HEIGHT;
		mCamera = new ShakeCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(/*isFullscreen*/ true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}
	
	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {	
		// The pools and grids must exist before loadLevels and before any getter is called from
		// Game, so they are created first.
		levelArray = new int[8][8];
		bubbleArray = new int[8][8];
		fruits = new ArrayList<FruitSprite>();
		crossHs = new ArrayList<SingleSprite>();
		crossVs = new ArrayList<SingleSprite>();
		bonusMultiples = new ArrayList<SingleSprite>();
		bubbles = new ArrayList<SingleSprite>();
		mudSprites = new ArrayList<FruitSprite>();
		glassBreaks = new ArrayList<MultiSprite>();
		bombs = new ArrayList<MultiSprite>();
		loadTextures();
		loadSounds();
		loadLevels();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	
	/**
	 * Loads every sound effect from assets/audio; an IOException or IllegalStateException is only
	 * printed, so every Sound field after the one that failed stays null.
	 */
	private void loadSounds(){
		SharedPreferences sharedPre = this.getSharedPreferences("data",Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		
		try {
			SoundFactory.setAssetBasePath("audio/");
			fruitSounds = new Sound[6];
			for (int i = 0; i < fruitSounds.length; i++) {
				// Six fruit sounds, named fruit0.ogg to fruit5.ogg.
				fruitSounds[i] = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"fruit"+i+".ogg");
			}
			buttonDisSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"buttoninvalid.ogg");
			itemSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"item.ogg");
			starOKSounds = new Sound[3];
			for (int i = 0; i < starOKSounds.length; i++) {
				starOKSounds[i] = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"star"+i+".ogg");
			}
			crossSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"cross.ogg");
			loseSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"lose.ogg");
			winSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"win.ogg");
			shuffleSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"shuffle.ogg");
			bubbleSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"bubbleblast.ogg");
			mudSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"mud.ogg");
			// Same sound manager as the other loads, reached through the engine.
			iceBreakSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this,"icebreak.ogg");
			swapBackSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"swapback.ogg");
			swapSound = SoundFactory.createSoundFromAsset(this.getSoundManager(), this,"swap.ogg");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs every image into a single 2048x2048 buildable atlas; regions created here have no
	 * position in the atlas until build() runs, and the atlas is uploaded only by load() at the
	 * end.
	 */
	private void loadTextures() {
		this.mBuildableTexture = new BuildableBitmapTextureAtlas(mEngine.getTextureManager(), 2048, 2048, TextureOptions.BILINEAR);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "gamebg.plist");
		topRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "top.plist");
		downRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "down.plist");
		bottomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bottom.plist");
		backRegions = new TextureRegion[2];
		
		for (int i = 0; i < backRegions.length; i++) {
			backRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "back"+i+".plist");
		}
		// 6 columns × 3 rows gives 18 tiles, indices 0 to 17.
		fruitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "fruit.plist", 6, 3);
		selectedRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "selected.plist");
		this.fontRegions = new TiledTextureRegion[6];
		for (int i = 0; i < fontRegions.length; i++) {
			// Six tiled regions named font0 to font5, each cut into 10 tiles in one row.
			this.fontRegions[i] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "font"+i+".plist", 10, 1);
		}
		
		this.targetOkRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "targetok.plist");
		// 10 × 2 = 20 tiles; this region is passed unshared into each FruitSprite.
		this.multipleRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "multiple.plist", 10, 2);
		this.crossHRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "crossh.plist");
		this.crossVRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "crossv.plist");
		this.bonusMultipleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bonusmultiple.plist");
		this.tipRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "tip.plist");
		this.goalRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "goal.plist");
		this.goalCompleteRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "goalcomplete.plist");
		// 8 × 6 = 48 tiles.
		this.coinRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "coin.plist", 8, 6);
		this.smallStarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "smallstar.plist");
		this.progressRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "progress.plist");
		this.progressBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "progressbg.plist");
		this.noMovesRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "nomove.plist");
		this.comboRegions = new TextureRegion[5];
		for (int i = 0; i < comboRegions.length; i++) {
			this.comboRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "combo"+i+".plist");
		}
		this.notEnoughRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "notenough.plist");
		this.effectRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"effect.plist", 5, 4);
		this.bubbleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"bubble.plist");
		glassBreakRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"glassbreak.plist", 4, 5);
		pauseBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"pausebg.plist");
		resumeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"resume.plist", 2, 1);
		pauseRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"pause.plist", 2, 1);
		backRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"back.plist", 2, 1);
		winBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"winbg.plist");
		menuRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"menu.plist", 2, 1);
		resetRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"reset.plist", 2, 1);
		nextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this,"next.plist", 2, 1);
		starRegions = new ITextureRegion[3];
		for (int i = 0; i < starRegions.length; i++) {
			starRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"star"+i+".plist");
		}
		loseBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this,"losebg.plist");
		try {
			// Black Pawn packing with the given border and inter-image spacing; if the images do
			// not fit, the exception is only printed and load() still runs on an atlas that may be
			// incomplete.
			this.mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0/*间隔*/, 1, 1));
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		mBuildableTexture.load();
	}
	
	/**
	 * Only registers the XML handlers; no file is read until loadLevel is called.
	 */
	private void loadLevels(){
		currLevel = this.getIntent().getIntExtra("level", 1);
		
		levelLoader = new LevelLoader();
		levelLoader.setAssetBasePath("level/");
		// The root "level" element creates no entity; it is registered so the loader accepts it.
		levelLoader.registerEntityLoader("level", new IEntityLoader() {
			public IEntity onLoadEntity(final String pEntityName, final Attributes pAttributes) {
				return null;
			}
		});
		levelLoader.registerEntityLoader("Label",new IEntityLoader() {
			@Override
			public IEntity onLoadEntity(String pEntityName,Attributes pAttributes) {
				// Missing string attributes default to "" and missing numbers to 0, so getLevel
				// would fail to parse an empty data attribute.
				dataArray = SAXUtils.getAttribute(pAttributes, "data", "");
				targetArray = SAXUtils.getAttribute(pAttributes, "target", "");
				levelRow = SAXUtils.getIntAttribute(pAttributes, "r", 0);
				levelColumn = SAXUtils.getIntAttribute(pAttributes, "c", 0);
				moveNum = SAXUtils.getIntAttribute(pAttributes, "m", 0);
				fruitTypes = SAXUtils.getAttribute(pAttributes, "fruit", "");
				return null;
			}
		});
		
	}
	
	public void loadLevel(int level){
		try {
			// Level 12, for example, reads level/advanlevel12.db; on IOException the fields keep
			// the values of the previously loaded level.
			levelLoader.loadLevelFromAsset(this.getAssets(), "advanlevel"+level+".db");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getLevelRow(){
		return levelRow;
	}
	
	public int getLevelColumn(){
		return levelColumn;
	}
	
	public int getMoveNum(){
		return moveNum;
	}
	
	public String getFruitTypes(){
		return fruitTypes;
	}
	public String getTargetArray(){
		return targetArray;
	}
	
	/**
	 * Must be called after getLevel, because it reads the converted levelArray. A raw data value
	 * of 6 becomes 5 and a raw 7 becomes 6, so both mark the cell 1; every other cell is set to 0.
	 */
	public int[][] getBubbleArray(){
		for (int i = 0; i < game.ROWS; i++) {
			for (int j = 0; j < game.COLUMNS; j++) {
				if(levelArray[i][j]==5||levelArray[i][j]==6){
					bubbleArray[i][j] = 1;
				}else{
					bubbleArray[i][j] = 0;					
				}
			}
		}
		return bubbleArray;
	}
	
	/**
	 * The level argument is not used; the grid comes from the dataArray of the last loadLevel
	 * call. Tokens are read row-major from a single-space split, so with 8 columns cell (2,3)
	 * reads token 2*8+3 = 19. Raw 0 becomes -1 and any other value n becomes n-1, so "4" is stored
	 * as 3. Fewer tokens than ROWS×COLUMNS throws ArrayIndexOutOfBoundsException, and a double
	 * space yields an empty token and a NumberFormatException.
	 */
	public int[][] getLevel(int level){
		String arrayRCS[] = dataArray.split(" ");
		for (int i = 0; i < game.ROWS; i++) {
			for (int j = 0; j < game.COLUMNS; j++) {
				levelArray[i][j] = Integer.parseInt(arrayRCS[i*game.COLUMNS+j]);
				levelArray[i][j] = levelArray[i][j]==0?-1:(levelArray[i][j]-1);
			}
		}
		return levelArray;
	}
	
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		final Scene scene = new Scene();
		
		// Game is built and initialised before the update handler is registered, so the first
		// onUpdate already has a ready Game.
		game = new Game(scene, this);
		game.init();
		scene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Game.update receives the frame's elapsed seconds on every engine tick.
				game.update(pSecondsElapsed);
			}
			@Override
			public void reset() {
			}
		});
		
		// initWinScene must run before initLoseScene, which reads winSprite's width to centre the
		// lose panel.
		initWinScene();
		initLoseScene();
		initPauseScene();
		
		 scene.setOnSceneTouchListener(this);
		 scene.setTouchAreaBindingOnActionDownEnabled(true);//不添加，滑动不回调
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}
	
	/**
	 * Builds the win overlay: a full-screen black rectangle at 0.6 alpha over the game, plus a
	 * panel holding three star effects, three stars, three buttons and a coin counter. The panel
	 * is centred horizontally and vertically inside a 464-pixel band that starts at y=146, moved
	 * down 27 when the camera is 854 high. For example, a 400-high panel on an 854 camera gets y =
	 * 173 + (464-400)/2 = 205.
	 */
	private void initWinScene(){
		winScene = new MenuScene(this.mCamera);
		winScene.setBackgroundEnabled(false);
		Rectangle bg = new Rectangle(0, 0, CAMERA_WIDTH,CAMERA_HEIGHT,this.getVertexBufferObjectManager());
		bg.setPosition(0, 0);
		winScene.attachChild(bg);
		bg.setColor(0,0,0);
		bg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bg.setAlpha(0.6f);
		winSprite = new Sprite(0, 0, winBgRegion, this.getVertexBufferObjectManager());
		winSprite.setPosition((CAMERA_WIDTH-winSprite.getWidthScaled())/2,((CAMERA_HEIGHT==854?27:0)+146)+(464-winSprite.getHeightScaled())/2);
		winScene.attachChild(winSprite);
		// Each effect gets its own deep copy of the tiled region so the three can animate on
		// different frames.
		star1Effect = new MultiSprite(0, 0, effectRegion.deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star1Effect);
		star1Effect.setPosition(-24, 60);
		star1Effect.setScale(2);
		star1Sprite = new Sprite(0, 0, starRegions[0].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star1Sprite);
		star1Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Each star is placed 70,60 from its effect in the panel's coordinate space, because both
		// are children of winSprite.
		star1Sprite.setPosition(star1Effect.getX()+70, star1Effect.getY()+60);
		
		star2Effect = new MultiSprite(0, 0, effectRegion.deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star2Effect);
		star2Effect.setPosition(61, 40);
		star2Effect.setScale(2);
		star2Sprite = new Sprite(0, 0, starRegions[1].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star2Sprite);
		star2Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star2Sprite.setPosition(star2Effect.getX()+70, star2Effect.getY()+60);
		star3Effect = new MultiSprite(0, 0, effectRegion.deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star3Effect);
		star3Effect.setPosition(156, 59);
		star3Effect.setScale(2);
		star3Sprite = new Sprite(0, 0, starRegions[2].deepCopy(),this.getVertexBufferObjectManager());
		winSprite.attachChild(star3Sprite);
		star3Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star3Sprite.setPosition(star3Effect.getX()+70, star3Effect.getY()+60);
		
		menuButton = this.initBackMenuButton(menuRegion);
		// Centred horizontally and placed so the button's lower half hangs below the panel's
		// bottom edge, raised by 10 pixels.
		menuButton.setPosition((winSprite.getWidthScaled()-menuButton.getWidthScaled())/2, winSprite.getHeightScaled()-menuButton.getHeightScaled()/2-10);
		winSprite.attachChild(menuButton);
		winScene.registerTouchArea(menuButton);
		
		resetButton = this.initResetButton();
		// Reset sits 20 pixels left of the menu button and next sits 20 pixels to its right, on
		// the same row.
		resetButton.setPosition((menuButton.getX()-resetButton.getWidthScaled())-20, menuButton.getY());
		winSprite.attachChild(resetButton);
		winScene.registerTouchArea(resetButton);
		
		nextButton = this.initNextButton();
		nextButton.setPosition((menuButton.getX()+menuButton.getWidthScaled())+20, menuButton.getY());
		winSprite.attachChild(nextButton);
		winScene.registerTouchArea(nextButton);
		
		coinString = new TextSprite(6, 126, 22, true, fontRegions[3], winScene, this);
		coinString.attach(winSprite);
		// Placed at 134,244 in panel coordinates; the lose panel uses the same spot for
		// loseCoinString.
		coinString.setPosition(134, 244);
		
	}
	
	/**
	 * Same dark backdrop and band layout as the win overlay, with only reset and menu buttons; the
	 * locals shadow the win fields, so these buttons are not reachable from outside this method.
	 */
	private void initLoseScene(){
		loseScene = new MenuScene(this.mCamera);
		loseScene.setBackgroundEnabled(false);
		Rectangle bg = new Rectangle(0, 0, CAMERA_WIDTH,CAMERA_HEIGHT,this.getVertexBufferObjectManager());
		bg.setPosition(0, 0);
		loseScene.attachChild(bg);
		bg.setColor(0,0,0);
		bg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bg.setAlpha(0.6f);
		loseSprite = new Sprite(0, 0, loseBgRegion, this.getVertexBufferObjectManager());
		loseSprite.setPosition((CAMERA_WIDTH-winSprite.getWidthScaled())/2, ((CAMERA_HEIGHT==854?27:0)+146)+(464-loseSprite.getHeightScaled())/2);
		loseScene.attachChild(loseSprite);
		
		AnimatedSprite resetButton = this.initResetButton();
		// Reset ends 20 pixels left of the panel's centre and menu starts 20 pixels right of it,
		// both hanging below the bottom edge like the win buttons.
		resetButton.setPosition(loseSprite.getWidthScaled()/2-resetButton.getWidthScaled()-20, loseSprite.getHeightScaled()-resetButton.getHeightScaled()/2-10);
		loseSprite.attachChild(resetButton);
		loseScene.registerTouchArea(resetButton);
		
		AnimatedSprite menuButton = this.initBackMenuButton(menuRegion);
		menuButton.setPosition(loseSprite.getWidthScaled()/2+20, resetButton.getY());
		loseSprite.attachChild(menuButton);
		loseScene.registerTouchArea(menuButton);

		loseCoinString = new TextSprite(6, 126, 22, true, fontRegions[3], loseScene, this);
		loseCoinString.attach(loseSprite);
		loseCoinString.setPosition(134, 244);
 	}
	
	/**
	 * Pause overlay: dark backdrop, panel, and a back-to-menu button 150 pixels from the panel top
	 * with resume 40 pixels below it.
	 */
	private void initPauseScene(){
		pauseScene = new MenuScene(this.mCamera);
		pauseScene.setBackgroundEnabled(false);
		Rectangle bg = new Rectangle(0, 0, CAMERA_WIDTH,CAMERA_HEIGHT,this.getVertexBufferObjectManager());
		bg.setPosition(0, 0);
		pauseScene.attachChild(bg);
		bg.setColor(0,0,0);
		bg.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bg.setAlpha(0.6f);
		Sprite sprite = new Sprite(0, 0, pauseBgRegion, this.getVertexBufferObjectManager());
		sprite.setPosition((CAMERA_WIDTH-sprite.getWidthScaled())/2, ((CAMERA_HEIGHT==854?27:0)+146)+(464-sprite.getHeightScaled())/2);
		pauseScene.attachChild(sprite);
		
		AnimatedSprite resumeButton = this.initResumeButton();
		// Built from backRegion rather than menuRegion, so the pause panel shows different artwork
		// for the same finish-activity action.
		AnimatedSprite backMenuButton = this.initBackMenuButton(backRegion);
		
		sprite.attachChild(resumeButton);
		sprite.attachChild(backMenuButton);
		
		// Centred using resumeButton's width, and resume then takes the same x.
		backMenuButton.setPosition((sprite.getWidthScaled()-resumeButton.getWidthScaled())/2, 150);
		resumeButton.setPosition(backMenuButton.getX(), backMenuButton.getY()+backMenuButton.getHeightScaled()+40);
		
		pauseScene.registerTouchArea(resumeButton);
		pauseScene.registerTouchArea(backMenuButton);
	}
	
	/**
	 * Returns a button that, on ACTION_DOWN, plays the shared button sound when effects are on,
	 * runs the press animation and only then resumes the game. Frames 0,1,0 are shown for 50, 100
	 * and 50 ms with a loop count of 0, so the listener fires once, about 200 ms after the press.
	 * Every touch returns true, so it is consumed even when not a press.
	 */
	private AnimatedSprite initResumeButton(){
		AnimatedSprite resumeButton = new AnimatedSprite(0, 0, resumeRegion.deepCopy(), this.getVertexBufferObjectManager()){
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					animate(new long[]{50,100,50},new int[]{0,1,0},0,new MyAnimationListener() {
						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							resumeGame();
						}
					});
				}
				return true;
			}
		};
		
		return resumeButton;
	}

	private void resumeGame(){
		// Posted to the engine's update thread so the Game's state changes run in step with its
		// frame updates.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				game.resumeGame();
			}
		});
	}
	
	/**
	 * Returns a button drawn with the given region that, once its press animation ends, restarts
	 * background music if music is on and not playing, then finishes this activity. The isVisible
	 * check ignores presses while the button is hidden.
	 */
	private AnimatedSprite initBackMenuButton(TiledTextureRegion backRegion){
		AnimatedSprite backMenuButton = new AnimatedSprite(0, 0, backRegion.deepCopy(), this.getVertexBufferObjectManager()){
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && isVisible()){
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					animate(new long[]{50,100,50},new int[]{0,1,0},0,new MyAnimationListener(){
						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							if(MainActivity.musicState && MainActivity.backMusic != null && !MainActivity.backMusic.isPlaying()){
								MainActivity.backMusic.play();
							}
							FruitSmash.this.finish();
						}
					});
				}
				return true;
			}
		};
		return backMenuButton;
	}
	
	/**
	 * After the press animation, replays currLevel unchanged through Game.gotoLevel on the update
	 * thread.
	 */
	private AnimatedSprite initResetButton(){
		AnimatedSprite resetButton = new AnimatedSprite(0, 0, resetRegion.deepCopy(), this.getVertexBufferObjectManager()){
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && isVisible()){
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					animate(new long[]{50,100,50},new int[]{0,1,0},0,new MyAnimationListener(){
						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									game.gotoLevel();
								}
							});
						}
					});
				}
				return true;
			}
		};
		return resetButton;
	}
	
	/**
	 * After the press animation, advances currLevel and loads it; from 188 the increment gives
	 * 189, which wraps to 1.
	 */
	private AnimatedSprite initNextButton(){
		AnimatedSprite nextButton = new AnimatedSprite(0, 0, nextRegion.deepCopy(), this.getVertexBufferObjectManager()){
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && isVisible()){
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					animate(new long[]{50,100,50},new int[]{0,1,0},0,new MyAnimationListener(){
						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									currLevel++;
									if(currLevel > 188){
										currLevel = 1;
									}
									game.gotoLevel();
								}
							});
						}
					});
				}
				return true;
			}
		};
		return nextButton;
	}
	
	/**
	 * Forwards board touches to the Game only while gameState is 3 and no overlay child scene is
	 * set. ACTION_DOWN stores the raw point and converts it to a cell. For example, with offsets
	 * 20,100 a touch at 137,220 gives row 120/58 = 2 and column 117/58 = 2. Every event returns
	 * true.
	 */
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		int touchX,touchY,row,column;
		if(game.gameState == 3 && !game.gameScene.hasChildScene()){
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
				touchX = (int)pSceneTouchEvent.getX();
				touchY = (int)pSceneTouchEvent.getY();			
				game.downX = touchX;
				game.downY = touchY;	
				
				// Needed because Java integer division truncates toward zero: a touch 30 pixels
				// above the board would give -30/58 = 0 and wrongly select row 0.
				if(touchX >=game.offsetX && touchY>= game.offsetY){
					// each board cell is 58 pixels square
					row = (touchY - game.offsetY)/58;
					column = (touchX - game.offsetX)/58;

					if(row >= 0 && row<game.ROWS && column >= 0 && column < game.COLUMNS){
						game.touchDownRowColumn(row,column);
					}
				}
			}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE){
				// Move events carry float coordinates and are not bounds-checked here;
				// Game.touchMoveXY gets them directly.
				game.touchMoveXY(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());			
			}
		}
		
		return true;
	}
	
	@Override
	protected int getLayoutID() {
		// The layout must contain both the render surface and the loadingImage view used by
		// hideLoadingImage.
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		if(MainActivity.musicState && MainActivity.backMusic != null && !MainActivity.backMusic.isPlaying()){
			MainActivity.backMusic.play();
		}
	}
	
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if(MainActivity.musicState && MainActivity.backMusic != null && MainActivity.backMusic.isPlaying()){
			MainActivity.backMusic.pause();
		}
	}
	
	/**
	 * View changes must run on the UI thread; the Thread object serves only as a Runnable and is
	 * never started.
	 */
	public void hideLoadingImage(){
		runOnUiThread(new Thread(){
			@Override
			public void run() {
				findViewById(R.id.loadingImage).setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Hands out the first fruit sprite whose isInUse is false, resetting its modifiers, alpha,
	 * scale, state, type, multiple and category, or creates a new 56x56 one. New sprites are
	 * stored with isInUse false, so the caller must mark a sprite in use or the next call returns
	 * the same sprite. The blend function is set once at creation and survives reuse.
	 */
	public FruitSprite getFruitSprite(int type){
		FruitSprite fruitSprite = null;
		for (int i = 0; i < fruits.size(); i++) {
			fruitSprite = fruits.get(i);
			if(!fruitSprite.isInUse()){
				fruitSprite.clearEntityModifiers();
				fruitSprite.setAlpha(1);
				fruitSprite.setScale(1);
				fruitSprite.setFruitState(FruitSprite.FRUIT_NORMAL);
				fruitSprite.setType(type);
				fruitSprite.setMultiple(0);
				fruitSprite.setFruitCate(-1);
				return fruitSprite;
			}
		}
		fruitSprite = new FruitSprite(0, 0, 56, 56,fruitRegion.deepCopy(),multipleRegion,this.getVertexBufferObjectManager());
		
		fruitSprite.setType(type);		
		fruitSprite.setInUse(false);
		this.fruits.add(fruitSprite);
		fruitSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		fruitSprite.setFruitState(FruitSprite.FRUIT_NORMAL);
		fruitSprite.setMultiple(0);
		fruitSprite.setFruitCate(-1);
		return fruitSprite;
	}
	
	/**
	 * Reused mud sprites are returned without any reset; new ones are 58x58 and get type 17, the
	 * last of fruitRegion's 18 tiles.
	 */
	public FruitSprite getMudSprite(){
		FruitSprite fruitSprite = null;
		for (int i = 0; i < mudSprites.size(); i++) {
			fruitSprite = mudSprites.get(i);
			if(!fruitSprite.isInUse()){				
				return fruitSprite;
			}
		}
		fruitSprite = new FruitSprite(0, 0, 58, 58,fruitRegion.deepCopy(),multipleRegion,this.getVertexBufferObjectManager());
		fruitSprite.setType(17);		
		fruitSprite.setInUse(false);
		this.mudSprites.add(fruitSprite);
		fruitSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		return fruitSprite;
	}
	
	/**
	 * Only scale is reset on reuse, so any position, alpha or modifiers left by the previous user
	 * remain.
	 */
	public SingleSprite getCrossV(){
		SingleSprite crossSprite = null;
		for (int i = 0; i < crossVs.size(); i++) {
			crossSprite = crossVs.get(i);
			if(!crossSprite.isInUse()){
				crossSprite.setScale(1);
				return crossSprite;
			}
		}
		crossSprite = new SingleSprite(0, 0, crossVRegion.deepCopy(), this.getVertexBufferObjectManager());
		crossSprite.setInUse(false);
		this.crossVs.add(crossSprite);
		return crossSprite;
	}
	
	public SingleSprite getCrossH(){
		SingleSprite crossSprite = null;
		for (int i = 0; i < crossHs.size(); i++) {
			crossSprite = crossHs.get(i);
			if(!crossSprite.isInUse()){				
				crossSprite.setScale(1);
				return crossSprite;
			}
		}
		crossSprite = new SingleSprite(0, 0, crossHRegion.deepCopy(), this.getVertexBufferObjectManager());
		crossSprite.setInUse(false);
		this.crossHs.add(crossSprite);
		return crossSprite;
	}
	
	/**
	 * Scale 0.6 is set only when a sprite is created and is not restored on reuse.
	 */
	public SingleSprite getBonusMultiple(){
		SingleSprite bmSprite = null;
		for (int i = 0; i < bonusMultiples.size(); i++) {
			bmSprite = bonusMultiples.get(i);
			if(!bmSprite.isInUse()){				
				return bmSprite;
			}
		}
		bmSprite = new SingleSprite(0, 0, bonusMultipleRegion.deepCopy(), this.getVertexBufferObjectManager());
		bmSprite.setInUse(false);
		this.bonusMultiples.add(bmSprite);
		bmSprite.setScale(0.6f);
		return bmSprite;
	}
	
	/**
	 * Reuse resets scale to 1; the alpha blend function is set once at creation.
	 */
	public SingleSprite getBubbleSprite(){
		SingleSprite bubbleSprite = null;
		for (int i = 0; i < bubbles.size(); i++) {
			bubbleSprite = bubbles.get(i);
			if(!bubbleSprite.isInUse()){				
				bubbleSprite.setScale(1);
				return bubbleSprite;
			}
		}
		bubbleSprite = new SingleSprite(0, 0, bubbleRegion.deepCopy(), this.getVertexBufferObjectManager());
		bubbleSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bubbleSprite.setInUse(false);
		this.bubbles.add(bubbleSprite);
		return bubbleSprite;
	}
	
	/**
	 * Pooled glass-break animations; reused entries are returned as they were left.
	 */
	public MultiSprite getGlassBreak(){
		MultiSprite glassbreak = null;
		for (int i = 0; i < glassBreaks.size(); i++) {
			glassbreak = glassBreaks.get(i);
			if(!glassbreak.isInUse()){				
				return glassbreak;
			}
		}
		glassbreak = new MultiSprite(0, 0, glassBreakRegion.deepCopy(), this.getVertexBufferObjectManager());
		glassbreak.setInUse(false);
		this.glassBreaks.add(glassbreak);
		return glassbreak;
	}
	
	/**
	 * Bombs use the same effect region as the win-screen star effects, each with its own deep
	 * copy.
	 */
	public MultiSprite getBomb(){
		MultiSprite bomb = null;
		for (int i = 0; i < bombs.size(); i++) {
			bomb = bombs.get(i);
			if(!bomb.isInUse()){				
				return bomb;
			}
		}
		bomb = new MultiSprite(0, 0, effectRegion.deepCopy(), this.getVertexBufferObjectManager());
		bomb.setInUse(false);
		this.bombs.add(bomb);
		return bomb;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the pause overlay only if no overlay is showing, pausing shared music and
		// asking for the interstitial; back is consumed in every case, so it never closes the
		// activity from here.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(!game.gameScene.hasChildScene()){
				game.gamePaused = true;
				if(MainActivity.musicState && MainActivity.backMusic!=null){
					MainActivity.backMusic.pause();
				}
				game.gameScene.setChildScene(pauseScene);
				showIMAd();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Created only when the camera height is not 720, so it can be null and each lifecycle method
	 * checks for that.
	 */
	private AdView adView;	
	

	@Override
	public void onPause() {
		if(adView!=null){
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView!=null){
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
	private InterstitialAd interstitial;
	private AdRequest interAdRequest;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// super.onCreate builds the engine from onCreateEngineOptions, so CAMERA_HEIGHT already
		// holds MainActivity's value when it is tested below.
		super.onCreate(pSavedInstanceState);
		if(CAMERA_HEIGHT != 720){
					
		// Create the adView.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// The banner is added over the game layout, anchored at the bottom centre with no margin.
		adView.setAdSize(AdSize.BANNER);

		// 创建LayoutParams对象设置AdView的位置在底部居中
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 0;
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		// Add the adView to it.
		addContentView(adView, params);

		// 创建广告发送请求
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		}
		
		// 创建广告
				interstitial = new InterstitialAd(this);
				// The interstitial and its request are created here, but nothing is loaded until
				// loadAd posts message 1.
				interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
				// 创建广告发送请求
				interAdRequest = new AdRequest.Builder().build();
	}
	
	
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread where
	 * the ad calls are made. A what of 0 shows the interstitial only if it has already loaded; any
	 * other value starts a load.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				if (interstitial.isLoaded()) { 
					interstitial.show(); 
				}
			}else{
				// 启动广告加载
				interstitial.loadAd(interAdRequest);
			}
		}
		
	};
	
	/**
	 * Safe to call from the engine's threads because it only posts a message; if no load has
	 * finished yet, nothing is shown.
	 */
	public void showIMAd(){
		handler.sendEmptyMessage(0);
	}

	/**
	 * Posts message 1, which starts loading the interstitial with the request built in onCreate.
	 */
	public void loadAd(){
		handler.sendEmptyMessage(1);
	}
}
