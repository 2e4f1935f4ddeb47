/*
 * Shared game state lives here in static fields: screen size, viewport, score screens, round
 * counters and a random source, plus drawing helpers. init must run before drawing, because it
 * loads the text resources that drawLabels reads. It also creates the per-instance ScoreBoard and
 * ByteReader on every call and the static objects only when they are null. shuffleEnemies writes
 * the enemy order into GameScreen3.enemyTypes.
 */
package unnamed;

import main.GameMIDlet;

public class GameEngine {
	public static boolean hasSavedGame;
	public static short screenWidth;
	public static short screenHeight;
	public static ScreenState screenState;
	public static NameEntryScreen scores;
	public static boolean ready = false;
	public GameScreen  game;
	public ByteReader  session;
	public static int leftSlot;
	public static int rightSlot;
	public static byte playerWins;
	public static Viewport viewport;
	public static byte state;
	public static short loadTicks = 0;
	public static FastRandom rng = new FastRandom();
	public static int randomRange(int low, int high)
	{
	    int span = 1 + high - low;
	    // The remainder can be negative, so abs folds it into [0, span). Example: low 0, high 2,
	    // nextInt -7 gives -7 % 3 = -1, abs 1, result 1.
	    return low + Math.abs(rng.nextInt() % span);
	}

	// Generates a random value in [low, high] with swapped bounds if low > high.
	public static int randomRangeOrdered(int low, int high)
	{
	    // Equal bounds return without drawing a number, so the generator does not advance.
	    if (low == high)
	        return low;
	    int min, max;
	    if (high < low) { min = high; max = low; }
	    else { min = low; max = high; }
	    return min + Math.abs(rng.nextInt() % (1 + max - min));
	}
	public static boolean moveKeyHeld;
	public static boolean loading;
	public static String[] labels;
	public static int cursor;
	public static int selectedSlot;
	public static byte phase;
	public static byte roundIndex;
	public static String statusText = "";
	static public int soundLabel;
	public static byte menuIndex = 0;
	public static byte enemyWins;
	public static byte level;
	public static byte smallLineHeight;
	public static byte lineHeight;
	public static long bankedScore;
	public static long levelScore;
	public static int tickCount;
	public static boolean networkCancelled;
	public static Image backgroundImage;
	public ScoreBoard updater;
	public static byte prevState;
	
	public GameEngine() {
		this.game = GameScreen.instance;
	}
	public void init()
	{
		hasSavedGame = false;
		level = 0;
		screenState = new ScreenState();
		GameScreen.textResources = Loader.loadText(1025);
		game.loadTexts(1025);
		// scores, backgroundImage and viewport are static, so they are built on the first init
		// and reused on later calls.
		if (scores == null) {
			scores = new NameEntryScreen(this.game, this);
		}
		updater = new ScoreBoard(this);
		if(backgroundImage == null) {
			backgroundImage = Loader.getImage(8193);
		}
		session = new ByteReader();
		if(viewport == null) {
			viewport = new Viewport(screenWidth, screenHeight);
		}
		Loader.initLoader();
	}
	
	public void drawLabels(int key, int altKey, Graphics g, boolean swap) {
	    int leftKey, rightKey;

	    // With swapped soft keys the two label ids trade sides before drawing. An id of -1 or a
	    // missing string leaves that side blank.
	    if (GameMIDlet.swapSoftKeys) {
	        leftKey = altKey;
	        rightKey = key;
	    } else {
	        leftKey = key;
	        rightKey = altKey;
	    }

	    GameScreen.textFont.setSource(GameScreen.largeSprites);
	    int y = screenHeight;

	    if (leftKey != -1 && GameScreen.textResources.getString(leftKey) != null) {
	        String label = GameScreen.textResources.getString(leftKey);
	        GameScreen.textFont.drawString(g, label, 2, y, 36);
	    }
	    if (rightKey != -1 && GameScreen.textResources.getString(rightKey) != null) {
	        String label = GameScreen.textResources.getString(rightKey);
	        GameScreen.textFont.drawString(g, label, screenWidth - 2, y, 40);
	    }
	    // Records the ids actually drawn on each side, after any swap.
	    leftSlot = leftKey;
	    rightSlot = rightKey;
	}

	public void drawFrame(Graphics g, int x, int y, int w, int h, int thickness) {
	    // Three rectangles, each inset 2 pixels further, give an outer border, a middle band and
	    // an inner fill. Example: w 100 gives widths 100, 96 and 92. The thickness argument is not
	    // read.
	    g.setColor(0x400000);
	    g.fillRect(x, y, w, h);
	    g.setColor(0xDF7000);
	    g.fillRect(x + 2, y + 2, w - 2 * 2, h - 2 * 2);
	    g.setColor(0x663300);
	    g.fillRect(x + 4, y + 4, w - 2 * 4, h - 2 * 4);
	}
	public boolean intersects(Cursor a, Cursor b) {
		// The comparisons are strict, so boxes that only share an edge do not intersect. Example:
		// a.x 0, width 10 against b.x 10 gives false.
		return a.x + a.width > b.x
			    && a.x < b.x + b.width
			    && a.y + a.height > b.y
			    && a.y < b.y + b.height;
	}

	/**
	 * Slot 3 is fixed at 3, and slots 0 to 2 start at -1.
	 */
	public void shuffleEnemies() {
		byte i = 0;
		while (i < 4) {
			if (i == 3) {
				GameScreen3.enemyTypes[i] = 3;
			} else {
				GameScreen3.enemyTypes[i] = -1;
			}
			i++;
		}
		// Assign each remaining stage a type ensuring sequence stays unique
		byte stageType = 0;
		byte stage     = 0;
		// Draws values in [0, 2] and keeps only ones not yet present, so slots 0 to 2 end as some
		// ordering of 0, 1 and 2. Repeated values are redrawn, so the loop runs until all three
		// are placed.
		while (stage < 3) {
			stageType = (byte) randomRange(0, 2);
			if (GameScreen3.enemyTypes[stage] == -1) {
				boolean used = false;
				for (byte k = 0; k < 4; k++) {
					if (GameScreen3.enemyTypes[k] == stageType) {
						used = true;
						break;
					}
				}
				if (!used) {
					GameScreen3.enemyTypes[stage] = stageType;
					stage++;
				}
			}
		}
	}
}
