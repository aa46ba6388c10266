/*
 * Runs the start screen: an AndEngine scene drawn in a render surface, plus an Android
 * level-select grid that is swapped in by hiding that surface. The engine calls
 * onCreateEngineOptions, onCreateResources, onCreateScene and onPopulateScene in turn, and each
 * step uses fields filled by the one before it (camera size, then audio and regions, then
 * sprites). The sound and music switches are static fields loaded from the "data"
 * SharedPreferences and written back there. The same preferences hold per-level star counts and
 * the highest unlocked level, which getLevelInfos reads for the grid. currentScene records which
 * view is shown and steers the back key, resume handling and switchScene.
 */
package com.melravan.fruitsmash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.itxinke.util.ButtonSprite;
import com.itxinke.util.MyAnimationListener;
import com.itxinke.util.TransparentBitmapTextureAtlas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;

public class MainActivity extends LayoutGameActivity {
	/**
	 * Defaults are kept for displays whose long side is under 1.6 times the short side;
	 * calScreenSize may replace the height before the camera is built.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;

	/**
	 * These are the values of currentScene; it is 0 before onSetContentView runs and -1 while a
	 * switch is waiting on the UI thread.
	 */
	public static final int MAIN_SCENE = 1;
	public static final int OPTION_SCENE = 2;
	private int currentScene = 0;

	/**
	 * These are indices of the empty Entity layers attached to mainScene in this order, so
	 * children of LAYER_BUTTON draw above LAYER_BACK; LAYER_COUNT is how many layers are created.
	 */
	private static final int LAYER_BACK = 0;
	private static final int LAYER_BUTTON = LAYER_BACK + 1;
	private static final int LAYER_COUNT = LAYER_BUTTON + 1;

