/*
 * Runs the high-score screen and the name entry for a new score. The local table is one row of
 * Slot entries, 5 or 10 by screen height, read with the saved game progress from record 1 by
 * loadScores and written back in the same order by saveScores. start opens text input; update
 * polls it and, on a committed name, calls addScore, which fills or replaces a slot, sorts, moves
 * to the next state and saves. paint draws the local table for types 6 and 9 or the online entries
 * of menu.updater for types 7 and 8.
 */
package unnamed;

import main.GameMIDlet;

public class NameEntryScreen extends TextInput {
	/**
	 * Shared with ScoreBoard, whose constructor resets it by the same screen-height rule; it sizes
	 * both tables.
	 */
	public static int slotCount = 10;
	public static int nameMaxLength = 5;

	/**
	 * Set by addScore on the offline path; paint reads it to pick the labels on the local table
	 * screens.
	 */
	public static boolean newHighScore;
	private long lastBlinkTime;
	public Image backgroundImage;
	public Image cursorImage;
	/**
	 * Created by start; addScore uses it on the offline path, so start must run before a name is
	 * committed.
	 */
	BaseCanvas transition;

	int spare = 2;
	public long score = 0;
	public String name = "";
	/**
	 * Length last seen above nameMaxLength; zero while the name is within the limit.
	 */
	int lastNameLength = 0;

	int frame = 0;

	private GameScreen host2;
	/**
	 * Indexed by GameEngine.prevState in paint and update but created with one row, so prevState
	 * must be 0 when they run.
	 */
	private Slot[][] scoreTable;
	GameEngine menu;

	public NameEntryScreen(GameScreen host, GameEngine gameEngine) {
		super(host);

		host2 = host;
		// set slot count based on screen height
		if (GameEngine.screenHeight >= 297)
			slotCount = 10;
		else
			slotCount = 5;

		// create slots
		scoreTable = new Slot[1][slotCount];
		menu = gameEngine;
		// Runs after host2 and scoreTable are set, since it reads the record through host2 and
		// fills scoreTable.
		loadScores();
	}

