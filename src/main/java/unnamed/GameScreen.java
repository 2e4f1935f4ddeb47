/*
 * Runs the game's screen on top of Host and turns device input into engine key codes. While
 * loading, onPaint draws a splash animation and calls loadStep once per paint; each load stage
 * builds part of the game, in order: engine, sprites, font and layout, sound, scheduler, then
 * layers. The last stage clears initializing, and from then on onPaint hands drawing to the
 * engine. updateGame reads keys and one pointer event per call. The hit tests over the initLayout
 * rectangles then map each touch to engine.pressKey or releaseKey codes. Much of the state is
 * static and shared with GameEngine and GameScreen3.
 */
package unnamed;

import main.GameMIDlet;

public class GameScreen extends Host {

    /**
     * Points at the most recently constructed screen; the constructor sets it.
     */
    public static GameScreen instance;
    public static byte mode;

    // Logic & state
    public GameEngine gameLogic;
    public Hud hud;
    /**
     * Created at load stage 9 and added as engine layer 0, the only layer driven by the scheduler.
     */
    public GameScreen2 mainLayer;
    /** Splash animation shown while loading */
    TileMap splashAnimation;
    /** Time reported for the last frame */
    int frameTime;
    int frameCounter = 0;
    long lastTimeA = 0L;
    long lastTimeB = 0L;
    /** Sound */
    private SoundPlayer soundPlayer;
    /**
     * Sound id most recently started by playSound; it is left unchanged when channel 0 was busy
     * and nothing played.
     */
    int lastSoundId;

    // Fonts & sprites
    public static Font textFont;
    /**
     * Loaded at load stage 5; textFont switches between this set and largeSprites through
     * setSource.
     */
    public static Sprite[] smallSprites;
    public static Sprite[] largeSprites;

    /**
     * Supplies string 58, drawn on the pause screen.
     */
    public static TextResources textResources;
    /**
     * Built at load stage 8 as a repeating timer with a 70 ms delay and attached to layer 0.
     */
    Scheduler scheduler;
    /**
     * Receives every translated key press and release from this class.
     */
    public Engine engine;
    public static SoundManager soundManager;

    // Booleans
    /** True while the loading steps are still running */
    boolean initializing;
    /**
     * playSound does nothing while this is false.
     */
    public static boolean soundEnabled;
    /**
     * While true, onPaint draws the pause screen instead of the engine. A tap, or key 21 or 8,
     * clears it and resumes the engine.
     */
    public static boolean paused;
    /**
     * Set when event 1 arrives during loading; the constructor clears it.
     */
    public static boolean pauseRequested;
    /**
     * Set at the last load stage; until then updateGame ignores all input.
     */
    public boolean running;
    /**
     * Set by a pointer move whose x differs from the previous move, and cleared on release.
     * Vertical drag handling in both pointer handlers reads it.
     */
    public boolean dragging;
    /**
     * Cleared at the last load stage; onPaint draws the engine only while this is false.
     */
    private boolean splashDone;
    /**
     * Cleared at load stage 4; event 1 checks it before unpausing.
     */
    private boolean needsReload;
    /** Rotation warning active */
    public static boolean rotateWarning;
    int pendingTime = 5;
    /**
     * While true, onPointerPressed skips every touch mapping, but a tap still ends a pause.
     */
    public static boolean inputLocked;
    /**
     * Set when a slot sprite is tapped in phase 2 state 4, and cleared on every release.
     */
    public static boolean actionTaken;
    /** Last touched minigame button */
    public static byte activeButton;
    /**
     * Set when a minigame button is pressed, and cleared on every release.
     */
    public static boolean keyHeld;
    /**
     * Milliseconds onPaint last slept to pad a frame.
     */
    public static int sleepMs = 0;
    public static Image auxHandler;
    byte lastEvent2;
    /**
     * Position of the latest pointer event, press, move or release.
     */
    public static int touchX;
    public static int touchY;
    /**
     * x of the previous drag move; reset to 0 on press and release, so the first move after a
     * press always counts as a drag unless it is at x 0.
     */
    public static int lastTouchX;
    /**
     * Where the current press started; the vertical distance from here decides drag keys 1 and 6.
     */
    public static int dragStartX;
    public static int dragStartY;
    /**
     * Menu row index chosen by touch, set just before key 27 is sent.
     */
    public static int selected;
    /**
     * Top y of each touchable menu row. hitItem indexes it, so it must hold at least as many
     * entries as the row indices tested.
     */
    public static int[] itemYs;
    public static int itemWidth;
    public static int itemHeight = GameEngine.smallLineHeight;
    /** Button X positions */
    public static int[] buttonX;
    /** Button Y positions */
    public static int[] buttonY;
    // Layout constants & indices
    public static int panelWidth = 70;
    /**
     * rightMargin and bottomOffset place BUTTON_1 and BUTTON_0 from the bottom-right and
     * bottom-left corners.
     */
    public static int rightMargin = 50;
    public static int bottomOffset = 32;
    /**
     * Copied into selected when menu row 0 is tapped in phase 1.
     */
    public static byte defaultSlot;
    public static int itemBaseX = 0;
    /**
     * Sizes buttonX and buttonY, so valid button indices are 0 to 18.
     */
    public static int buttonCount = 19;
    public static byte BUTTON_0 = 0, BUTTON_1 = 1, BUTTON_2 = 2, BUTTON_3 = 3, BUTTON_4 = 4, BUTTON_5 = 5, BUTTON_6 = 6, BUTTON_7 = 7, BUTTON_8 = 8, BUTTON_9 = 9, BUTTON_10 = 10, BUTTON_11 = 11, BUTTON_12 = 12, BUTTON_13 = 13, BUTTON_14 = 14, BUTTON_15 = 15, BUTTON_16 = 16, BUTTON_17 = 17, BUTTON_18 = 18;
    /**
     * Size of every button rectangle; hitButton grows it by its tolerance on each side.
     */
    public static int buttonWidth = 50;
    public static int buttonHeight = 50;
    public static byte iconSize = 12;