	/**
	 * The ratio is tested both ways, so portrait and landscape metrics give the same result.
	 * Example: 1080x1920 gives 1.78, which passes 1.7, so the camera is 480x854; 480x800 gives
	 * 1.67, so 480x800; 768x1024 gives 1.33 and keeps 480x720. The 1.7 test comes first because
	 * any ratio that passes it also passes 1.6.
	 */
	private void calScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (((float) dm.widthPixels / dm.heightPixels >= 1.7f)
				|| ((float) dm.heightPixels / dm.widthPixels >= 1.7f)) {
			CAMERA_HEIGHT = 854;
			CAMERA_WIDTH = 480;
		} else if (((float) dm.widthPixels / dm.heightPixels >= 1.6f)
				|| ((float) dm.heightPixels / dm.widthPixels >= 1.6f)) {
			CAMERA_HEIGHT = 800;
			CAMERA_WIDTH = 480;
		}
	}

	/**
	 * This is the layout LayoutGameActivity inflates; onSetContentView looks up main_surface,
	 * optionview, gridview and backbutton in it.
	 */
	protected int getLayoutID() {
		return R.layout.main;
	}

	protected int getRenderSurfaceViewID() {
		return R.id.main_surface;
	}

	private Camera mCamera;

	/**
	 * These are shared sound-effect and music switches, persisted under the "effect" and "music"
	 * keys; both default to true when nothing is stored.
	 */
	public static boolean effectState;
	public static boolean musicState;
	public static Sound buttonSound;
	public static Music backMusic;

	/**
	 * calScreenSize must run first, because the camera takes CAMERA_WIDTH and CAMERA_HEIGHT as
	 * they are at this moment. FillResolutionPolicy stretches the camera to the surface, so the
	 * aspect only matches as closely as the three height buckets allow.
	 */
	public EngineOptions onCreateEngineOptions() {
		calScreenSize();
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				this.mCamera);
		// Without these flags the engine's sound and music managers that loadSounds passes to the
		// factories are not enabled.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	/**
	 * Sounds load before textures because loadTextures picks the music and effect icons from the
	 * states that loadSounds reads.
	 */
	public void onCreateResources(
			final IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		loadSounds();
		loadTextures();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Errors from either factory are printed and not rethrown, so startup goes on.
	 */
	private void loadSounds() {
		SharedPreferences sharedPre = getSharedPreferences("data",
				Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);

		try {
			MusicFactory.setAssetBasePath("audio/");
			// AndEngine's MathUtils.random(int, int) includes both bounds, so each launch picks
			// one of back0.ogg, back1.ogg or back2.ogg.
			backMusic = MusicFactory.createMusicFromAsset(mEngine
					.getMusicManager(), this, "back"
					+ MathUtils.random(0, 2) + ".ogg");
			backMusic.setLooping(true);
			SoundFactory.setAssetBasePath("audio/");
			buttonSound = SoundFactory.createSoundFromAsset(mEngine
					.getSoundManager(), this, "button.ogg");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three tiled regions each split their image into two frames side by side; frame 1 is the
	 * one the tap animation shows briefly.
	 */
	public TextureRegion bgRegion;
	public TextureRegion titleRegion;
	public TiledTextureRegion classicRegion;
	public TiledTextureRegion moreRegion;
	public TiledTextureRegion helpRegion;

	private BuildableBitmapTextureAtlas mBuildableTexture;

	/**
	 * The music and effect icons each have their own 128x128 atlas, so a touch handler can swap
	 * one image without rebuilding the shared atlas.
	 */
	public TextureRegion musicRegion;
	public TransparentBitmapTextureAtlas musicTexture;

	public TextureRegion effectRegion;
	public TransparentBitmapTextureAtlas effectTexture;

	/**
	 * Regions added to mBuildableTexture have no position until build packs them, so build has to
	 * run before load.
	 */
	private void loadTextures() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mBuildableTexture = new BuildableBitmapTextureAtlas(mEngine
				.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);

		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "mainbg.plist");

		titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "title.plist");

		classicRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "classic.plist",
						2, 1);

		moreRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "more.plist",
						2, 1);

		helpRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "help.plist", 2,
						1);

		// The region sits at 0,0 and the atlas loads at once; which plist is used follows the
		// stored music state.
		musicTexture = new TransparentBitmapTextureAtlas(getTextureManager(),
				128, 128, TextureOptions.BILINEAR);
		musicRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				musicTexture, this, musicState ? "musicon.plist"
						: "musicoff.plist", 0, 0);
		musicTexture.load();

		effectTexture = new TransparentBitmapTextureAtlas(getTextureManager(),
				128, 128, TextureOptions.BILINEAR);
		effectRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				effectTexture, this, effectState ? "effecton.plist"
						: "effectoff.plist", 0, 0);
		effectTexture.load();

		// The BlackPawn packer is used with 0 border spacing and 1 unit of spacing and padding
		// between sources. If packing fails, the exception is printed and load still runs.
		try {
			mBuildableTexture
					.build(new BlackPawnTextureAtlasBuilder<>(
							0, 1, 1));
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		mBuildableTexture.load();

	}

	/**
	 * This is kept as a field because the More button is placed relative to it.
	 */
	private ButtonSprite classicButton;

	private Scene mainScene;

	/**
	 * The LAYER_COUNT entities are attached first, so getChildByIndex(LAYER_BACK) and
	 * getChildByIndex(LAYER_BUTTON) both resolve. The background colour is switched off because
	 * the full-size bg sprite covers the whole camera.
	 */
	public void onCreateScene(final IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		mainScene = new Scene();
		for (int i = 0; i < LAYER_COUNT; i++) {
			mainScene.attachChild(new Entity());
		}
		this.mainScene.setBackgroundEnabled(false);
		mainScene.getChildByIndex(LAYER_BACK).attachChild(
				new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, bgRegion, this
						.getVertexBufferObjectManager()));

		initButton();
		initMusicButton();
		// Binding on action down sends later move and up events of a touch to the area where the
		// touch began.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(this.mainScene);
	}

	/**
	 * Returns true only when the package manager finds the package; an unknown name throws
	 * NameNotFoundException, which is printed and leaves the result false.
	 */
	private boolean isAvailable(String pkgName) {
		boolean result = false;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The current value is captured before the switch is posted to the UI thread, which owns the
	 * view visibility.
	 */
	private void switchScene() {
		final int curr = currentScene;
		// While the post is pending, -1 matches neither scene, so onKeyDown falls through to
		// default handling. A second switch made during that time captures -1 and takes the else
		// branch, back to the main view.
		currentScene = -1;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (curr == MAIN_SCENE) {
					getLevelInfos();
					arrayAdapter.notifyDataSetChanged();
					engineView.setVisibility(View.GONE);
					optionView.setVisibility(View.VISIBLE);
					currentScene = OPTION_SCENE;
				} else {
					engineView.setVisibility(View.VISIBLE);
					optionView.setVisibility(View.GONE);
					currentScene = MAIN_SCENE;
				}
			}
		});
	}

	/**
	 * The title is centred horizontally 20 units from the top. Its scale centre is at its top
	 * middle, so the pulse grows sideways and downward while the top edge stays put.
	 */
	private void initButton() {
		Sprite title = new Sprite(0, 0, titleRegion, this
				.getVertexBufferObjectManager());
		mainScene.getChildByIndex(LAYER_BACK).attachChild(title);
		title.setPosition((CAMERA_WIDTH - title.getWidthScaled()) / 2, 20);
		title.setScaleCenter(title.getWidthScaled() / 2, 0);

		// The loop count -1 repeats forever: 4 seconds from 1.05 to 1.15 and 4 seconds back, so
		// each cycle lasts 8 seconds.
		title.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(4, 1.05f, 1.15f),
						new ScaleModifier(4, 1.15f, 1.05f)), -1));

		classicButton = new ButtonSprite(0, 0, classicRegion, this
				.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState)
					buttonSound.play();
				// Frames 0, 1, 0 shown for 50, 200 and 50 ms give a 300 ms tap flash. The action
				// waits in the listener, so it only runs after the flash ends.
				long[] pFrameDurations = new long[] { 50, 200, 50 };
				int[] pFrames = new int[] { 0, 1, 0 };
				this.animate(pFrameDurations, pFrames, 0,
						new MyAnimationListener() {
							@Override
							public void onAnimationFinished(
									final AnimatedSprite pAnimatedSprite) {
								// Opens the level grid when the package is found, and the store
								// search otherwise.
								if (isAvailable("com.melravan.fruitsmash"))
									switchScene();
								else
									showMoreApp();
							}
						});
			}
		};
		// The button sits 160 units below the title's scaled bottom, plus 27 on the 854-high
		// camera. Example: a title at y=20 that is 100 high puts the button at y=280 for heights
		// 720 and 800, and y=307 for 854.
		this.classicButton.setPosition((CAMERA_WIDTH - this.classicButton
				.getWidthScaled()) / 2, title.getY() + title.getHeightScaled()
				+ 160 + (CAMERA_HEIGHT == 854 ? 27 : 0));
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(this.classicButton);
		// A sprite must be registered as a touch area as well as attached; otherwise it is drawn
		// but never gets touches.
		mainScene.registerTouchArea(this.classicButton);

		ButtonSprite moreButton = new ButtonSprite(0, 0, moreRegion, this
				.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState)
					buttonSound.play();
				long[] pFrameDurations = new long[] { 50, 200, 50 };
				int[] pFrames = new int[] { 0, 1, 0 };
				this.animate(pFrameDurations, pFrames, 0,
						new MyAnimationListener() {
							@Override
							public void onAnimationFinished(
									final AnimatedSprite pAnimatedSprite) {
								showMoreApp();
							}
						});
			}
		};
		// Centred, 20 units under the classic button.
		moreButton.setPosition((CAMERA_WIDTH - moreButton.getWidthScaled()) / 2,
				this.classicButton.getY() + this.classicButton.getHeightScaled() + 20);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(moreButton);
		mainScene.registerTouchArea(moreButton);
	}

	/**
	 * Opens a market search URI through ACTION_VIEW; the random choice only changes the letter
	 * case of the query.
	 */
	public void showMoreApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:"
						+ (MathUtils.random(0, 1) == 0 ? "bubbleSoft"
								: "BubbleSoft")));
		startActivity(intent);
	}

	/**
	 * Dialogs have to be built on the UI thread, and this is reached from engine callbacks, so the
	 * work is posted there.
	 */
	private void showHelpDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final HelpDialog dialog = new HelpDialog(MainActivity.this,
						R.style.customdialog);
				dialog.show();
				// The close button is looked up after show(), once the dialog has created its
				// content view.
				Button closeButton = (Button) dialog.findViewById(R.id.clbutton);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (effectState)
							buttonSound.play();
					}
				});
			}
		});
	}

	/**
	 * The music and effect toggles are plain sprites that act on ACTION_DOWN and have no tap
	 * animation.
	 */
	private void initMusicButton() {
		Sprite musicButton = new Sprite(0, 0, musicRegion, this
				.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (effectState)
						buttonSound.play();

					musicState = !musicState;
					// The atlas source is replaced at the same 0,0 position, so musicRegion keeps
					// its coordinates and the sprite shows the other icon without getting a new
					// region.
					musicTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(
							musicTexture, MainActivity.this,
							musicState ? "musicon.plist" : "musicoff.plist", 0,
							0);
					SharedPreferences sharedPre = getSharedPreferences("data",
							Context.MODE_APPEND);
					SharedPreferences.Editor edit = sharedPre.edit();
					edit.putBoolean("music", musicState);
					// commit writes to storage synchronously before returning.
					edit.commit();
					// pause, not stop, so a later play can resume the looping track.
					if (musicState)
						backMusic.play();
					else
						backMusic.pause();
				}
				// Returns true for every action, so the touch is consumed even when it is not
				// ACTION_DOWN.
				return true;
			}
		};
		// Bottom-right corner, 6 units from the right edge and 18 from the bottom. The effect and
		// help buttons line up leftward from here, 10 units apart, at the same y.
		musicButton.setPosition(CAMERA_WIDTH - musicButton.getWidthScaled()
				- 6, CAMERA_HEIGHT - musicButton.getHeightScaled() - 18);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(musicButton);
		mainScene.registerTouchArea(musicButton);

		Sprite effectButton = new Sprite(0, 0, effectRegion, this
				.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (effectState)
						buttonSound.play();

					// The toggle comes after the click, so switching effects off still clicks once
					// and switching them on is silent.
					effectState = !effectState;
					effectTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(
							effectTexture, MainActivity.this,
							effectState ? "effecton.plist" : "effectoff.plist",
							0, 0);
					SharedPreferences sharedPre = getSharedPreferences("data",
							Context.MODE_APPEND);
					SharedPreferences.Editor edit = sharedPre.edit();
					edit.putBoolean("effect", effectState);
					edit.commit();
				}
				return true;
			}
		};
		effectButton.setPosition(musicButton.getX()
				- effectButton.getWidthScaled() - 10, musicButton.getY());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(effectButton);
		mainScene.registerTouchArea(effectButton);

		// Uses the same 300 ms tap flash, then opens the help dialog.
		ButtonSprite helpButton = new ButtonSprite(0, 0, helpRegion, this
				.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState)
					buttonSound.play();

				long[] pFrameDurations = new long[] { 50, 200, 50 };
				int[] pFrames = new int[] { 0, 1, 0 };
				this.animate(pFrameDurations, pFrames, 0,
						new MyAnimationListener() {
							@Override
							public void onAnimationFinished(
									AnimatedSprite pAnimatedSprite) {
								showHelpDialog();
							}
						});
			}
		};
		helpButton.setPosition(effectButton.getX()
				- helpButton.getWidthScaled() - 10, musicButton.getY());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(helpButton);
		mainScene.registerTouchArea(helpButton);
	}

	/**
	 * The callback is reported first; music starts only when the saved state is on.
	 */
	public void onPopulateScene(final Scene pScene,
			final IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();

		if (musicState)
			backMusic.play();
	}

	/**
	 * Only back-key ACTION_DOWN is handled. On the grid it returns to the main view, and on the
	 * main view it opens the exit dialog. For states 0 and -1 it falls to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentScene == OPTION_SCENE) {
				if (effectState)
					buttonSound.play();

				switchScene();
				return true;
			} else if (currentScene == MAIN_SCENE) {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ExitDialog dialog = new ExitDialog(MainActivity.this,
						R.style.customdialog);
				dialog.show();
			}
		});
	}

	private RenderSurfaceView engineView;
	private FrameLayout optionView;

	/**
	 * The base setup runs first so the views can be found, and the main view starts visible with
	 * the grid hidden. The grid's background is decoded by getBitmap.
	 */
	protected void onSetContentView() {
		super.onSetContentView();
		currentScene = MAIN_SCENE;
		engineView = (RenderSurfaceView) findViewById(R.id.main_surface);
		optionView = (FrameLayout) findViewById(R.id.optionview);

		engineView.setVisibility(View.VISIBLE);
		optionView.setVisibility(View.GONE);
		optionView.setBackgroundDrawable(new BitmapDrawable(getBitmap()));

		// The list is created before getLevelInfos, which fills it only when it is empty.
		mlevelList = new ArrayList<LevelInfo>();
		getLevelInfos();
		GridView levelLayout = (GridView) findViewById(R.id.gridview);
		arrayAdapter = new LevelAdapter();
		levelLayout.setAdapter(arrayAdapter);
		levelLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to topLevel-1 are unlocked; taps on locked cells do nothing.
				// Example: with topLevel=3, positions 0, 1 and 2 start levels 1 to 3, and position
				// 3 is ignored.
				if (position < topLevel) {
					if (effectState)
						buttonSound.play();

					Intent intent = new Intent();
					// The "level" extra is 1-based: position 0 sends level 1.
					intent.putExtra("level", position + 1);
					intent.setClass(getApplicationContext(), FruitSmash.class);
					startActivity(intent);
				}
			}
		});
		ImageButton backButton = (ImageButton) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (effectState)
					buttonSound.play();

				switchScene();
			}
		});
	}

	/**
	 * The adapter has 188 cells, the same as the 188 entries getLevelInfos builds, since getView
	 * indexes mlevelList directly by position.
	 */
	class LevelAdapter extends BaseAdapter {
		/**
		 * Indexed by starNum, so stored star counts must be 0 to 3.
		 */
		private int[] imageIds = new int[] { R.drawable.star0, R.drawable.star1,
				R.drawable.star2, R.drawable.star3 };

		public LevelAdapter() {
		}

		@Override
		public int getCount() {
			return 188;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Field initialisers run when the adapter is built, so the inflater and typeface are ready
		 * before the first getView call.
		 */
		LayoutInflater flater = LayoutInflater
				.from(MainActivity.this.getApplicationContext());

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelInfo entry = mlevelList.get(position);
			LevelHolder holder = null;
			// Views are inflated and looked up only for new cells; recycled cells carry their
			// holder in the tag.
			if (convertView == null) {
				holder = new LevelHolder();
				convertView = flater.inflate(R.layout.levelitem, parent, false);

				holder.image = (ImageView) convertView
						.findViewById(R.id.levelimage);
				holder.levelView = (TextView) convertView
						.findViewById(R.id.level);
				holder.levelView.setTypeface(typeFace);
				holder.starImage = (ImageView) convertView
						.findViewById(R.id.starimage);
				convertView.setTag(holder);
			} else {
				holder = (LevelHolder) convertView.getTag();
			}

			// Each branch sets the visibility of every view, because a recycled cell may still
			// show the other state.
			if (position >= topLevel) {
				holder.image.setBackgroundResource(R.drawable.lock);
				holder.levelView.setVisibility(View.GONE);
				holder.starImage.setVisibility(View.GONE);
			} else {
				holder.image.setBackgroundResource(R.drawable.unlock);
				holder.levelView.setVisibility(View.VISIBLE);
				holder.levelView.setText(entry.level + "");
				holder.starImage.setVisibility(View.VISIBLE);
				holder.starImage.setBackgroundResource(imageIds[entry.starNum]);
			}
			return convertView;
		}

		/**
		 * The font is loaded once per adapter and shared by all cells.
		 */
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "level.ttf");
	}

	private ArrayList<LevelInfo> mlevelList;
	private LevelAdapter arrayAdapter;
	private int topLevel;

	private class LevelHolder {
		ImageView image;
		TextView levelView;
		ImageView starImage;
	}

	/**
	 * level is 1-based; starNum is read from the preferences.
	 */
	private class LevelInfo {
		int level;
		int starNum;
	}

	/**
	 * The 188 entries are created on the first call and updated in place after that, so the
	 * adapter keeps reading the same list. Star counts are keyed "starnum" plus the level, for
	 * example "starnum12", and default to 0.
	 */
	private void getLevelInfos() {
		SharedPreferences sharedPre = getSharedPreferences("data",
				Context.MODE_APPEND);
		LevelInfo levelInfo;
		if (mlevelList.size() == 0) {
			for (int i = 0; i < 188; i++) {
				levelInfo = new LevelInfo();
				mlevelList.add(levelInfo);
			}

		}
		for (int i = 0; i < 188; i++) {
			levelInfo = mlevelList.get(i);
			levelInfo.level = i + 1;
			levelInfo.starNum = sharedPre.getInt("starnum" + levelInfo.level, 0);
		}
		// Defaults to 1, so the first level is unlocked even when nothing is stored.
		topLevel = sharedPre.getInt("toplevel", 1);
	}

	/**
	 * Opens gfx/mainbg.plist from the assets and decodes it as a bitmap. If opening fails, the
	 * error is printed and the stream passed on is null.
	 */
	private Bitmap getBitmap() {
		InputStream inputS = null;
		AssetManager assets = getAssets();
		try {
			inputS = assets.open("gfx/mainbg.plist");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(inputS);
		try {
			if (inputS != null) inputS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reloads level data when the grid is showing, so results saved by the level activity appear.
	 * Music resumes only if it is enabled and not already playing; the null check covers a track
	 * that never loaded.
	 */
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		if (currentScene == OPTION_SCENE) {
			getLevelInfos();
			arrayAdapter.notifyDataSetChanged();
		}
		if (musicState && backMusic != null && !backMusic.isPlaying())
			backMusic.play();
	}

	/**
	 * Pauses only a playing track, so onResumeGame's play continues it from the same point.
	 */
	public void onPauseGame() {
		super.onPauseGame();
		if (musicState && backMusic != null && backMusic.isPlaying())
			backMusic.pause();
	}
}