	/**
	 * Types 6 and 9 show the local table, 7 and 8 the online one; the title is set only when the
	 * engine mode matches (6 or 7 with mode 1, 9 or 8 with mode 2), and other pairs leave title
	 * null.
	 */
	public void paint(Graphics g, int type) {

		int xc = GameEngine.screenWidth >> 1;
		int yc = GameEngine.screenHeight >> 1;
		// find the total height of the block
		GameScreen.textFont.setSource(GameScreen.largeSprites);
		int p = GameScreen.textFont.getHeight() >> 1;
		GameScreen.textFont.setSource(GameScreen.largeSprites);
		int q = GameScreen.textFont.getHeight();
		int s = q;

		// find the total width of the block
		int w1 = GameScreen.textFont.stringWidth("               ");
		int w2 = GameScreen.textFont.stringWidth("abcde");
		int w3 = GameScreen.textFont.stringWidth("99999");
		int totalW = w1 + w2 + w3;

		// Centres the title, header and slotCount rows above the label strip. With height 320,
		// lineHeight 20, q = s = 16, p = 8 and 10 slots: (300 - 200) >> 1 = 50.
		int top = (GameEngine.screenHeight - GameEngine.lineHeight - ((q << 1)
				+ p + slotCount * s)) >> 1;
		// Column headers sit at top + p + 2s, and hmlt2 puts row i at top + p + (3 + i)s, one line
		// under them.
		int hmlt = top + p + (s << 1);
		int left = (GameEngine.screenWidth - totalW) >> 1;

		// Text resource 51 is the title when online play is configured, 18 otherwise.
		int index = 18;
		if ((GameMIDlet.onlineFlag.equals("true")
				&& (GameMIDlet.onlineCode != null) && (!GameMIDlet.onlineCode
				.equals("")))) {

			index = 51;

		} else {

			index = 18;

		}
		String title = null;
		if ((type == 6 && host2.engine.getMode() == 1)
				|| (type == 9 && host2.engine.getMode() == 2)) {

			if ((type == 6 && host2.engine.getMode() == 1))
				title = host2.getString(index);
			else if ((type == 9 && host2.engine.getMode() == 2))
				title = host2.getString(index);

		}

		else if ((type == 7 && host2.engine.getMode() == 1)
				|| (type == 8 && host2.engine.getMode() == 2))
			title = host2.getString(54);

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		GameScreen.textFont.drawString(g, title, GameEngine.screenWidth >> 1,
				top, Graphics.HCENTER | Graphics.TOP);

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		String str2 = host2.getString(40);
		int sw2 = GameScreen.textFont.stringWidth(str2);
		String str3 = host2.getString(47);
		int sw3 = GameScreen.textFont.stringWidth(str3);
		int x2 = left + ((w2 - sw2) >> 1);
		int x3 = left + w2 + w1 + ((w3 - sw3) >> 1);
		int y = top + s;
		int hmlt2 = hmlt + s;
		GameScreen.textFont.drawString(g, str2, x2, y + p + s,
				Graphics.TOP | Graphics.LEFT);
		GameScreen.textFont.drawString(g, str3, x3, y + p + s,
				Graphics.TOP | Graphics.LEFT);

		// Empty case: a local table whose first slot is null, or an online list with scoreCount 0.
		if ((type == 6 || type == 9)
				&& scoreTable[GameEngine.prevState][0] == null
				|| (type == 7 || type == 8) && menu.updater.scoreCount == 0) {
			// Message 45 is shown for an empty local table, or for an empty online list when the
			// last fetch parsed (status YES); otherwise the online status text replaces the whole
			// screen.
			if ((ScoreBoard.statusMessage.equals("YES") && (type == 7 || type == 8))
					|| (type == 6 || type == 9)) {
				GameScreen.textFont.setSource(GameScreen.largeSprites);
				int d = yc - GameScreen.textFont.getHeight();
				String temp = host2.textResources.getString(45);
				GameScreen.textFont.drawString(g, temp, xc, d, Graphics.HCENTER
						| Graphics.TOP);
				if (type == 6 || type == 7)
					if (newHighScore == true)
						menu.drawLabels(-1, 7, g, false);
					else {
						menu.drawLabels(-1, 1, g, false);
					}
				else
					menu.drawLabels(7, -1, g, false);
			} else {

				g.setColor(0);
				g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

				GameScreen.textFont.setSource(GameScreen.largeSprites);
				GameScreen.textFont.drawString(g, ScoreBoard.statusMessage,
						GameEngine.screenWidth >> 1,
						GameEngine.screenHeight >> 1,
						Graphics.TOP | Graphics.HCENTER);

				if (type == 6 || type == 7)
					menu.drawLabels(-1, 1, g, false);
				else
					menu.drawLabels(-1, 7, g, false);
			}
		} else {

			// paint each item in the table
			if ((type == 6 && host2.engine.getMode() == 1)
					|| (type == 9 && host2.engine.getMode() == 2)) {
				// Names are centred under the first header and scores right-aligned to the block's
				// right edge; null slots leave their row blank.
				for (int i = 0; i < scoreTable[GameEngine.prevState].length; i++) {

					// draw name
					if (scoreTable[GameEngine.prevState][i] != null) {

						GameScreen.textFont.setSource(GameScreen.largeSprites);
						GameScreen.textFont.drawString(g,
								scoreTable[GameEngine.prevState][i].name,
								x2 + (sw2 >> 1), hmlt2 + i * s,
								Graphics.TOP | Graphics.HCENTER);
						// draw score
						int pos = left
								+ totalW
								- GameScreen.textFont.stringWidth(""
										+ (scoreTable[GameEngine.prevState][i].value));
						GameScreen.textFont.drawString(g,
								"" + (scoreTable[GameEngine.prevState][i].value),
								pos, hmlt2 + i * s, Graphics.TOP
										| Graphics.LEFT);

					}
				}

				if (type == 9)
					menu.drawLabels(-1, 7, g, false);

				else if (type == 6)
					if (newHighScore == true)
						menu.drawLabels(-1, 7, g, false);
					else {
						menu.drawLabels(-1, 1, g, false);
					}

			} else if ((type == 7 && host2.engine.getMode() == 1)
					|| (type == 8 && host2.engine.getMode() == 2)) {

				// statusMessage is YES only after fetchScores parsed a response; only the first
				// scoreCount entries are drawn, names left-aligned.
				if (ScoreBoard.statusMessage.equals("YES")) {

					for (int i = 0; i < menu.updater.entries.length; i++) {

						if (menu.updater.entries[i] != null
								&& i < menu.updater.scoreCount) {

							GameScreen.textFont.setSource(GameScreen.largeSprites);
							GameScreen.textFont.drawString(g,
									menu.updater.entries[i].name, left, hmlt2 + i
											* s,
									Graphics.TOP | Graphics.LEFT);
							// draw score
							String t = "" + (menu.updater.entries[i].value);

							int pos = left
									+ totalW
									- GameScreen.textFont.stringWidth(""
											+ (menu.updater.entries[i].value));

							GameScreen.textFont.drawString(g, t, pos, hmlt2 + i * s,
									Graphics.TOP | Graphics.LEFT);

						}
					}

					if (type == 8)
						menu.drawLabels(-1, 7, g, false);

					else if (type == 7)
						menu.drawLabels(-1, 1, g, false);

				} else {

					// On a failed fetch the status text is wrapped to screen width and the wrapped
					// block centred.
					g.setColor(0);
					g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

					GameScreen.textFont.setSource(GameScreen.largeSprites);
					GameScreen.soundManager.wrap(GameScreen.textFont,
							ScoreBoard.statusMessage, GameEngine.screenWidth);
					GameScreen.soundManager.draw(g, (GameEngine.screenWidth -
							GameScreen.soundManager.getMaxLineWidth()) >> 1,
							(GameEngine.screenHeight - GameScreen.soundManager
									.getLineCount()
									* GameScreen.soundManager.getLineHeight()) >> 1,
							Graphics.TOP | Graphics.HCENTER);

					if (type == 8)
						menu.drawLabels(-1, 7, g, false);
					else if (type == 7)
						menu.drawLabels(-1, 1, g, false);
				}

			}// if end
		}

	}