    /**
     * Starts the load sequence: initializing is true and loadTicks is 0, so the next onPaint calls
     * draw the splash and run loadStep.
     */
    public GameScreen(MidletBase midlet) {
        super(midlet);
		instance = this;
		initializing = true;
		pauseRequested = false;
		GameEngine.loadTicks = 0;
		mode = 1;
    }

    /** Returns true if the point (x, y) falls inside the rectangle defined by (rectX, rectY, rectW, rectH) */
    public static boolean inRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        // Edges count as inside, so a rectangle of width w covers w + 1 pixels; with rectX 10 and
        // rectW 5, x from 10 to 15 hits.
        return x >= rectX && x <= rectX + rectW && y >= rectY && y <= rectY + rectH;
    }

    /** Init layout for button areas. */
    public static void initLayout() {
        // Needs GameEngine.screenWidth and screenHeight already set; loadStep refreshes them
        // before calling this at stage 6.
        buttonX = new int[buttonCount];
        buttonY = new int[buttonCount];
        buttonX[BUTTON_2] = 0;
        buttonY[BUTTON_2] = 0;
        buttonX[BUTTON_3] = 0;
        buttonY[BUTTON_3] = 0;
        // BUTTON_0 sits at the bottom-left and BUTTON_1 at the bottom-right. On a 240 px wide
        // screen BUTTON_1 starts at x 190, so its 50 px box ends at the right edge.
        buttonX[BUTTON_0] = 0;
        buttonY[BUTTON_0] = GameEngine.screenHeight - bottomOffset;
        buttonX[BUTTON_1] = GameEngine.screenWidth - rightMargin;
        buttonY[BUTTON_1] = GameEngine.screenHeight - bottomOffset;
        buttonX[BUTTON_4] = 0;
        buttonY[BUTTON_4] = 0;
        buttonX[BUTTON_5] = 0;
        buttonY[BUTTON_5] = 0;
        // Minigame grid: columns are 55 px apart (50 px buttons with 5 px gaps), and so are rows
        // 133, 188 and 243. On a 240 px screen the first row starts at x 16, 71, 126 and 181. The
        // gaps mean no point lies in two grid buttons.
        buttonX[BUTTON_6] = GameEngine.screenWidth / 2 - 104;
        buttonY[BUTTON_6] = 133;
        buttonX[BUTTON_7] = GameEngine.screenWidth / 2 - 49;
        buttonY[BUTTON_7] = 133;
        buttonX[BUTTON_8] = GameEngine.screenWidth / 2 + 6;
        buttonY[BUTTON_8] = 133;
        buttonX[BUTTON_9] = GameEngine.screenWidth / 2 + 61;
        buttonY[BUTTON_9] = 133;
        buttonX[BUTTON_10] = GameEngine.screenWidth / 2 - 104;
        buttonY[BUTTON_10] = 188;
        buttonX[BUTTON_11] = GameEngine.screenWidth / 2 - 49;
        buttonY[BUTTON_11] = 188;
        buttonX[BUTTON_12] = GameEngine.screenWidth / 2 + 6;
        buttonY[BUTTON_12] = 188;
        buttonX[BUTTON_13] = GameEngine.screenWidth / 2 + 61;
        buttonY[BUTTON_13] = 188;
        // The third row has three buttons offset by half a step, so it is centred under the four
        // above (x 44, 99 and 154 on a 240 px screen).
        buttonX[BUTTON_14] = GameEngine.screenWidth / 2 - 76;
        buttonY[BUTTON_14] = 243;
        buttonX[BUTTON_15] = GameEngine.screenWidth / 2 - 21;
        buttonY[BUTTON_15] = 243;
        buttonX[BUTTON_16] = GameEngine.screenWidth / 2 + 34;
        buttonY[BUTTON_16] = 243;
    }

    /**
     * Tests menu row index across the fixed column itemBaseX to itemBaseX + itemWidth, with
     * itemHeight rows.
     */
    private boolean hitItem(int x, int y, int index) {
        return inRect(x, y, itemBaseX, itemYs[index], itemWidth, itemHeight);
    }

    /**
     * board indexes GameScreen3.slotLeft and slotTop. Example: a 20x20 sprite at (100, 50) with m
     * 2 gives a box from (98, 48) to (122, 72).
     */
    private boolean hitSprite(int x, int y, int board, int m) {
        // The margin m is added on each side, so the box grows by 2m (m << 1). Every sprite test
        // uses the size of sprites[2].
        return inRect(x, y, GameScreen3.slotLeft[board] - m, GameScreen3.slotTop[board] - m, GameScreen3.sprites[2].width + (m << 1), GameScreen3.sprites[2].height + (m << 1));
    }

    public static void destroy() {
        // Stops the sound and ends the application.
        GameMIDlet.getInstance().destroyApp(false);
    }

    /**
     * tolerance widens all four sides. With tolerance 10, a 50x50 button accepts a 70x70 area.
     */
    private boolean hitButton(int x, int y, int m, int tolerance) {
        return inRect(x, y, buttonX[m] - tolerance, buttonY[m] - tolerance, buttonWidth + tolerance * 2, buttonHeight + tolerance * 2);
    }

    /**
     * A square centred on the button's stored point with half-size r, regardless of buttonWidth.
     * With r 8 at (100, 200), x from 92 to 108 hits.
     */
    private boolean hitButtonBox(int x, int y, int m, int r) {
        return inRect(x, y, buttonX[m] - r, buttonY[m] - r, r * 2, r * 2);
    }

    /**
     * Always anchored at the screen origin and sized from sprites[2] plus 2m.
     */
    private boolean hitCorner(int x, int y, int oid, int m) {
        return inRect(x, y, 0, 0, GameScreen3.sprites[2].width + (m << 1), GameScreen3.sprites[2].height + (m << 1));
    }

    /**
     * The top edge is screenHeight minus the sprite height plus 2m. With screenHeight 320, height
     * 20 and m 2, the box spans y 304 to 328.
     */
    private boolean hitBottomBar(int x, int y, int unused, int m) {
        return inRect(x, y, 0, GameEngine.screenHeight - GameScreen3.sprites[2].height + (m << 1), GameScreen3.sprites[2].width + (m << 1), GameScreen3.sprites[2].height + (m << 1));
    }

    /**
     * Because >> binds looser than -, x is (screenWidth minus the width of the timer / 17 text)
     * halved, and y is (78 minus that text's height) halved.
     */
    private boolean hitTopCenter(int x, int y, int oid, int m) {
        return inRect(x, y, GameEngine.screenWidth - textFont.stringWidth(Long.toString(GameScreen3.timer / 17L)) >> 1, 78 - textFont.stringHeight(Long.toString(GameScreen3.timer / 17L)) >> 1, GameScreen3.sprites[2].width + (m << 1), GameScreen3.sprites[2].height + (m << 1));
    }

    /**
     * Same x as hitTopCenter and same top edge as hitBottomBar.
     */
    private boolean hitBottomCenter(int x, int y, int oid, int m) {
        return inRect(x, y, GameEngine.screenWidth - textFont.stringWidth(Long.toString(GameScreen3.timer / 17L)) >> 1, GameEngine.screenHeight - GameScreen3.sprites[2].height + (m << 1), GameScreen3.sprites[2].width + (m << 1), GameScreen3.sprites[2].height + (m << 1));
    }

    /**
     * Events 0, 1, 2 and 5 are handled here. Every id, handled or not, is then passed on to
     * super.handleEvent.
     */
    @Override
    public void handleEvent(int id) {
        // Event 0 forces orientation 2 and refreshes the cached screen size, which is narrowed to
        // short.
        if (id == 0) {
            setOrientation(2);
            GameEngine.screenWidth = (short) getScreenWidth();
            GameEngine.screenHeight = (short) getScreenHeight();
        } else if (id == 1) {
            // Event 1: sound is stopped and disabled first. The engine is then suspended only once
            // loading is over and no fight resources are loading.
            if (soundPlayer != null) {
                soundPlayer.stop(-1);
                soundPlayer.setEnabled(false);
            }
            if (!initializing) {
                // The engine is suspended only while no fight resources are loading.
                if (!GameEngine.loading) {
                    engine.suspend();
                }
            }
            // When a reload is pending while fight resources load and the engine is in mode 2, the
            // pause flag is dropped so the screen does not stay on the pause view.
            if (needsReload && !initializing && GameEngine.loading) {
                if (engine.getMode() == 2) {
                    paused = false;
                }
            }
            if (initializing) {
                pauseRequested = true;
            }
        } else if (id == 2) {
            // Event 2: the engine resumes only when the game is not paused, loading is over and
            // the state is not 10. Otherwise a tap or key 21/8 resumes it later.
            restoreAudio();
            if (!paused && !initializing && GameEngine.state != 10) {
                engine.resume();
            }
        } else if (id == 5) {
            if (soundPlayer != null) {
                soundPlayer.setEnabled(true);
            }
        }

        super.handleEvent(id);
    }

    @Override
    public void updateGame() {
        getWidth();
        // Does nothing until the last load stage sets running.
        if (running) {
            // In state 10, pointer and key input are not read. discardInput runs instead.
            if (GameEngine.state != 10) {
                updateInput();
                // Key polling runs only when the MIDlet enables it, but key 15 is forwarded as a
                // press either way; no release is sent for it.
                if (GameMIDlet.useKeyPolling) {
                handleKeysDown();
                handleKeysHeld();
                }
                if (isKeyDown((byte) 15)) {
                    engine.pressKey(15);
                }
                // process pending pointer events
                if (Pointer.hasEvent()) {
                    lastEvent2 = Pointer.readEvent();
                    switch (Pointer.eventType()) {
                        // Press: handled at once, then recorded as the drag origin; lastTouchX is
                        // reset so the next move counts as a drag.
                        case 1:
                            touchX = Pointer.eventX();
                            touchY = Pointer.eventY();
                            onPointerPressed(touchX, touchY);
                            dragStartX = touchX;
                            dragStartY = touchY;
                            lastTouchX = 0;
                            break;
                        case 2:
                            // Moves matter only in state 3, cursor 2 or menu 2, the places where
                            // vertical drags become keys. A move with the same x as the last one
                            // clears dragging, even if y changed.
                            if (GameEngine.state == 3 || GameEngine.cursor == 2 || GameScreen3.currentMenu == 2) {
                                touchX = Pointer.eventX();
                                touchY = Pointer.eventY();
                                if (lastTouchX != touchX) {
                                    dragging = true;
                                    onPointerPressed(touchX, touchY);
                                    lastTouchX = touchX;
                                    break;
                                } else {
                                    dragging = false;
                                    break;
                                }
                            }
                            break;
                        // Release: onPointerReleased runs before dragging is cleared, so it can
                        // still tell a drag release from a tap.
                        case 3:
                            touchX = Pointer.eventX();
                            touchY = Pointer.eventY();
                            onPointerReleased(touchX, touchY);
                            if (dragging) {
                                dragging = false;
                                dragStartX = 0;
                                dragStartY = 0;
                            }
                            lastTouchX = 0;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                discardInput();
            }
        }
    }

    /** Load one step at a time. */
    public void loadStep() {
        // Screen size is refreshed on every call, so initLayout at stage 6 sees the current
        // dimensions.
        GameEngine.screenWidth = (short) this.getScreenWidth();
        GameEngine.screenHeight = (short) this.getScreenHeight();
        // Stages run only at ticks 4 to 10; ticks 0 to 3 do nothing, which leaves the first splash
        // frames free of loading work. Each stage relies on objects built by earlier ones.
        if (GameEngine.loadTicks == 4) {
            needsReload = false;
            paused = false;
            this.gameLogic = new GameEngine();
            this.engine = new Engine();
            this.engine.setup(5, this.gameLogic);
        }
        if (GameEngine.loadTicks == 5) {
            largeSprites = Loader.loadSprites(3072);
            smallSprites = Loader.loadSprites(2048);
        }
        if (GameEngine.loadTicks == 6) {
            // Both heights are measured with one Font. Large sprites give lineHeight and small
            // sprites give smallLineHeight. The font is left on the small set, so code that draws large
            // text switches it back first.
            textFont = new Font();
            textFont.setSource(largeSprites);
            GameEngine.lineHeight = (byte) textFont.getHeight();
            textFont.setSource(smallSprites);
            GameEngine.smallLineHeight = (byte) textFont.getHeight();
            // Pointer presses are enabled and repeat is disabled, so updateGame gets distinct
            // press, move and release events.
            Pointer.setPressEnabled(true);
            Pointer.setRepeatEnabled(false);
            initLayout();
        }
        // Needs gameLogic from stage 4 and the font heights from stage 6.
        if (GameEngine.loadTicks == 7) {
            soundManager = new SoundManager(this);
            this.gameLogic.init();
            this.hud = new Hud(this);
            GameEngine.scores.prepare();
        }
        // Sounds load here, so playSound later finds every slot loaded. The scheduler is set to
        // repeat on a 70 ms delay before stage 9 attaches it.
        if (GameEngine.loadTicks == 8) {
            this.initSounds();
            this.scheduler = new Scheduler();
            this.scheduler.repeat = true;
            this.scheduler.active = true;
            this.scheduler.delay = 70L;
        }
        // Layer 0 is mainLayer and is ticked by the scheduler; layers 1 and 2 get no scheduler.
        if (GameEngine.loadTicks == 9) {
            this.mainLayer = new GameScreen2();
            this.engine.addLayer(0, this.mainLayer, this.scheduler);
          this.engine.addLayer(1, new GameCanvas(), null);
            this.engine.addLayer(2, new GameScreen3(), null);
        }
        // The final stage: it activates layer 0, resets phase, and ends loading. The onPaint call
        // that ran this stage then frees the splash.
        if (GameEngine.loadTicks == 10) {
            this.engine.setLayerActive(0, true);
            GameEngine.phase = 0;
            this.splashDone = false;
            this.running = true;
            this.initializing = false;
        }
    }

    /** Release splash resources. */
    public void releaseSplash() {
        // Safe to call repeatedly; after the first call splashAnimation is null and nothing
        // happens.
        if (splashAnimation != null) {
            splashAnimation.release();
            splashAnimation = null;
        }
    }
    
    public void initSounds(){
        // The player is created lazily, and each slot loads only if it is not loaded yet. Repeat
        // calls from playSound therefore reload nothing, though Loader.finishLoading still runs
        // each time.
        if(soundPlayer == null)
			soundPlayer = new SoundPlayerImpl(this, 7);
                if(!soundPlayer.isLoaded(0))
		soundPlayer.loadSound(0, 7172, 1, 1);
                if(!soundPlayer.isLoaded(1))
		soundPlayer.loadSound(1, 7170, 1, 1);
                if(!soundPlayer.isLoaded(2))
		soundPlayer.loadSound(2, 7169, 1, 1);
                if(!soundPlayer.isLoaded(4))
		soundPlayer.loadSound(4, 7173, 1, 1);
                if(!soundPlayer.isLoaded(3))
		soundPlayer.loadSound(3, 7168, 1, 1);
                if(!soundPlayer.isLoaded(5))
		soundPlayer.loadSound(5, 7175, 1, 1);
                if(!soundPlayer.isLoaded(6))
		soundPlayer.loadSound(6, 7171, 1, 1);
                if(!soundPlayer.isLoaded(1)) // slot 1 is checked a second time
		soundPlayer.loadSound(1, 7170, 1, 1);
		Loader.finishLoading();
    }
    
     public void stopSound(){
        // Stops and disables sound; before the player exists it does nothing.
        if(soundPlayer != null){
            soundPlayer.stop(-1);
		soundPlayer.setEnabled(false);
        }
    }

    /** Forwards pressed keys to the engine. */
    public void handleKeysDown() {
        // During loading or pause no key is forwarded; only the resume check below runs.
        if (!this.initializing && !paused) {
            if (isKeyDown((byte) 27)) {
              // When swapDirections is set, codes 27 and 29 trade places, for keys and for the
              // bottom touch buttons alike.
              int key = GameMIDlet.swapDirections ? 29 : 27;
                this.engine.pressKey(key);
            }
            if (isKeyDown((byte) 29)) {
                int key = GameMIDlet.swapDirections ? 27 : 29;
                this.engine.pressKey(key);
            }
            if (isKeyDown((byte) 1)) {
                this.engine.pressKey(1);
            }
            if (isKeyDown((byte) 6)) {
                this.engine.pressKey(6);
            }
            if (isKeyDown((byte) 2)) {
                this.engine.pressKey(2);
            }
            if (isKeyDown((byte) 5)) {
                this.engine.pressKey(5);
            }
            if (isKeyDown((byte) 16)) {
                this.engine.pressKey(16);
            }
            if (isKeyDown((byte) 17)) {
                this.engine.pressKey(17);
            }
            if (isKeyDown((byte) 18)) {
                this.engine.pressKey(18);
            }
            if (isKeyDown((byte) 19)) {
                this.engine.pressKey(19);
            }
            if (isKeyDown((byte) 20)) {
                this.engine.pressKey(20);
            }
            // Device keys 21 and 8 both produce code 21.
            if (isKeyDown((byte) 21) || isKeyDown((byte) 8)) {
                this.engine.pressKey(21);
            }
            if (isKeyDown((byte) 22)) {
                this.engine.pressKey(22);
            }
            if (isKeyDown((byte) 23)) {
                this.engine.pressKey(23);
            }

            if (isKeyDown((byte) 24)) {
                this.engine.pressKey(24);
            }
            if (isKeyDown((byte) 25)) {
                this.engine.pressKey(25);
            }
            if (isKeyDown((byte) 3)) {
                this.engine.pressKey(3);
            }
            if (isKeyDown((byte) 10)) {
                this.engine.pressKey(10);
            }
            if (isKeyDown((byte) 4)) {
                this.engine.pressKey(4);
            }
            // Key 26 is forwarded and also switches to screen 3.
            if (isKeyDown((byte) 26)) {
                this.engine.pressKey(26);
                this.changeScreen(3);
            }

        }
        // This check sits outside the block above, so the key that ends a pause is not also sent
        // as a press.
        if (paused) {
            if (isKeyDown((byte) 21) || isKeyDown((byte) 8)) {
                paused = false;
                this.engine.resume();
            }
        }
    }

    /** Forwards key releases to the engine. */
    public void handleKeysHeld() {
        // Releases are forwarded even while paused or loading, so a key held across a pause still
        // gets its release.
        if(isKeyReleased((byte)27)){
            int key = GameMIDlet.swapDirections ? 29 : 27;
		engine.releaseKey(key);
        }
      if (isKeyReleased((byte) 29)) {
        int key = GameMIDlet.swapDirections ? 27 : 29;
        engine.releaseKey(key);
      }
        if(isKeyReleased((byte)1)){
		engine.releaseKey(1);
        }
		if(isKeyReleased((byte)6)){
			engine.releaseKey(6);
		}
		if(isKeyReleased((byte)2)){
			engine.releaseKey(2);
		}
        if(isKeyReleased((byte)5)){
			engine.releaseKey(5);
		}
        if(isKeyReleased((byte)16)){
			engine.releaseKey(16);
        }
		if(isKeyReleased((byte)17)){
			engine.releaseKey(17);
        }
		if(isKeyReleased((byte)18)){
			engine.releaseKey(18);
        }
		if(isKeyReleased((byte)19)){
			engine.releaseKey(19);
        }
		if(isKeyReleased((byte)20)){
			engine.releaseKey(20);
        }
		if(isKeyReleased((byte)21) || isKeyReleased((byte)8)){
			engine.releaseKey(21);
			}
		if(isKeyReleased((byte)22)){
			engine.releaseKey(22);
		}
		if(isKeyReleased((byte)23)){
			engine.releaseKey(23);
		}
		
        if(isKeyReleased((byte)24)){
			engine.releaseKey(24);
        }
		if(isKeyReleased((byte)25)){
			engine.releaseKey(25);
        }
    }

    // Sound utilities
    /** Plays a sound on channel 0 unless one is already playing there. */
    public void playSound(byte soundId) {
        // With sound off the call is dropped and no player is created.
        if (soundEnabled) {
            if (soundPlayer == null) {
                initSounds();
            }
            // Only channel 0 is checked; if it is still playing, this request is dropped and
            // lastSoundId keeps the earlier id.
            if (!soundPlayer.isPlaying(0)) {
                // Sound 2 gets volume 110 and every other id 55, set through channel argument -1
                // before playing on channel 0.
                if (soundId == 2) {
                    soundPlayer.setChannelVolume(-1, 110);
                } else {
                    soundPlayer.setChannelVolume(-1, 55);
                }
            soundPlayer.setEnabled(true);
            soundPlayer.play(0, soundId);
            this.lastSoundId = soundId;
            }
        }
    }

    /** Draw to screen */
    @Override
    public void onPaint(Graphics g) {
        // The rotate warning takes priority over loading, pause and game drawing.
        if (rotateWarning) {
            int width = getWidth();
            int height = getHeight();
            g.setClip(0, 0, width, height);
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            g.setColor(255, 255, 255);
            g.drawString("Please rotate the screen", width >> 1, (height >> 1) - 10, 17);
            g.drawString("to view this application", width >> 1, (height >> 1) + 15, 17);
        } else if (!initializing) {
            // Pause screen: the text is drawn with the large sprite set and centred horizontally;
            // its y is offset by smallLineHeight.
            if (paused) {
                g.setColor(255,255,255);
                g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                textFont.setSource(largeSprites);
                textFont.drawString(g, textResources.getString(58), GameEngine.screenWidth >> 1, (GameEngine.screenHeight - GameEngine.smallLineHeight) >> 1, 17);
            } else if (running && !splashDone) {
                this.engine.paint(g);
                // Pads each frame to 80 ms: an elapsed time of 30 sleeps 50 ms. Elapsed values of
                // 0 or 80 and up add no sleep.
                frameTime = GameEngine.screenState.elapsed();
                if (frameTime > 0 && frameTime < 80) {
                    sleepMs = 80 - frameTime;
                    try {
                        Thread.sleep(sleepMs);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Loading path: loadStep runs with the current tick before the tick advances. The
            // first call only creates the splash and sets the tick to 0; each later call adds 1.
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.loadStep();
            if (this.splashAnimation == null) {
                this.splashAnimation = new TileMap();
                this.splashAnimation.loadImageSet(0x3c01);
                this.splashAnimation.load(0x3c00);
                GameEngine.loadTicks = 0;
            } else {
                GameEngine.loadTicks++;
            }
            if (GameEngine.viewport == null) {
                GameEngine.viewport = new Viewport(this.getWidth(), this.getHeight());
            }
            // The splash frame follows the tick and stays on its last frame once the tick passes
            // frameCount. The map is centred by halving the leftover width and height.
            if (GameEngine.loadTicks < this.splashAnimation.maps[0].frameCount) {
                this.splashAnimation.drawMap(g, GameEngine.viewport, false, 0, GameEngine.loadTicks, GameEngine.screenWidth - splashAnimation.getMapWidth(0) >> 1, GameEngine.screenHeight - splashAnimation.getMapHeight(0) >> 1, 1);
            } else {
                this.splashAnimation.drawMap(g, GameEngine.viewport, false, 0, this.splashAnimation.maps[0].frameCount - 1, GameEngine.screenWidth - splashAnimation.getMapWidth(0) >> 1, GameEngine.screenHeight - splashAnimation.getMapHeight(0) >> 1, 1);
            }
            // Stage 10 has just cleared initializing in this same call, so the tick resets and the
            // splash is freed right after its last draw.
            if (!initializing) {
                GameEngine.loadTicks = 0;
                this.releaseSplash();
            }
        }
    }

    /** Pointer pressed */
    public void onPointerPressed(int x, int y) {
        // Each matching branch sends one key and returns; the pause check at the end runs even
        // when this block is skipped.
        if (!initializing && !paused && !inputLocked) {
			// The bottom arrow buttons react only while the matching GameEngine slot is not -1.
			if(GameEngine.leftSlot != -1){
            if (hitButton(x, y, BUTTON_0, 0)) {
                engine.pressKey(GameMIDlet.swapDirections ? 29 : 27);
                return;
            }
			}
			if(GameEngine.rightSlot != -1){
            if (hitButton(x, y, BUTTON_1, 0)) {
                engine.pressKey(GameMIDlet.swapDirections ? 27 : 29);
                return;
            }
			}
            if(GameEngine.phase== 1){
                // In phase 1, row 0 on cursors 0, 5 and 8 confirms defaultSlot with key 27.
                if((GameEngine.cursor== 0 || GameEngine.cursor== 5 || GameEngine.cursor== 8) && hitItem(x, y, 0)){
                    selected = defaultSlot;
                    engine.pressKey(27);
                    return;
                } else if (GameEngine.cursor == 2 && dragging) {
                    // A vertical drag of more than 1 px gives key 1 (upward) or 6 (downward), and
                    // 1 px or less gives -1. From dragStartY 200, y 190 gives 1, y 205 gives 6 and
                    // y 201 gives -1.
                    int rotKey = dragStartY - y > 1 ? 1 : (y - dragStartY > 1 ? 6 : -1);
                    engine.pressKey(rotKey);
                    return;
                } else if(GameEngine.cursor== 6){
                    // The two buttons get a 10 px tolerance; BUTTON_4 is tested first and wins
                    // where the areas overlap.
                    if (hitButton(x, y, BUTTON_4, 10)) {
                        engine.pressKey(2);
                        return;
                    } else if (hitButton(x, y, BUTTON_5, 10)) {
                        engine.pressKey(5);
                        return;
                    }
                }
            }
			if(GameEngine.phase== 2){
                if(GameEngine.state== 4){
                    // In phase 2 state 4 the regions are tried in order and the first hit wins:
                    // the four timer or edge regions send keys 17, 19, 23 and 25, then the slot
                    // sprites.
                    if(hitCorner(x, y, 5, 2)){
                        engine.pressKey(17);
						return;
                    } else if(hitBottomBar(x, y, 5, 2)){
                        engine.pressKey(19);
						return;
                    } else if(hitTopCenter(x, y, 5, 2)){
                        engine.pressKey(23);
						return;
                    } else if(hitBottomCenter(x, y, 5, 2)){
                        engine.pressKey(25);
						return;
                    } if(hitSprite(x, y, 5, 2)){
                        engine.pressKey(27);
                        GameScreen3.selectSlot(5);
                        actionTaken = true;
						return;
                    } else if(hitSprite(x, y, 0, 2)){
                        engine.pressKey(1);
                        GameScreen3.selectSlot(0);
                        actionTaken = true;
                        return;
                    } else if(hitSprite(x, y, 1, 2)){
                        engine.pressKey(6);
                        GameScreen3.selectSlot(1);
                        actionTaken = true;
                        return;
                    } else if(hitSprite(x, y, 2, 2)){
                        engine.pressKey(2);
                        GameScreen3.selectSlot(2);
                        actionTaken = true;
                        return;
                    } else if(hitSprite(x, y, 3, 2)){
                        engine.pressKey(5);
                        GameScreen3.selectSlot(3);
                        actionTaken = true;
                        return;
                    } else if(hitSprite(x, y, 4, 2<<4)){
                        engine.pressKey(21);
                        GameScreen3.selectSlot(4);
                        actionTaken = true;
                        return;
                    }
                }
                if(GameEngine.state== 2){ // selects, drags
                    if(GameScreen3.currentMenu == 2 && dragging){
                        int rotKey = dragStartY - y > 1 ? 1 : (y - dragStartY > 1 ? 6 : -1);
						engine.pressKey(rotKey);
						return;
                    } else if(GameScreen3.currentMenu != 3){
                        // Rows are tried from index 0 up and the first hit is chosen. Menu 3
                        // accepts no row taps.
                        for (int i = 0; i < itemYs.length; i++) {
                            if (hitItem(x, y, i)) {
                                selected = i;
                                engine.pressKey(27);
                                return;
                            }
                        }
                    }
                }
            }
            // State 3 drags apply in any phase.
            if((GameEngine.state== 3) && dragging){
                    int rotKey = dragStartY - y > 1 ? 1 : (y - dragStartY > 1 ? 6 : -1);
					engine.pressKey(rotKey);
					return;
            }
			// These are separate ifs, not else-ifs, but the grid gaps from initLayout let at most
			// one button match. The mapping: BUTTON_15 to 16, BUTTON_6 to 13 to 17 to 24,
			// BUTTON_14 to 25, BUTTON_16 to 3.
			if(GameEngine.state== 6){ // Minigame layout
                if(hitButton(x, y, BUTTON_15, 0)){
					engine.pressKey(16);
                    activeButton = BUTTON_15;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_6, 0)){
					engine.pressKey(17);
                    activeButton = BUTTON_6;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_7, 0)){
					engine.pressKey(18);
                    activeButton = BUTTON_7;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_8, 0)){
					engine.pressKey(19);
                    activeButton = BUTTON_8;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_9, 0)){
					engine.pressKey(20);
                    activeButton = BUTTON_9;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_10, 0)){
					engine.pressKey(21);
                    activeButton = BUTTON_10;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_11, 0)){
					engine.pressKey(22);
                    activeButton = BUTTON_11;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_12, 0)){
					engine.pressKey(23);
                    activeButton = BUTTON_12;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_13, 0)){
					engine.pressKey(24);
                    activeButton = BUTTON_13;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_14, 0)){
					engine.pressKey(25);
                    activeButton = BUTTON_14;
				keyHeld = true;
                }
                if(hitButton(x, y, BUTTON_16, 0)){
					engine.pressKey(3);
                    activeButton = BUTTON_16;
				keyHeld = true;
                }
            }
        }
        // Any tap ends a pause, even one that inputLocked or loading kept from mapping.
        if(paused){
            paused = false;
            engine.resume();
        }
    }

    /** Pointer released */
    public void onPointerReleased(int x, int y) {
        // key stays 0 unless a bottom arrow was hit. The fallback releases below then send 0, or
        // that arrow's code once more.
        actionTaken = false;
			keyHeld = false;
			int key = 0;
            if(hitButton(x, y, BUTTON_0, 0)){
                key = 27;
                if (GameMIDlet.swapDirections)
                   key = 29;
			engine.releaseKey(key);
            }
            if(hitButton(x, y, BUTTON_1, 0)) {
                key = 29;
                if (GameMIDlet.swapDirections)
                  key = 27;
			engine.releaseKey(key);
            }
            if(GameEngine.phase== 1){
                if(GameEngine.cursor== 0){
                    // ScrollMenu.initCursorImages places BUTTON_17 and BUTTON_18 at the menu's up and
                    // down arrows. These boxes are centred there, with a half-size of smallLineHeight.
                    if(hitButtonBox(x, y, GameScreen.BUTTON_17, GameEngine.smallLineHeight)){
						engine.releaseKey(1);
						return;
                    }
                    if(hitButtonBox(x, y, GameScreen.BUTTON_18, GameEngine.smallLineHeight)){
						engine.releaseKey(6);
						return;
                    }
				}
					// Cursor 2 releases the drag direction only if a drag happened; any other
					// cursor sends key, including cursor 0 when neither arrow box was hit.
					if(GameEngine.cursor== 2){
					if(dragging){
                    int rotKey = dragStartY - y > 1 ? 1 : (y - dragStartY > 1 ? 6 : -1);
                    engine.releaseKey(rotKey);
					return;
				}
					} else
					engine.releaseKey(key);
            }
			if(GameEngine.phase== 2){
                if(GameEngine.state== 4){
                   // Only slots 0 to 3 send their own release, with margin 2. Any other point in
                   // state 4 sends -1 and then goes on to the checks below.
                   if(hitSprite(x, y, 0,  2)){
						engine.releaseKey(1);
						return;
							}
						if(hitSprite(x, y, 1,  2)){
								engine.releaseKey(6);
								return;
									}
										if(hitSprite(x, y, 2,  2)){
								engine.releaseKey(2);
								return;
									 }
										if(hitSprite(x, y, 3,  2)){
								engine.releaseKey(5);
								return;
									 }
						engine.releaseKey(-1);
                }
								// This runs for every phase-2 state that has not returned, so
								// state 4 can send -1 and then key.
								if(GameScreen3.currentMenu == 2){
								    if( dragging){
                                int rotKey = dragStartY - y > 1 ? 1 : (y - dragStartY > 1 ? 6 : -1);
                                engine.releaseKey(rotKey);
                                return;
							}
                        } else
						engine.releaseKey(key);
            }
			// Outside state 3, key is sent once more, so one release can reach the engine several
			// times with the same code.
			if(GameEngine.state== 3){
                if(dragging){
                    int rotKey = dragStartY - y > 1 ? 1 : (y - dragStartY > 1 ? 6 : -1);
                    engine.releaseKey(rotKey);
			}
			} else
			engine.releaseKey(key);
		}
}