	/**
	 * addScore keeps the table sorted highest first, so a full table takes the new value only if
	 * it beats the last, lowest slot. With slots 50, 40, 30, 20, 10 and value 25, the last slot
	 * becomes 25 and sorting gives 50, 40, 30, 25, 20. Online play then moves to state 12;
	 * otherwise the screen switches through transition.
	 */
	public void addScore(String name, long value, int sTabid) {
		// insert into the first free slot, or replace the last slot if the value is larger
		boolean saveData = false;
		for (int i = 0; i < scoreTable[sTabid].length; i++) {

			if (scoreTable[sTabid][i] == null) {

				scoreTable[sTabid][i] = new Slot();
				scoreTable[sTabid][i].name = name;
				scoreTable[sTabid][i].value = value;

				if ((GameMIDlet.onlineFlag.equals("true")
						&& (GameMIDlet.onlineCode != null) && (!GameMIDlet.onlineCode
						.equals("")))) {

					GameEngine.state = 12;

				} else {

					System.out.println("111111111111111111111111111111");
					GameCanvas.currentState = 6;
					GameEngine.menuIndex = 0;
					transition.switchScreen(1, true);
					newHighScore = true;

				}
				saveData = true;
				break;

			} else {
				// Only the last slot is compared; the state change and save happen even when the
				// value is too low to enter.
				if (i == scoreTable[sTabid].length - 1) {

					if (scoreTable[sTabid][i].value < value) {
						scoreTable[sTabid][i].name = name;
						scoreTable[sTabid][i].value = value;
					}

					if ((GameMIDlet.onlineFlag.equals("true")
							&& (GameMIDlet.onlineCode != null) && (!GameMIDlet.onlineCode
							.equals("")))) {

						GameEngine.state = 12;

					} else {
						System.out.println("22222222222222222222222222222");
						GameCanvas.currentState = 6;
						GameEngine.menuIndex = 0;
						transition.switchScreen(1, true);
						newHighScore = true;

					}

					saveData = true;
				}
			}

		}
		sortScores(false, sTabid);
		if (saveData) {
			saveScores();
		}
	}

	/**
	 * Exchange sort: each slot is compared with every later one and swapped when out of order, so
	 * 10, 30, 20 becomes 30, 20, 10. Pairs with a null slot are skipped, so null slots keep their
	 * positions.
	 */
	public void sortScores(boolean reverse, int index) {
		// order the score table by value, highest first unless reversed
		for (int i = 0; i < scoreTable[index].length; i++)
			for (int j = i + 1; j < scoreTable[index].length; j++)

				if (scoreTable[index][i] != null
						&& scoreTable[index][j] != null) {
					 if(!reverse){
					if (scoreTable[index][i].value < scoreTable[index][j].value) {
						Slot temp = scoreTable[index][i];
						scoreTable[index][i] = scoreTable[index][j];
						scoreTable[index][j] = temp;
						
					} 
					
				}
					 else{
						 if (scoreTable[index][i].value > scoreTable[index][j].value) {
								Slot temp = scoreTable[index][i];
								scoreTable[index][i] = scoreTable[index][j];
								scoreTable[index][j] = temp;
							} 
								  }
					 				
			}
	}

	/**
	 * Record 1 holds four progress bytes, two longs, four enemy-type bytes, then a name and a long
	 * for each slot, the order saveScores writes. An empty name marks an empty slot, and an
	 * already filled slot keeps its entry. When the record is missing, existing slots are cleared
	 * instead.
	 */
	public void loadScores() {
		GameScreen.readPos = 0;

		GameScreen.readBuffer = host2.openRecord(1);
		if (GameScreen.readBuffer != null) {

			GameEngine.level = GameScreen.readByte();
			GameEngine.roundIndex = GameScreen.readByte();
			GameEngine.playerWins = GameScreen.readByte();
			GameEngine.enemyWins = GameScreen.readByte();
			GameEngine.bankedScore = GameScreen.readLong();
			GameEngine.levelScore = GameScreen.readLong();

			// No saved game when level and playerWins both reach 3, or when level and roundIndex
			// are both 0.
			if (GameEngine.level >= 3 && GameEngine.playerWins >= 3
					|| GameEngine.level == 0 && GameEngine.roundIndex == 0) {

				GameEngine.hasSavedGame = false;

			} else {
				GameEngine.hasSavedGame = true;

			}

			// Created here if absent because saveScores writes these four bytes back.
			if (GameScreen3.enemyTypes == null) {
				GameScreen3.enemyTypes = new byte[4];
			}
			for (int i = 0; i < 4; i++)
			{
				GameScreen3.enemyTypes[i] = GameScreen.readByte();
			}

			for (int i = 0; i < 1; i++) {
				for (int ind = 0; ind < scoreTable[i].length; ind++) {
					// scores
					String name = GameScreen.readString();
					long value = GameScreen.readLong();

					if (!name.equals("")) {

						if (scoreTable[i][ind] == null) {

							scoreTable[i][ind] = new Slot();
							scoreTable[i][ind].name = name;
							scoreTable[i][ind].value = value;

						}

					}
				}
			}

		} else {
			System.out.println("Unable to load");
			for (int i = 0; i < 1; i++) {
				for (int ind = 0; ind < scoreTable[GameEngine.prevState].length; ind++) {
					if (scoreTable[i][ind] != null) {

						scoreTable[i][ind].clear();

					}
				}
			}
		}

	}

	/**
	 * Clears round progress and levelScore; level and bankedScore are left as they are.
	 */
	public void resetProgress() {
		GameEngine.levelScore = 0;
		GameEngine.roundIndex = 0;
		GameEngine.playerWins = 0;
		GameEngine.enemyWins = 0;
	}

	/**
	 * Rebuilds the whole record in a fresh 512-byte buffer in the order loadScores reads; a null
	 * slot is written as an empty name and 0, which loadScores skips. GameScreen3.enemyTypes must
	 * already exist, as its bytes are written without a check.
	 */
	public void saveScores() {
		GameScreen.writePos = 0;
		GameScreen.writeBuffer = new byte[512];

		GameScreen.write(GameEngine.level);
		GameScreen.write(GameEngine.roundIndex);
		GameScreen.write(GameEngine.playerWins);
		GameScreen.write(GameEngine.enemyWins);
		GameScreen.write(GameEngine.bankedScore);
		GameScreen.write(GameEngine.levelScore);

		for (int i = 0; i < GameScreen3.enemyTypes.length; i++) {
			GameScreen.write(GameScreen3.enemyTypes[i]);
		}

		for (int i = 0; i < 1; i++) {
			for (int ind = 0; ind < scoreTable[i].length; ind++) {
				if (scoreTable[i][ind] != null) {
					// scores
					GameScreen.writeString(scoreTable[i][ind].name);
					GameScreen.write(scoreTable[i][ind].value);
					System.out.println("loadgame.level..." + i + " " + ind
							+ " " + scoreTable[i][ind].name + " "
							+ scoreTable[i][ind].value);
				} else {
					GameScreen.writeString("");
					GameScreen.write(0L);
				}
			}
		}

		// Save
		host2.saveRecord(1, GameScreen.writeBuffer);

	}

	/**
	 * finished doubles as the caret-visible flag, so the caret starts shown and update blinks it
	 * from lastBlinkTime; transition is created here for addScore.
	 */
	public void start(long value) {
		this.lastBlinkTime = System.currentTimeMillis();
		this.finished = true;
		// store the score to be applied for the player upon finishing
		this.score = value;
		// open for text input
		this.begin("");
		transition = new BaseCanvas();
	}

	/**
	 * Called once loading ends: no name is entered until start opens the input.
	 */
	public void prepare() {
		this.name = "";
		this.stop(false);
	}

	public void render(Graphics g) {
		drawNameEntry(g);
	}

	/**
	 * The dialog is drawn 95 pixels higher through translate, undone before the labels and cursor
	 * so those use screen coordinates. Rows stack from TOP: title, score, prompt, name, then
	 * message 36, with fixed extra offsets on the first three.
	 */
	public void drawNameEntry(Graphics g) {
        g.translate(0, -95);
		final int HGT = GameEngine.lineHeight + GameEngine.lineHeight + (GameEngine.lineHeight << 1)
				+ (GameEngine.smallLineHeight << 1) + ScrollMenu.textPad * 6;

		final int TOP = (GameEngine.screenHeight - HGT) >> 1;

		final String str1 = GameScreen.textResources.getString(41);

		final String str2 = "" + score;
		final String str3 = GameScreen.textResources.getString(42);
		final String str4 = this.name;
		final String str6 = GameScreen.textResources.getString(36);

		final int Y0 = TOP;
		final int Y1 = Y0 + ScrollMenu.textPad + GameEngine.smallLineHeight;
		final int Y3 = Y1 + GameEngine.lineHeight + (ScrollMenu.textPad << 1);
		final int Y4 = Y3 + (GameEngine.smallLineHeight + (ScrollMenu.textPad << 1));

		final int Y5 = Y4 + GameEngine.lineHeight + ScrollMenu.textPad;

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		// Centres the name; the caret is drawn just past its end.
		int xPos = (GameEngine.screenWidth - GameScreen.textFont.stringWidth(str4)) >> 1;

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		GameScreen.textFont.drawString(g, str1, GameEngine.screenWidth >> 1,
				Y0 + ScrollMenu.textPad + 35, Graphics.TOP | Graphics.HCENTER);

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		GameScreen.textFont.drawString(g, str2,
				GameEngine.screenWidth >> 1, Y1 + 20, Graphics.TOP | Graphics.HCENTER);

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		GameScreen.textFont.drawString(g, str3, GameEngine.screenWidth >> 1,
				Y3 + 23, Graphics.TOP | Graphics.HCENTER);

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		GameScreen.textFont.drawString(g, str4, xPos, Y4, Graphics.TOP | Graphics.LEFT);

		GameScreen.textFont.drawString(g, str6, GameEngine.screenWidth >> 1,
				Y5, Graphics.TOP | Graphics.HCENTER);

		// blinking caret after the name
		if (finished) {
			g.setColor(0xFFFFFF);
			GameScreen.drawCaret(g, GameScreen.textFont.stringWidth(this.name) + xPos,
					Y4, 2, GameEngine.lineHeight);
		}

		// Both images are loaded once, on the first draw.
		if (backgroundImage == null) {
			backgroundImage = Loader.getImage(27648);
			cursorImage = Loader.getImage(27649);
		}
		g.drawImage(backgroundImage, GameEngine.screenWidth/2,
				(backgroundImage.getHeight() >> 1) + Y5 - 50, Graphics.TOP
						| Graphics.HCENTER);
        g.translate(0, 95);
		// The first label argument is 5 only once a name has been typed, -1 otherwise.
		if (this.name.length() > 0)
			menu.drawLabels(5, 7, g, false);
		else
			menu.drawLabels(-1, 7, g, false);

		// While a key is held the cursor image marks the active button.
		if (GameScreen.keyHeld)
			g.drawImage(cursorImage, GameScreen.buttonX[GameScreen.activeButton] + 21, GameScreen.buttonY[GameScreen.activeButton]+ 7,
					Graphics.HCENTER | Graphics.TOP);

	}

	/**
	 * Does nothing unless tick() returns true, so the blink timing below also advances only then.
	 */
	public void update() {
		// input engine
		if (tick()) {

			this.name = getBuffer();
			// Past nameMaxLength the length is remembered; once the name shrinks below it, input
			// restarts from the current text. With a limit of 5, typing a sixth letter records 6,
			// and deleting back to five letters calls begin with those five.
			if (this.name.length() > nameMaxLength)
				lastNameLength = this.name.length();
			else if (lastNameLength > this.name.length()) {
				lastNameLength = 0;
				begin(this.name);
			}

			// When input is no longer active, the committed name is submitted trimmed for table
			// prevState; an empty name or one starting with a space reopens empty input instead.
			if (!isActive()) {
				this.name = getCommitted();
				if (!this.name.equals("") && !" ".equals(""+this.name.charAt(0))){
					this.addScore(this.name.trim(), score, GameEngine.prevState);
				}
				
				else

					begin("");
			}

			// Caret blink: hidden once 500 ms pass since lastBlinkTime, shown again with the timer
			// restarted after 1000 ms, a one-second cycle.
			if ((System.currentTimeMillis() - lastBlinkTime) > 500
					&& this.finished) {

				this.finished = false;

			} else if ((System.currentTimeMillis() - lastBlinkTime) > 1000) {

				lastBlinkTime = System.currentTimeMillis();
				this.finished = true;

			}

		}

	}

}
