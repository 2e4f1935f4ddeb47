/*
 * Runs a one-on-one fighting game on a canvas: a small option menu, a loading bar that creates
 * level resources a step at a time, matches of up to five rounds between the player's Fighter and
 * an AI EnemyFighter that the first to three round wins takes, a reward table, and name entry with
 * online score submission. Every screen is chosen by the integer GameEngine.state. paint either
 * advances loading through drawProgress and loadResources, or calls paintState to draw and then
 * updateRound to advance the fight. keyPressed sends keys to handleMenuKey in state 2 and to
 * handleGameKey otherwise. Match progress (level, roundIndex, win counts, levelScore, bankedScore)
 * lives in static GameEngine fields shared with the score store, while this class keeps the
 * fighters, the playfield and the banner and result flags. Loading step 3 must have created both
 * fighters before startRound or updateRound runs, and releaseResources(4) destroys them again.
 */
package unnamed;

import main.GameMIDlet;

/**
 * Static fields hold the touch-control sprites and their layout, the menu and the per-level enemy
 * table, so they are shared by every instance. Instance fields hold the fight in progress.
 */
public class GameScreen3 extends BaseCanvas {

	/**
	 * Created by loadImages on a fresh show and dropped by unloadImages when the canvas is hidden,
	 * so the menu code here relies on loadImages having run first.
	 */
	public static ScrollMenu menu;
	/**
	 * Id of the menu page on screen: 0 is the main list, 2 the scrolling help text, and 3 a text
	 * page whose confirm returns to screen 1. openMenu sets it, and handleMenuKey and
	 * selectMenuItem branch on it.
	 */
	public static int currentMenu;
	public static int menuSource;
	/**
	 * Control sprites loaded at loading step 5. The narrow-screen set (width under 800) and the
	 * wide set put the same controls at different indices, and layoutControls and paintControls
	 * follow that split.
	 */
	public static Sprite[] sprites;
	/**
	 * Same length as sprites, each entry a copy at alpha 150; these copies are what paintControls
	 * draws for the controls themselves.
	 */
	public static Sprite[] scaledSprites;
	static int offsetX;
	static int offsetY;
	/**
	 * One enemy type per level, indexed by GameEngine.level, which endRound keeps within 0 to 3.
	 * The type picks the enemy animation, the CombatTable profile and maximum health, and the
	 * projectile behaviour. resetScores allocates it zero-filled only while it is still null.
	 */
	public static byte[] enemyTypes;
	/**
	 * Round clock in frames, decremented once per updateRound tick while the round is live.
	 * startRound sets it to 1036, which drawHud shows as 1036 / 17 = 60 seconds.
	 */
	public static long timer;
	/**
	 * Control sizes measured in layoutControls. The slot formulas use leftWidth as the row step
	 * and leftHeight as the column step of the cross, and the two right-hand values size the
	 * larger cursor sprite.
	 */
	public static int leftWidth;
	public static int leftHeight;
	public static int rightHeight;
	public static int rightWidth;
	/**
	 * Slot index (0 to 5) that the cursor sprite highlights while GameScreen.actionTaken is set.
	 */
	public static int currentSlot;
	public static int spriteIndex;
	public static int cursorFrame;
	/**
	 * Top-left corners of the six control slots, filled by layoutControls. Slots 0 to 3 form a
	 * cross at the bottom left (0 top, 1 bottom, 2 left, 3 right), slot 4 sits at the bottom right
	 * and slot 5 at the top right.
	 */
	public static int[] slotLeft = new int[6];
	public static int[] slotTop = new int[6];
	/**
	 * Right-edge margin for slot 4; slot 5 uses half of it.
	 */
	public static int gapX = 10;
	public static int gapY = 50;
	int previousMenu;
	/**
	 * Text resource id of the banner that drawHint blinks over the fight. setAnimCode fills it
	 * from an event code, checkRoundEnd and checkWin may swap in 77, and resolveCollisions sets -1
	 * when a weapon pickup cancels banner 63.
	 */
	public int animCode;
	public byte animNext;
	/**
	 * Frame counter for the banner. drawHint shows the text only while animTicks % 15 is 5 or
	 * more, and animateTick ends the banner by resetting it.
	 */
	public int animTicks;
	/**
	 * Round reward parts computed by computeRewards and listed by drawStats. They keep the last
	 * round's values until startRound zeros them.
	 */
	public int bonusHp;
	public int bonusCoins;
	public int timeBonus;
	public int clearBonus;
	/**
	 * Counts only the ticks where animTicks % 15 is below 5; animateTick ends the banner when it
	 * reaches 15.
	 */
	public byte blinkTicks;
	/**
	 * Its parity picks which edge the vertical camera shake aims past in updateCamera.
	 */
	public byte shakeToggle;
	/**
	 * State that updateRound moves to once a round's ending animation finishes or time runs out.
	 * checkRoundEnd sets it, and checkWin overrides it when the match is decided.
	 */
	public byte nextState;
	/**
	 * True only after a load into state 23 completes. It gates the back key in state 23 and the
	 * labels drawLoadScreen adds.
	 */
	public boolean loadFinished;
	/**
	 * Set when timer reaches 0; checkRoundEnd then decides the round on health, and updateRound
	 * stops counting down.
	 */
	public boolean timeUp;
	public boolean playerWon;
	/**
	 * Whether the banner is drawn and animated. animateTick clears it when a banner finishes, and
	 * the round-end code sets or clears it to show or hide the result banners.
	 */
	public boolean redraw;
	/**
	 * Match decided, by three round wins or a drawn-out match; checkWin recomputes it at each
	 * round end.
	 */
	public boolean roundOver;
	/**
	 * Current round decided. checkRoundEnd sets it; updateRound then stops the clock, fight keys
	 * are ignored, and no further end checks run until startRound clears it.
	 */
	public boolean roundEnded;
	/**
	 * Set when the match at level 3 is won. The next confirm then goes to the ending screen (state
	 * 16) instead of the next level.
	 */
	public boolean gameCompleted;
	Fighter playerFighter;
	EnemyFighter enemyFighter;
	Image loadingImage;
	/**
	 * Loading bar percentage, derived from GameEngine.loadTicks in drawProgress.
	 */
	int progress;
	GameEngine gameContext = getEngine();
	GameScreen engine;
	Playfield field;
	ConnectionScreen overlay;
	/**
	 * False from a round's end until endRound has stored the results. It is also false during a
	 * new game's load until the scores are saved and reloaded at load tick 10. The state 15
	 * confirm waits for it.
	 */
	public boolean inputReady;

	/**
	 * Enters the fight state (4) and builds the playfield and connection screen, but does not
	 * create the fighters. They appear at loading step 3, and updateRound dereferences them, so
	 * loading has to run before the fight is updated.
	 */
	public GameScreen3() {
		GameSettings.frameDelayEnabled = true;
		GameEngine.state = 4;
		engine = GameScreen.instance;
		field = new Playfield(gameContext);
		overlay = new ConnectionScreen(gameContext);
		resetScores();
		inputReady = true;
	}

	/**
	 * The cursor sprite is index 4 on screens narrower than 800 pixels and 5 otherwise, matching
	 * the two sprite sets.
	 */
	public static void selectSlot(int slot) {
		currentSlot = slot;
		if (GameEngine.screenWidth < 800) {
			spriteIndex = 4;
		} else {
			spriteIndex = 5;
		}

	}

	/**
	 * Starts a new game: clears both win counts, both scores, the round counter and the level.
	 * enemyTypes is allocated only on first use, so the existing per-level types survive a reset.
	 */
	public static void resetScores() {
		if (enemyTypes == null) {
			enemyTypes = new byte[4];
		}

		GameEngine.playerWins = 0;
		GameEngine.enemyWins = 0;
		GameEngine.bankedScore = 0L;
		GameEngine.levelScore = 0L;
		GameEngine.roundIndex = 0;
		GameEngine.level = 0;
	}

	// Positions the on-screen control sprites for the current screen size.
	public static void layoutControls() {
		// Both branches use the same formulas and differ only in which sprite supplies each size.
		// With leftWidth 40, leftHeight 40, rightWidth 50 and a 320-pixel screen, the inset (50 -
		// 40) >> 1 is 5. That gives slot 2 at (5, 235), slot 0 at (45, 195), slot 1 at (45, 275)
		// and slot 3 at (85, 235).
		if (GameEngine.screenWidth < 800) {
			leftWidth = sprites[5].getHeight(5);
			leftHeight = sprites[3].getWidth(3);
			rightWidth = sprites[4].getHeight(4);
			rightHeight = sprites[4].getWidth(4);
			offsetX = (sprites[3].width - sprites[3].width) / 2;
			offsetY = (sprites[3].height - sprites[3].height) / 2;
			// Shift binds looser than subtraction, so rightWidth - leftWidth >> 1 is half the size
			// difference. It is used as an inset so the larger cursor sprite fits around each
			// slot.
			slotLeft[2] = rightWidth - leftWidth >> 1;
			slotTop[2] = GameEngine.screenHeight - (leftWidth << 1) - (rightWidth - leftWidth >> 1);
			slotLeft[1] = leftHeight + (rightWidth - leftWidth >> 1);
			slotTop[1] = GameEngine.screenHeight - leftWidth - (rightWidth - leftWidth >> 1);
			slotLeft[0] = leftHeight + (rightWidth - leftWidth >> 1);
			slotTop[0] = GameEngine.screenHeight - (leftWidth << 1) - leftWidth - (rightWidth - leftWidth >> 1);
			slotLeft[3] = (leftHeight << 1) + (rightWidth - leftWidth >> 1);
			slotTop[3] = GameEngine.screenHeight - (leftWidth << 1) - (rightWidth - leftWidth >> 1);
			slotLeft[4] = GameEngine.screenWidth - leftHeight - gapX;
			// Slot 4 sits 10 pixels above the bottom label line. Slot 5 is anchored half a sprite
			// height from the top.
			slotTop[4] = GameEngine.screenHeight - GameEngine.lineHeight - rightWidth - 10;
			slotLeft[5] = GameEngine.screenWidth - (leftHeight + (gapX >> 1));
			slotTop[5] = sprites[6].getHeight(6) >> 1;
		} else {
			leftWidth = sprites[6].getHeight(6);
			leftHeight = sprites[4].getWidth(4);
			rightWidth = sprites[5].getHeight(5);
			rightHeight = sprites[5].getWidth(5);
			offsetX = (sprites[4].width - sprites[4].width) / 2;
			offsetY = (sprites[4].height - sprites[4].height) / 2;
			slotLeft[2] = rightWidth - leftWidth >> 1;
			slotTop[2] = GameEngine.screenHeight - (leftWidth << 1) - (rightWidth - leftWidth >> 1);
			slotLeft[1] = leftHeight + (rightWidth - leftWidth >> 1);
			slotTop[1] = GameEngine.screenHeight - leftWidth - (rightWidth - leftWidth >> 1);
			slotLeft[0] = leftHeight + (rightWidth - leftWidth >> 1);
			slotTop[0] = GameEngine.screenHeight - (leftWidth << 1) - leftWidth - (rightWidth - leftWidth >> 1);
			slotLeft[3] = (leftHeight << 1) + (rightWidth - leftWidth >> 1);
			slotTop[3] = GameEngine.screenHeight - (leftWidth << 1) - (rightWidth - leftWidth >> 1);
			slotLeft[4] = GameEngine.screenWidth - leftHeight - gapX;
			slotTop[4] = GameEngine.screenHeight - GameEngine.lineHeight - rightWidth - 10;
			slotLeft[5] = GameEngine.screenWidth - (leftHeight + (gapX >> 1));
			slotTop[5] = sprites[3].getHeight(3) >> 1;
		}

	}

	/**
	 * Recomputes the layout every frame, so a change of screen size is picked up at once.
	 * layoutControls reads sprites, so loading step 5 must have run first.
	 */
	public static void paintControls(Graphics g) {
		layoutControls();
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		if (GameEngine.screenWidth < 800) {
			// Each call pairs a sprite with a slot. The sprite indices differ between the narrow
			// and wide sets, while the slots stay the same.
			scaledSprites[1].draw(g, slotLeft[2], slotTop[2], 0);
			scaledSprites[3].draw(g, slotLeft[3], slotTop[3], 0);
			scaledSprites[5].draw(g, slotLeft[0], slotTop[0], 0);
			scaledSprites[0].draw(g, slotLeft[1], slotTop[1], 0);
			scaledSprites[6].draw(g, slotLeft[5], slotTop[5], 0);
			scaledSprites[2].draw(g, slotLeft[4], slotTop[4], 0);
		} else {
			scaledSprites[1].draw(g, slotLeft[2], slotTop[2], 0);
			scaledSprites[4].draw(g, slotLeft[3], slotTop[3], 0);
			scaledSprites[6].draw(g, slotLeft[0], slotTop[0], 0);
			scaledSprites[0].draw(g, slotLeft[1], slotTop[1], 0);
			scaledSprites[3].draw(g, slotLeft[5], slotTop[5], 0);
			scaledSprites[2].draw(g, slotLeft[4], slotTop[4], 0);
		}

		// The cursor uses the full-alpha sprite and is moved up and left by half the size
		// difference so it frames the slot. For example, rightHeight 50 and leftHeight 40 move it
		// 5 pixels left.
		if (GameScreen.actionTaken) {
			sprites[spriteIndex].draw(g, slotLeft[currentSlot] - (rightHeight - leftHeight >> 1), slotTop[currentSlot] - (rightWidth - leftWidth >> 1), cursorFrame);
		}

	}

	/**
	 * Outside loading, each frame updates the screen state, ticks the main menu text in state 2,
	 * draws, and then advances the fight, so the game logic runs after the drawing. While loading,
	 * it draws the bar first, which increments loadTicks, and then runs the loading step for the
	 * new tick value.
	 */
	@Override
	public void paint(Graphics g) {
		if (!GameEngine.loading) {
			GameEngine.screenState.update();
			if (GameEngine.state == 2) {
				menu.tickTextAnim();
			}

			paintState(g);
			updateRound();
		} else {
			drawProgress(g);
			loadResources(GameEngine.loadTicks, 4);
			// Runs only after a new game, because state 25 clears inputReady. At tick 10 the score
			// store is saved and reloaded once, and setting inputReady then blocks a repeat.
			if (GameEngine.loadTicks == 10 && !inputReady) {
				GameEngine.scores.saveScores();
				GameEngine.scores.loadScores();
				inputReady = true;
			}
		}

	}

	/**
	 * Draws text in a full-width frame, centred on a screen shifted 20 pixels down. With a
	 * 12-pixel line, 3 wrapped lines and textPad 8, the frame height is (12 * 3 << 1) + 16 = 88.
	 */
	public void paintMessage(Graphics g, String text) {
		g.translate(0, 20);
		GameScreen.soundManager.wrap(GameScreen.textFont, text, GameEngine.screenWidth - (ScrollMenu.textPad << 1));
		GameScreen.textFont.setSource(GameScreen.largeSprites);
		ScrollMenu.textHeight = (GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() << 1) + (ScrollMenu.textPad << 1);
		ScrollMenu.textY = GameEngine.screenHeight - ScrollMenu.textHeight >> 1;
		// The frame starts one pad above textY. The text is drawn a quarter of the spare height
		// below textY.
		gameContext.drawFrame(g, 0, ScrollMenu.textY - ScrollMenu.textPad, GameEngine.screenWidth, ScrollMenu.textHeight, 0);
		GameScreen.soundManager.draw(g, ScrollMenu.textPad, ScrollMenu.textY + (ScrollMenu.textHeight - GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() >> 2), 17);
		// Undoes the shift before the labels are drawn in plain screen coordinates.
		g.translate(0, -20);
		gameContext.drawLabels(2, 3, g, false);
	}

	/**
	 * Drops the menu only when the canvas is hidden; loadImages rebuilds it on the next fresh
	 * show.
	 */
	@Override
	public void unloadImages(boolean visible) {
		if (!visible && menu != null) {
			menu = null;
		}

	}

	/**
	 * Frees resources by group. Group 2 is the menu assets. Group 4 is the whole fight: HUD image,
	 * tiles, both fighters and control sprites. Group 15 is the tiles and enemy only, so the
	 * player fighter survives into the next level. Group 16 is the ending image. Any other value
	 * does nothing.
	 */
	public void releaseResources(int resource) {
		switch (resource) {
		case 2:
			menu.releaseAssets();
			break;
		case 4:
			if (field != null && field.hudImage != null) {
				field.hudImage = null;
			}

			field.unloadTiles();
			// After this the fighter is null, so startRound cannot run until loading step 3
			// creates a new one.
			if (playerFighter != null) {
				if (playerFighter.helpers != null) {
					playerFighter.helpers[0] = null;
				}

				playerFighter.helpers = null;
				playerFighter.anim.release();
				playerFighter.anim = null;
				playerFighter = null;
			}

			// Clearing the control sprites makes loading step 5 load them again.
			if (sprites != null) {
				sprites = null;
			}

			if (enemyFighter != null) {
				if (enemyFighter.missiles != null) {
					for(int i = 0; i < enemyFighter.missiles.length; ++i) {
						if (enemyFighter.missiles[i] != null) {
							enemyFighter.missiles[i] = null;
						}
					}

					enemyFighter.missiles = null;
				}

				if (enemyFighter != null) {
					enemyFighter.anim.release();
					enemyFighter.anim = null;
					enemyFighter = null;
				}
			}
			break;
		case 15:
			field.unloadTiles();
			if (enemyFighter != null) {
				if (enemyFighter.missiles != null) {
					for(int i = 0; i < enemyFighter.missiles.length; ++i) {
						if (enemyFighter.missiles[i] != null) {
							enemyFighter.missiles[i] = null;
						}
					}

					enemyFighter.missiles = null;
				}

				if (enemyFighter != null) {
					enemyFighter.anim.release();
					enemyFighter.anim = null;
					enemyFighter = null;
				}
			}
			break;
		case 16:
			if (loadingImage != null) {
				loadingImage = null;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles keys outside the menu. In name entry (state 6) they go to the score store. Elsewhere
	 * the fight receives keys in state 4, and a second switch treats 8, 21 and 27 as confirm and
	 * 29 as back, acting on the current state.
	 */
	public void handleGameKey(int key) {
		if (GameEngine.state == 6) {
			switch (key) {
			// Back leaves name entry for screen 1 and frees the whole fight.
			case 29:
				GameEngine.menuIndex = 0;
				releaseResources(4);
				switchScreen(1, true);
				break;
			default:
				// Game keys are turned into digit and '#' codes for the name entry.
				if (key == 16) {
					key = 48;
				}

				if (key == 17) {
					key = 49;
				}

				if (key == 18) {
					key = 50;
				}

				if (key == 19) {
					key = 51;
				}

				if (key == 20) {
					key = 52;
				}

				// The d-pad centre (8) also arrives as 21; it commits the name instead of typing '5'.
				if (key == 21) {
					key = engine.isKeyDown((byte) 8) ? 8 : 53;
				}

				if (key == 22) {
					key = 54;
				}

				if (key == 23) {
					key = 55;
				}

				if (key == 24) {
					key = 56;
				}

				if (key == 25) {
					key = 57;
				}

				// Key 3 becomes '#' and also flags a cancel for the score store.
				if (key == 3) {
					key = 35;
					GameEngine.scores.cancelRequested = true;
				}

				GameEngine.scores.handleKey(key);
				break;
			}
		} else {
			// Key 15 is handled exactly like back (29).
			if (key == 15) {
				key = 29;
			}

			switch (GameEngine.state) {
			case 4:
				// Fight keys reach the player only while the round is undecided.
				if (!roundEnded && !roundOver) {
					playerFighter.setAction(key);
					// Confirm shows banner code 1 when the player is unarmed (attackKind -1). It
					// does the same with a full combo of 8 while both the current and the queued
					// state are 0.
					if ((key == 21 || key == 8) && (playerFighter.attackKind == -1 || playerFighter.comboCount >= 8 && playerFighter.state == 0 && playerFighter.queuedState == 0)) {
						redraw = true;
						setAnimCode(1);
					}

					switch (key) {
					// Cheat keys act only when GameMIDlet.cheatsEnabled is set: 17 empties the
					// enemy's health, 19 the player's, and 23 both.
					case 17:
						if (GameMIDlet.cheatsEnabled) {
							enemyFighter.hp = 0;
						}
						break;
					case 19:
						if (GameMIDlet.cheatsEnabled) {
							playerFighter.hp = 0;
						}
						break;
					case 23:
						if (GameMIDlet.cheatsEnabled) {
							playerFighter.hp = 0;
							enemyFighter.hp = 0;
						}
						break;
					// Cycles the weapon 0, 1, 2, 0 (from -1 it becomes 0) and resets the combo. It
					// hides the pickup of the new weapon and brings back the pickup of the one
					// just dropped.
					case 25:
						if (GameMIDlet.cheatsEnabled) {
							int previousKind = playerFighter.attackKind;
							++playerFighter.attackKind;
							playerFighter.comboCount = 0;
							if (playerFighter.attackKind > 2) {
								playerFighter.attackKind = 0;
							}

							for(int i = 0; i < field.objects.length; ++i) {
								if (field.objects[i].kind == 1 && field.objects[i].variant == playerFighter.attackKind) {
									field.objects[i].active = false;
								}

								if (field.objects[i].kind == 1 && field.objects[i].variant == previousKind) {
									field.objects[i].active = true;
									field.objects[i].collected = false;
								}
							}
						}
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}

			switch (key) {
			// Up and down scroll the help text only in state 3.
			case 1:
			case 18:
				if (GameEngine.state == 3) {
					engine.hud.scroll(true);
				}
				break;
			case 6:
			case 24:
				if (GameEngine.state == 3) {
					engine.hud.scroll(false);
				}
				break;
			case 8:
			case 21:
			case 27:
				switch (GameEngine.state) {
				// From help or a finished load, the fight starts with a fresh match at the current
				// level.
				case 3:
				case 23:
					GameEngine.state = 4;
					GameEngine.selectedSlot = -1;
					loadFinished = false;
					resetMatch();
					break;
				case 4:
					// Key 27 pauses into the main menu; keys 8 and 21 are left to the fighter.
					if (key == 27) {
						menu.textLoops = 0;
						menu.textFrame = 0;
						menu.textState = 0;
						openMenu(0, true);
						GameEngine.state = 2;
						loadResources(0, GameEngine.state);
					}
					break;
				case 8:
					// Online scores: unless the status already reads "YES", this fetches midn,
					// submits the entered name and score when midn is non-empty, and then fetches
					// the table.
					if (!ScoreBoard.statusMessage.equals("YES")) {
						gameContext.updater.fetchMidn();
						if (ScoreBoard.midn != null && ScoreBoard.midn.length() > 0) {
							gameContext.updater.submitScore(GameEngine.scores.name, "" + GameEngine.scores.score);
						}

						gameContext.updater.fetchScores();
					}
					break;
				case 12:
					// Only key 27 starts the connection (state 13); 8 and 21 are ignored here, as
					// in states 25 and 27.
					if (key != 21 && key != 8) {
						GameEngine.state = 13;
						ConnectionScreen.requestType = 13;
						overlay.startConnection();
					}
					break;
				// After a round that did not decide the match (14 won, 17 lost, 20 drawn), the
				// next round begins.
				case 14:
				case 17:
				case 20:
					startRound();
					break;
				case 15:
					// After a match win, once endRound has run: beating level 3 frees everything
					// and loads the ending image (state 16). Any other level frees the enemy and
					// tiles and reloads through state 23 for the level endRound advanced to.
					if (roundOver && playerWon && inputReady) {
						if (gameCompleted) {
							GameEngine.state = 16;
							releaseResources(15);
							releaseResources(4);
							loadResources(0, GameEngine.state);
						} else {
							releaseResources(15);
							GameEngine.state = 23;
							GameEngine.loading = true;
							GameEngine.loadTicks = 0;
						}
					}
					break;
				case 16:
					// Only a positive total is submitted before name entry.
					if (GameEngine.bankedScore > 0L) {
						GameEngine.scores.start(GameEngine.bankedScore);
						GameEngine.state = 6;
					}

					// The ending image is freed whether or not a name is entered.
					releaseResources(16);
					break;
				case 18:
				case 19:
					// A lost match with points goes to name entry with bankedScore plus
					// levelScore. resetMatch runs while the fighters still exist, before
					// releaseResources(4) frees them.
					if (roundOver && !playerWon && GameEngine.levelScore + GameEngine.bankedScore > 0L) {
						GameEngine.scores.start(GameEngine.bankedScore + GameEngine.levelScore);
						resetMatch();
						GameEngine.state = 6;
						releaseResources(4);
					}
					break;
				case 25:
					// Starts a new game. It frees the fight, clears the saved game and the scores,
					// wipes stored progress unless cheats are on, and loads through state 23.
					// Clearing inputReady makes paint save and reload the scores at load tick 10.
					if (key != 21 && key != 8) {
						releaseResources(4);
						GameEngine.hasSavedGame = false;
						resetScores();
						inputReady = false;
						if (!GameMIDlet.cheatsEnabled) {
							GameEngine.scores.resetProgress();
						}

						GameEngine.state = 23;
						GameEngine.loading = true;
						GameEngine.loadTicks = 0;
					}
					break;
				case 26:
					GameEngine.ready = false;
					GameEngine.state = 6;
					break;
				case 27:
					// Retry after a loss with nothing to submit: drops the level's points and
					// restarts the match at the same level.
					if (key != 21 && key != 8 && roundOver && !playerWon) {
						GameEngine.levelScore = 0L;
						resetMatch();
					}
					break;
				default:
					break;
				}
				break;
			case 29:
				switch (GameEngine.state) {
				// Cancels the network work, dropping the overlay's worker and marking
				// GameEngine.networkCancelled, then returns to screen 1 with the fight freed.
				case 8:
					GameEngine.tickCount = 0;
					overlay.connected = false;
					overlay.worker = null;
					GameEngine.networkCancelled = true;
					GameEngine.menuIndex = 0;
					releaseResources(4);
					switchScreen(1, true);
					break;
				case 12:
					GameEngine.menuIndex = 0;
					releaseResources(4);
					switchScreen(1, true);
					break;
				case 13:
					GameEngine.tickCount = 0;
					overlay.connected = false;
					overlay.worker = null;
					GameEngine.networkCancelled = true;
					GameEngine.menuIndex = 0;
					releaseResources(4);
					switchScreen(1, true);
					break;
				// Back on a lost-match result retries the level without its points, instead of
				// going to name entry.
				case 18:
				case 19:
					if (roundOver && !playerWon) {
						GameEngine.levelScore = 0L;
						resetMatch();
					}
					break;
				case 23:
					// Back on a finished load opens the help page (state 3), loading the small
					// sprites if needed. With a 320-pixel screen and 20-pixel lines, the help
					// shows (320 - 20 - 80) / 20 = 11 lines.
					if (loadFinished) {
						GameEngine.state = 3;
						if (GameScreen.smallSprites == null) {
							GameScreen.smallSprites = Loader.loadSprites(2048);
						}

						int lines = (GameEngine.screenHeight - GameEngine.lineHeight - 80) / GameEngine.lineHeight;
						String text = GameScreen.textResources.getString(56);
						engine.hud.setText(text, lines, false);
					}
					break;
				case 25:
					switchScreen(1, true);
					break;
				// Quits after a loss with nothing to submit, freeing the fight.
				case 27:
					GameEngine.menuIndex = 0;
					resetMatch();
					releaseResources(4);
					switchScreen(1, true);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Up and down move the cursor, or scroll the help text on page 2, and restart the item's text
	 * animation. Keys 21 and 27 select, and 29 follows the page's secondary link.
	 */
	public void handleMenuKey(int key) {
		switch (key) {
		case 1:
		case 18:
			if (currentMenu == 2) {
				engine.hud.scroll(true);
			} else {
				menu.moveCursorUp(currentMenu);
			}

			menu.textLoops = 0;
			menu.textState = 0;
			break;
		case 6:
		case 24:
			if (currentMenu == 2) {
				engine.hud.scroll(false);
			} else {
				menu.moveCursorDown(currentMenu);
			}

			menu.textLoops = 0;
			menu.textState = 0;
			break;
		case 21:
		case 27:
			selectMenuItem(key);
			break;
		case 29:
			goBack();
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the selection in the page entry, acts on main-menu items, and then follows the item's
	 * link unless the game was started.
	 */
	public void selectMenuItem(int key) {
		menu.entries[currentMenu].flag = (byte)GameScreen.selected;
		boolean started = false;
		switch (currentMenu) {
		case 0:
			// Items with text id -1 or -2 do nothing themselves; the link check below still runs.
			if (menu.items[menu.entries[currentMenu].flag].textId == -1 || menu.items[menu.entries[currentMenu].flag].textId == -2) {
				break;
			}

			switch (menu.items[menu.entries[currentMenu].flag].textId) {
			// Sound toggles: text 10 turns sound off and relabels the item 11. Text 11 turns sound
			// on, relabels the item 10 and plays sound 5.
			case 10:
				GameEngine.soundLabel = 11;
				GameScreen.soundEnabled = false;
				engine.stopSound();
				break;
			case 11:
				GameEngine.soundLabel = 10;
				GameScreen.soundEnabled = true;
				engine.stopSound();
				engine.playSound((byte)5);
				break;
			// Text 21 starts the fight; started keeps the link below from reopening a menu.
			case 21:
				GameEngine.screenState.reset();
				menu.releaseAssets();
				GameEngine.state = 4;
				GameEngine.selectedSlot = -1;
				started = true;
				break;
			default:
				break;
			}
			break;
		case 3:
			// Page 3 is left only with key 27, which returns to screen 1 and frees the fight and
			// the menu assets.
			if (key == 8 || key == 21) {
				return;
			}

			GameEngine.menuIndex = 0;
			switchScreen(1, true);
			releaseResources(4);
			releaseResources(2);
			break;
		default:
			break;
		}

		// The selection is reset only when the link leads to another page.
		if (!started && menu.hasSelection(currentMenu)) {
			int target = menu.getValue(currentMenu);
			openMenu(target, target != currentMenu);
		}

	}

	/**
	 * Maps an event code (0 to 12) to the banner text id and restarts the banner timers. An
	 * unknown code leaves animCode unchanged but still resets the timers and stores the code in
	 * animNext.
	 */
	public void setAnimCode(int code) {
		switch (code) {
		case 0:
			animCode = 64;
			break;
		case 1:
			animCode = 63;
			break;
		case 2:
			animCode = 65;
			break;
		case 3:
			animCode = 66;
			break;
		case 4:
			animCode = 74;
			break;
		case 5:
			animCode = 70;
			break;
		case 6:
			animCode = 71;
			break;
		case 7:
			animCode = 72;
			break;
		case 8:
			animCode = 67;
			break;
		case 9:
			animCode = 68;
			break;
		case 10:
			animCode = 69;
			break;
		case 11:
			animCode = 73;
			break;
		case 12:
			animCode = 86;
			break;
		default:
			break;
		}

		// animNext remembers the event code, not the text id, so animateTick can re-run
		// setAnimCode once text 77 has been shown. Example: code 2 sets 65, checkRoundEnd may
		// replace it with 77, and afterwards setAnimCode(2) restores 65.
		animNext = (byte)code;
		animTicks = 0;
		blinkTicks = 0;
	}

	/**
	 * Marks a kind-0 object with variant 0, 1 or 2 as collected; every other kind or variant is
	 * ignored. It serves both the enemy (collectEnemyPickups) and the player in state 5
	 * (resolveCollisions).
	 */
	public void collectPickup(int index) {
		switch (field.objects[index].kind) {
		case 0:
			switch (field.objects[index].variant) {
			case 0:
				field.objects[index].collected = true;
				break;
			case 1:
				field.objects[index].collected = true;
				break;
			case 2:
				field.objects[index].collected = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * A fresh show builds the menu, opens the main page and stops sound. Resuming in the middle of
	 * a fight reloads the menu assets and pauses in state 2.
	 */
	@Override
	public void loadImages(boolean resumed) {
		if (!resumed) {
			menu = new ScrollMenu(gameContext);
			menu.allocate(10, 4);
			openMenu(0, true);
			menuSource = 0;
			GameEngine.loadTicks = 0;
			engine.stopSound();
		} else if (GameEngine.state == 4) {
			menu.loadAssets();
			GameEngine.state = 2;
		}

	}

	/**
	 * Restarts the match at the same level. It clears the win counts, the rounds and this level's
	 * points, keeps bankedScore and the level, and starts round 1.
	 */
	public void resetMatch() {
		GameEngine.playerWins = 0;
		GameEngine.enemyWins = 0;
		GameEngine.roundIndex = 0;
		GameEngine.levelScore = 0L;
		gameCompleted = false;
		startRound();
		roundOver = false;
		roundEnded = false;
	}

	/**
	 * Loads the level layout, puts both fighters in their starting places, and resets the clock,
	 * the rewards and the banner. It needs both fighters from loading step 3.
	 */
	public void startRound() {
		// The layout resource id is a fixed base plus the level, so each level loads its own
		// layout.
		int levelId = GameEngine.level + 23552;
		field.loadLevel(levelId);

		// Every loaded object gets the field's shared object animation.
		for(int i = 0; i < field.objectCount; ++i) {
			field.objects[i].anim = field.objectAnim;
		}

		field.reset();
		// Keeps the player's facing across the fighter reset.
		playerFighter.queuedMirror = playerFighter.mirrored;
		playerFighter.resetFighter();
		playerFighter.lastBox.x = playerFighter.hitBox.x;
		playerFighter.lastBox.y = playerFighter.hitBox.y;
		playerFighter.lastBox.width = playerFighter.hitBox.width;
		playerFighter.lastBox.height = playerFighter.hitBox.height;
		enemyFighter.state = 0;
		enemyFighter.queuedState = 0;
		// Enemy types 1 and 3 have no mirrored drawing, so they face the other way by using states
		// 9 and up. A player that is not mirrored puts them into that band at once. Other types
		// mirror opposite the player.
		if (enemyTypes[GameEngine.level] != 1 && enemyTypes[GameEngine.level] != 3) {
			enemyFighter.flipsSprite = true;
			enemyFighter.mirrored = !playerFighter.mirrored;
		} else {
			enemyFighter.flipsSprite = false;
			enemyFighter.mirrored = false;
			if (!playerFighter.mirrored) {
				enemyFighter.state += 9;
				enemyFighter.queuedState += 9;
			}
		}

		enemyFighter.queuedMirror = enemyFighter.mirrored;
		// Stats come from the type's CombatTable profile, and the enemy's bounds start as the
		// field area.
		enemyFighter.applyProfile(CombatTable.profiles[enemyTypes[GameEngine.level]]);
		enemyFighter.copyBox(enemyFighter.bounds, field.area);
		enemyFighter.lastBox.x = enemyFighter.hitBox.x;
		enemyFighter.lastBox.y = enemyFighter.hitBox.y;
		enemyFighter.lastBox.width = enemyFighter.hitBox.width;
		enemyFighter.lastBox.height = enemyFighter.hitBox.height;
		// The enemy stands 40 pixels from the player, to the left when the player is mirrored and
		// to the right otherwise. Its feet are level with the player's, and it is then shifted by
		// the field's horizontal scroll.
		if (playerFighter.mirrored) {
			enemyFighter.moveTo(playerFighter.pos.x - 40 - enemyFighter.pos.width, playerFighter.pos.y + playerFighter.height - enemyFighter.height);
		} else {
			enemyFighter.moveTo(playerFighter.pos.x + 40 + playerFighter.pos.width, playerFighter.pos.y + playerFighter.height - enemyFighter.height);
		}

		enemyFighter.moveTo(enemyFighter.pos.x + field.scrollX, playerFighter.pos.y + playerFighter.height - enemyFighter.height);
		playerFighter.copyBox(playerFighter.bounds, field.area);
		enemyFighter.copyBox(enemyFighter.bounds, field.area);
		// The top border image's height is cut from both fighters' walkable bounds.
		playerFighter.bounds.y += field.borderImages[0].getHeight();
		playerFighter.bounds.height -= field.borderImages[0].getHeight();
		enemyFighter.bounds.y += field.borderImages[0].getHeight();
		enemyFighter.bounds.height -= field.borderImages[0].getHeight();
		// No projectile carries over into the new round.
		enemyFighter.missiles[0].active = false;
		// The reaction delay shrinks by 8 per level: 50, 42 and 34, with level 3 reusing level 2's
		// value of 34.
		if (GameEngine.level == 3) {
			enemyFighter.reactionDelay = 50 - (GameEngine.level - 1) * 8;
		} else {
			enemyFighter.reactionDelay = 50 - GameEngine.level * 8;
		}

		// Places the camera relative to the player, then clamps a negative vertical scroll to 0.
		field.scrollTo(playerFighter.hitBox.x - field.area.width / 4 + (playerFighter.hitBox.width << 1), playerFighter.hitBox.y - (GameEngine.screenHeight >> 1) - playerFighter.height);
		if (field.scrollY < 0) {
			field.scrollTo(field.scrollX, 0);
		}

		// 1036 frames show as 60 seconds and, for a round won almost at once, give 60 * 50 = 3000
		// time bonus.
		timer = 1036L;
		timeUp = false;
		animTicks = 0;
		playerWon = false;
		roundEnded = false;
		roundOver = false;
		bonusHp = 0;
		bonusCoins = 0;
		timeBonus = 0;
		clearBonus = 0;
		redraw = true;
		inputReady = true;
		// roundIndex 4 is the fifth and last possible round and gets banner code 12. Other rounds
		// get code 0, which drawHint completes with the level and round numbers.
		if (GameEngine.roundIndex == 4) {
			setAnimCode(12);
		} else {
			setAnimCode(0);
		}

		GameEngine.state = 4;
		GameEngine.selectedSlot = -1;
		playerFighter.helpers[0].active = false;
	}

	/**
	 * Picks the enemy animation pair for this level's enemy type; types outside 0 to 3 keep the
	 * current animation.
	 */
	public void setSpriteSet() {
		switch (enemyTypes[GameEngine.level]) {
		case 0:
			enemyFighter.setAnimation(10240, 10241, false);
			break;
		case 1:
			enemyFighter.setAnimation(11264, 11265, false);
			break;
		case 2:
			enemyFighter.setAnimation(12288, 12289, false);
			break;
		case 3:
			enemyFighter.setAnimation(13312, 13313, false);
			break;
		default:
			break;
		}

	}

	/**
	 * Advances one fight tick in state 4, or handles results in the post-round states. For
	 * non-flipping enemies the +9 facing band is removed at the start of the tick and restored
	 * after the camera update, so the combat code between sees states 0 to 8.
	 */
	void updateRound() {
		switch (GameEngine.state) {
		case 4:
			enemyFighter.facingLeft = enemyFighter.mirrored;
			// facingLeft records the band so it can be put back. It is also what tryEnemyHit and
			// tryPlayerHit use for the enemy's side.
			if (!enemyFighter.flipsSprite && enemyFighter.state >= 9) {
				enemyFighter.facingLeft = true;
				enemyFighter.state -= 9;
				enemyFighter.queuedState -= 9;
			}

			if (!roundEnded && !roundOver && !timeUp) {
				--timer;
				if (timer <= 0L) {
					timeUp = true;
				}
			}

			// Runs once per round, since roundEnded stops further checks. The round counter rises,
			// inputReady is cleared for endRound, the rewards are added, and checkWin decides the
			// match.
			if (!roundEnded && checkRoundEnd()) {
				redraw = false;
				++GameEngine.roundIndex;
				inputReady = false;
				computeRewards();
				// Banks this level's points into bankedScore on a match win. drawStats then shows
				// bankedScore alone.
				if (checkWin() && playerWon) {
					GameEngine.bankedScore += GameEngine.levelScore;
				}
			}

			// The fight leaves state 4 when the enemy reaches the last frame of state 7, 8, 16 or
			// 17, or when time is up. Otherwise the fighters move and fight.
			if (enemyFighter.frame == enemyFighter.anim.maps[enemyFighter.state].frameCount - 1 && (enemyFighter.state == 7 || enemyFighter.state == 8 || enemyFighter.state == 17 || enemyFighter.state == 16) || timeUp) {
				// Leaves the redraw = false set at the round end in place only after a won match.
				// Every other case shows the banner again.
				if (!playerWon && roundOver || !roundOver) {
					redraw = true;
				}

				GameEngine.state = nextState;
			} else {
				playerFighter.updateAll();
				playerFighter.clampToBounds();
				// A combo step is counted, with sound 2 when sound is on, on any tick where an
				// attack (states 4 to 6) shows its middle frame.
				if ((playerFighter.state == 4 || playerFighter.state == 5 || playerFighter.state == 6) && playerFighter.frame == playerFighter.anim.maps[playerFighter.state].frameCount >> 1) {
					++playerFighter.comboCount;
					if (GameScreen.soundEnabled) {
						engine.playSound((byte)2);
					}
				}

				// A walking player moving away from the side it faces while the enemy attacks
				// switches to state 2 and stops stepping sideways.
				if (playerFighter.state == 1 && (enemyFighter.state == 4 || enemyFighter.state == 5 || enemyFighter.state == 6)
						&& (!playerFighter.mirrored && playerFighter.stepX < 0 || playerFighter.mirrored && playerFighter.stepX > 0)) {
					playerFighter.setState((byte)2, playerFighter.mirrored);
					playerFighter.stepX = 0;
				}

				// Order matters: updateAiAttack sets inRange and canHit, which checkOverlap's call
				// to updateEnemy reads in the same tick.
				updateAiAttack();
				checkOverlap();
				resolveCollisions();
				collectEnemyPickups();
				// The helper's hit test runs only while the attack has not landed.
				if (!playerFighter.attackLanded && playerFighter.helpers[0].active) {
					updateFlail();
				}

				// A double knockout puts both fighters into state 7. Otherwise the fighter at 0
				// health goes to 7 and the other to 8, with sound 6 for an enemy knockout and
				// sound 1 for the player's. Neither switch happens while that fighter is in state
				// 3 or already in 7.
				if (enemyFighter.hp <= 0 && playerFighter.hp <= 0 && enemyFighter.state != 7 && playerFighter.state != 7 && enemyFighter.state != 3 && playerFighter.state != 3) {
					enemyFighter.setState((byte)7, enemyFighter.mirrored);
					playerFighter.setState((byte)7, playerFighter.mirrored);
					playerFighter.queuedState = 7;
					enemyFighter.queuedState = 7;
				} else if (enemyFighter.hp <= 0 && enemyFighter.state != 7 && enemyFighter.state != 3) {
					enemyFighter.setState((byte)7, enemyFighter.mirrored);
					playerFighter.setState((byte)8, playerFighter.mirrored);
					playerFighter.queuedState = 8;
					engine.playSound((byte)6);
				} else if (playerFighter.hp <= 0 && playerFighter.state != 7 && playerFighter.state != 3) {
					playerFighter.setState((byte)7, playerFighter.mirrored);
					enemyFighter.setState((byte)8, enemyFighter.mirrored);
					enemyFighter.queuedState = 8;
					engine.playSound((byte)1);
				}
			}

			for(int i = 0; i < field.objectCount; ++i) {
				field.objects[i].updateAll();
			}

			updateCamera();
			if (!enemyFighter.flipsSprite && enemyFighter.facingLeft) {
				enemyFighter.state += 9;
				enemyFighter.queuedState += 9;
			}

			// Facing is updated only when neither fighter is past the first frame of an attack or
			// ending animation. The player faces the enemy by comparing centres (x plus half the
			// hit-box width) and keeps its facing when they match. The enemy then takes the
			// opposite facing, through the +9 band or through mirrored.
			if ((enemyFighter.frame == 0 || enemyFighter.state != 4 && enemyFighter.state != 5 && enemyFighter.state != 6 && enemyFighter.state != 7 && enemyFighter.state != 8 && enemyFighter.state != 13 && enemyFighter.state != 14 && enemyFighter.state != 15 && enemyFighter.state != 16 && enemyFighter.state != 17) && (playerFighter.frame == 0 || playerFighter.state != 4 && playerFighter.state != 6 && playerFighter.state != 5)) {
				if (playerFighter.pos.x + (playerFighter.hitBox.width >> 1) != enemyFighter.pos.x + (enemyFighter.hitBox.width >> 1)) {
					if (playerFighter.pos.x + (playerFighter.hitBox.width >> 1) < enemyFighter.pos.x + (enemyFighter.hitBox.width >> 1)) {
						playerFighter.mirrored = false;
					} else {
						playerFighter.mirrored = true;
					}
				}

				if (!enemyFighter.flipsSprite) {
					if (enemyFighter.state >= 9 && playerFighter.mirrored) {
						enemyFighter.state -= 9;
						enemyFighter.queuedState -= 9;
					} else if (enemyFighter.state < 9 && !playerFighter.mirrored) {
						enemyFighter.state += 9;
						enemyFighter.queuedState += 9;
					}
				} else {
					enemyFighter.mirrored = !playerFighter.mirrored;
				}
			}

			if (redraw) {
				animateTick();
			}
			break;
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
		case 20:
		case 27:
			// endRound runs after every result when GameMIDlet.saveEveryRound is set. Otherwise it
			// runs only in states 15, 18, 19 and 27, which checkWin uses for decided matches.
			if (GameMIDlet.saveEveryRound) {
				endRound();
			} else if (GameEngine.state != 14 && GameEngine.state != 20 && GameEngine.state != 17) {
				endRound();
			}

			if (redraw) {
				animateTick();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs once per finished round. updateRound cleared inputReady when the round ended, and this
	 * method sets it back. Level, wins and score are captured first and written back after
	 * loadScores, so the in-memory match carries on with them.
	 */
	public void endRound() {
		if (!inputReady) {
			long savedScore = GameEngine.levelScore;
			byte savedLevel = GameEngine.level;
			byte savedPlayerWins = GameEngine.playerWins;
			byte savedEnemyWins = GameEngine.enemyWins;
			GameEngine.hasSavedGame = true;
			// Saving happens only when the match is decided; a single round only restores the
			// captured values.
			if (roundOver) {
				if (playerWon) {
					// A win advances the level up to 3: winning level 1 saves level 2. Winning
					// level 3 saves level 0 with no saved game, while savedLevel keeps 3 in memory
					// for the ending.
					if (GameEngine.level < 3) {
						++GameEngine.level;
						savedLevel = GameEngine.level;
					} else {
						GameEngine.hasSavedGame = false;
						GameEngine.level = 0;
					}

					GameEngine.scores.saveScores();
				} else {
					GameEngine.scores.saveScores();
					// A lost match at the first level leaves no saved game.
					if (GameEngine.level == 0) {
						GameEngine.hasSavedGame = false;
					}
				}
			}

			GameEngine.scores.loadScores();
			GameEngine.level = savedLevel;
			GameEngine.enemyWins = savedEnemyWins;
			GameEngine.playerWins = savedPlayerWins;
			// levelScore is put back only when the round was not won; after a win it keeps the
			// value left by loadScores.
			if (!playerWon) {
				GameEngine.levelScore = savedScore;
			}

			inputReady = true;
			redraw = true;
		}

	}

	/**
	 * Blinks the banner three times. animTicks counts every tick, and blinkTicks counts only ticks
	 * where animTicks % 15 is under 5. Ticks 1 to 4, 15 to 19 and 30 to 34 bring it to 14, and
	 * tick 45 brings it to 15 and ends the banner. The text was visible at ticks 5 to 14, 20 to 29
	 * and 35 to 44.
	 */
	public void animateTick() {
		++animTicks;
		if (animTicks % 15 < 5) {
			++blinkTicks;
			if (blinkTicks / 5 == 3) {
				// Text 77 hands over to the event's own text through animNext, which blinks three
				// more times; any other text ends the banner.
				if (animCode == 77) {
					setAnimCode(animNext);
				} else {
					redraw = false;
				}

				animTicks = 0;
				blinkTicks = 0;
			}
		}

	}

	/**
	 * A win pays 50 per remaining second, a flat 1000, twice the player's health and 100 per coin;
	 * a loss or draw pays only the coins. For example, timer 510 (30 seconds), health 600 and 3
	 * coins give 1500 + 1000 + 1200 + 300 = 4000.
	 */
	public void computeRewards() {
		if (playerWon) {
			timeBonus = (int)(timer / 17L) * 50;
			clearBonus = 1000;
			bonusHp = 2 * playerFighter.hp;
			// Negative health gives no health bonus instead of a deduction.
			if (bonusHp < 0) {
				bonusHp = 0;
			}

			bonusCoins = playerFighter.coins * 100;
		} else {
			timeBonus = 0;
			clearBonus = 0;
			bonusHp = 0;
			bonusCoins = playerFighter.coins * 100;
		}

		// levelScore accumulates the round rewards for the current level. updateRound moves it into
		// bankedScore once the match is won.
		GameEngine.levelScore += timeBonus + clearBonus + bonusHp + bonusCoins;
	}

	/**
	 * Called after roundIndex has been raised, so nothing is decided before three rounds have
	 * ended. Three round wins take the match and the enemy's three take it from the player.
	 * Otherwise it is lost as drawn (banner code 7) when five rounds are played, when three rounds
	 * were draws, or after four rounds with two draws and level wins. For example, win, draw,
	 * loss, draw gives roundIndex 4, two draws and a 1-1 score.
	 */
	public boolean checkWin() {
		roundOver = false;
		if (GameEngine.roundIndex + 1 > 3) {
			if (GameEngine.playerWins >= 3) {
				playerWon = true;
				roundOver = true;
				// Winning at level 3 completes the game with banner code 11.
				if (GameEngine.level == 3) {
					setAnimCode(11);
					gameCompleted = true;
				} else {
					setAnimCode(5);
				}
			} else if (GameEngine.enemyWins >= 3) {
				playerWon = false;
				roundOver = true;
				setAnimCode(6);
				// With nothing banked (bankedScore plus levelScore not above zero), the loss leads to
				// state 27, which offers a retry. Otherwise it leads to state 18, where the score
				// is submitted.
				if (GameEngine.bankedScore + GameEngine.levelScore <= 0L) {
					nextState = 27;
				} else {
					nextState = 18;
				}
			} else if (GameEngine.roundIndex >= 5 || GameEngine.roundIndex - GameEngine.enemyWins - GameEngine.playerWins >= 3 || GameEngine.roundIndex - GameEngine.enemyWins - GameEngine.playerWins == 2 && GameEngine.roundIndex >= 4 && GameEngine.enemyWins == GameEngine.playerWins) {
				playerWon = false;
				roundOver = true;
				setAnimCode(7);
				if (GameEngine.bankedScore + GameEngine.levelScore <= 0L) {
					nextState = 27;
				} else {
					nextState = 18;
				}
			}

			// A match win (text 70 or 73) always leads to state 15; at full health the perfect
			// text 77 is shown first.
			if (animCode == 70 || animCode == 73) {
				if (playerFighter.hp == 1000) {
					animCode = 77;
				}

				nextState = 15;
			}
		}

		return roundOver;
	}

	/**
	 * Decides the round in this order: double knockout (draw), player knocked out, enemy knocked
	 * out, then at time-up the higher scaled health wins and equal values draw. Draws count for
	 * neither side. If nothing applies, it returns false and leaves roundEnded unchanged.
	 */
	public boolean checkRoundEnd() {
		// Player health scaled to the enemy's health range, compared when time runs out.
		int scaledHp = (int)(CombatTable.maxHealth[enemyTypes[GameEngine.level]] / 1000.0F * playerFighter.hp);
		if (playerFighter.hp <= 0 && enemyFighter.hp <= 0) {
			playerWon = false;
			nextState = 20;
			setAnimCode(4);
			roundEnded = true;
		} else if (playerFighter.hp <= 0) {
			++GameEngine.enemyWins;
			playerWon = false;
			setAnimCode(3);
			nextState = 17;
			roundEnded = true;
		} else if (enemyFighter.hp <= 0) {
			setAnimCode(2);
			playerWon = true;
			++GameEngine.playerWins;
			nextState = 14;
			roundEnded = true;
		} else if (scaledHp > enemyFighter.hp && timeUp) {
			playerWon = true;
			setAnimCode(8);
			++GameEngine.playerWins;
			nextState = 14;
			roundEnded = true;
		} else if (scaledHp < enemyFighter.hp && timeUp) {
			++GameEngine.enemyWins;
			playerWon = false;
			setAnimCode(9);
			nextState = 17;
			roundEnded = true;
		} else if (timeUp) {
			playerWon = false;
			nextState = 20;
			setAnimCode(10);
			roundEnded = true;
		}

		// A won round at full health (1000) shows the perfect text 77, while animNext still holds
		// the event code for the follow-up.
		if ((animCode == 65 || animCode == 67) && playerFighter.hp == 1000) {
			animCode = 77;
		}

		return roundEnded;
	}

	/**
	 * Lets the enemy take kind-0 pickups it touches.
	 */
	void collectEnemyPickups() {
		Cursor box;
		// The sprite box pos is used when the enemy is in state 6 with frame above frameCount - 1
		// and its type is not 2; every other case uses the hit box.
		if (enemyFighter.state == 6 && enemyFighter.frame > enemyFighter.anim.maps[enemyFighter.state].frameCount - 1 && enemyTypes[GameEngine.level] != 2) {
			box = new Cursor(enemyFighter.pos);
		} else {
			box = new Cursor(enemyFighter.hitBox);
		}

		for(int i = 0; i < field.objectCount; ++i) {
			// Objects in state 12 are skipped.
			if (field.objects[i].active && !field.objects[i].collected && field.objects[i].state != 12 && gameContext.intersects(box, field.objects[i].hitBox)) {
				switch (field.objects[i].kind) {
				case 0:
					collectPickup(i);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Resolves the player against the field objects: pickups, weapons, health, coins and solid
	 * blocks.
	 */
	void resolveCollisions() {
		Cursor box;
		// Late in state 5 (frame above 4), only the bottom quarter of the sprite counts, three
		// quarters wide and on the facing side, and it can only collect kind-0 objects. For
		// example, pos 80 x 120 at (0, 0), not mirrored, gives a 60 x 30 box at (20, 90).
		if (playerFighter.state == 5 && playerFighter.frame > 4) {
			box = new Cursor(playerFighter.pos);
			box.y = box.y + box.height - box.height / 4;
			box.height /= 4;
			if (!playerFighter.mirrored) {
				box.x += box.width / 4;
			}

			box.width = box.width / 4 * 3;
		} else {
			// Otherwise the box spans the last and the current hit boxes, so a fast move cannot
			// pass through a thin object. For example, lastBox.x 100, hitBox.x 110 and width 20
			// give x 100 and width 30.
			box = new Cursor(playerFighter.hitBox);
			if (playerFighter.hitBox.x < playerFighter.lastBox.x) {
				box.x = playerFighter.hitBox.x;
				box.width += playerFighter.lastBox.x - playerFighter.hitBox.x;
			} else {
				box.x = playerFighter.lastBox.x;
				box.width += playerFighter.hitBox.x - playerFighter.lastBox.x;
			}

			if (playerFighter.hitBox.y < playerFighter.lastBox.y) {
				box.y = playerFighter.hitBox.y;
				box.height += playerFighter.lastBox.y - playerFighter.hitBox.y;
			} else {
				box.y = playerFighter.lastBox.y;
				box.height += playerFighter.hitBox.y - playerFighter.lastBox.y;
			}
		}

		// Record which axis has already been corrected this tick.
		boolean movedX = false;
		boolean movedY = false;

		for(int i = 0; i < field.objectCount; ++i) {
			if (field.objects[i].active && !field.objects[i].collected && gameContext.intersects(box, field.objects[i].hitBox)) {
				if (playerFighter.state == 5) {
					switch (field.objects[i].kind) {
					case 0:
						collectPickup(i);
						break;
					default:
						break;
					}
				} else {
					switch (field.objects[i].kind) {
					// Weapon pickup: switches attackKind to the variant, marks the pickup
					// collected and clears the combo.
					case 1:
						int previousKind;
						switch (field.objects[i].variant) {
						case 0:
							previousKind = playerFighter.attackKind;
							playerFighter.attackKind = 0;
							field.objects[i].collected = true;
							break;
						case 1:
							field.objects[i].collected = true;
							previousKind = playerFighter.attackKind;
							playerFighter.attackKind = 1;
							break;
						case 2:
							field.objects[i].collected = true;
							previousKind = playerFighter.attackKind;
							playerFighter.attackKind = 2;
							break;
						default:
							// An unknown variant is not collected, and previousKind -1 then
							// matches only objects of variant -1.
							previousKind = -1;
							break;
						}

						// The weapon that was dropped appears again on the field.
						for(int j = 0; j < field.objectCount; ++j) {
							if (field.objects[j].kind == 1 && field.objects[j].variant == previousKind) {
								field.objects[j].active = true;
								field.objects[j].collected = false;
							}
						}

						playerFighter.comboCount = 0;
						// Taking a weapon cancels banner 63 at once.
						if (animCode == 63) {
							animCode = -1;
							redraw = false;
							animTicks = 0;
							blinkTicks = 0;
						}
						break;
					// A health pickup adds 50, capped at 1000.
					case 2:
						field.objects[i].collected = true;
						playerFighter.hp += 50;
						if (playerFighter.hp > 1000) {
							playerFighter.hp = 1000;
						}
						break;
					case 3:
						field.objects[i].collected = true;
						++playerFighter.coins;
						break;
					// Any other kind is solid, and the player is pushed back to the side it came
					// from.
					default:
						// Vertical correction is chosen when there is no horizontal step now or
						// last tick but some vertical one, and either X was already corrected or Y
						// was not. Otherwise the X position is corrected.
						if (playerFighter.stepX == 0 && playerFighter.lastDx == 0 && (playerFighter.stepY != 0 || playerFighter.lastDy != 0) && (movedX || !movedY)) {
							if (playerFighter.lastBox.y <= field.objects[i].hitBox.y) {
								playerFighter.clampY(field.objects[i].hitBox.y - playerFighter.hitBox.height);
							} else if (playerFighter.lastBox.y >= field.objects[i].hitBox.y) {
								playerFighter.clampY(field.objects[i].hitBox.y + field.objects[i].hitBox.height);
							}

							playerFighter.lastBox.y = playerFighter.hitBox.y;
							movedY = true;
						} else {
							if (playerFighter.lastBox.x <= field.objects[i].hitBox.x) {
								playerFighter.clampX(field.objects[i].hitBox.x - playerFighter.hitBox.width);
							} else if (playerFighter.lastBox.x >= field.objects[i].hitBox.x) {
								playerFighter.clampX(field.objects[i].hitBox.x + field.objects[i].hitBox.width);
							}

							playerFighter.lastBox.x = playerFighter.hitBox.x;
							movedX = true;
						}

						// The sweep box shrinks back to the corrected hit box, so later objects
						// are tested against the new position.
						playerFighter.copyBox(box, playerFighter.hitBox);
						if (playerFighter.keepMoving) {
							playerFighter.moveLocked = true;
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * Builds the enemy's reach box for its chosen attack type. It sets inRange on contact, and
	 * canHit on contact with a player that is not in state 3.
	 */
	void updateAiAttack() {
		Cursor box = new Cursor(enemyFighter.hitBox);
		switch (enemyFighter.attackType) {
		// Type 0 reaches 20 pixels further horizontally and 10 vertically, extended toward the
		// player's side.
		case 0:
			if (playerFighter.hitBox.x < enemyFighter.hitBox.x) {
				box.x -= 20;
			}

			if (playerFighter.hitBox.y < enemyFighter.hitBox.y) {
				box.y -= 10;
			}

			box.width += 20;
			box.height += 10;
			break;
		// Type 2, except for enemy type 2, uses the size of animation map 6, centred on the hit
		// box and shrunk by an eighth. For example, with map width 160 and hit width 40, x moves
		// left 60, then right 10, and the width becomes 140.
		case 2:
			if (enemyTypes[GameEngine.level] != 2) {
				box.width = enemyFighter.anim.maps[6].width;
				box.height = enemyFighter.anim.maps[6].height;
				box.x -= box.width - enemyFighter.hitBox.width >> 1;
				box.y -= box.height - enemyFighter.hitBox.height >> 1;
				box.y += box.height >> 4;
				box.height -= box.height >> 3;
				box.x += box.width >> 4;
				box.width -= box.width >> 3;
			}
			break;
		default:
			break;
		}

		enemyFighter.inRange = false;
		enemyFighter.canHit = false;
		if (gameContext.intersects(box, playerFighter.hitBox)) {
			enemyFighter.inRange = true;
			if (playerFighter.state != 3) {
				enemyFighter.canHit = true;
			}
		}

		// An enemy of type 2 using attack type 2 is always in range, whatever the distance.
		if (enemyTypes[GameEngine.level] == 2 && enemyFighter.attackType == 2) {
			enemyFighter.inRange = true;
		}

	}

	/**
	 * AI step, called from checkOverlap. The enemy walks toward the player, updates its animation
	 * and projectile, picks an attack after the reaction delay and queues it.
	 */
	void updateEnemy() {
		Cursor attackBox = new Cursor();
		// view is the visible field area, narrowed by the enemy's width. When the enemy is not
		// below the player, it is also narrowed by the enemy's height or a top offset.
		Cursor view = new Cursor(field.scrollX, field.scrollY, GameEngine.screenWidth, GameEngine.screenHeight);
		view.width -= enemyFighter.hitBox.width;
		if (enemyFighter.pos.x < playerFighter.pos.x) {
			view.x += enemyFighter.hitBox.width;
		}

		if (enemyFighter.hitBox.y <= playerFighter.hitBox.y) {
			if (field.scrollY > 39) {
				view.y += enemyFighter.pos.height + 39;
			} else {
				view.height -= enemyFighter.hitBox.height;
			}
		}

		// The enemy walks toward the player at walk speed in two cases. One is when it is outside
		// view and idle or walking. The other is when it is out of range past its reaction delay,
		// not using attack type 1 and not in state 2.
		if (!gameContext.intersects(view, enemyFighter.hitBox) && (enemyFighter.state == 0 || enemyFighter.state == 1) || !enemyFighter.inRange && enemyFighter.idleTicks > enemyFighter.reactionDelay && enemyFighter.attackType != 1 && enemyFighter.state != 2) {
			enemyFighter.computeStep(enemyFighter.hitBox, playerFighter.hitBox, CombatTable.walkSpeed);
			if (enemyFighter.stepX != 0 || enemyFighter.stepY != 0) {
				if (enemyFighter.state == 0) {
					enemyFighter.setState((byte)1, enemyFighter.mirrored);
				} else {
					enemyFighter.queueState((byte)1, enemyFighter.mirrored);
				}
			}
		} else if (enemyFighter.state == 1 && gameContext.intersects(view, enemyFighter.hitBox)) {
			enemyFighter.setState((byte)0, enemyFighter.mirrored);
		}

		enemyFighter.updateAll();
		updateProjectiles();
		// With no attack chosen after the delay, one is picked from the level and the player's
		// wins. Overlapping bodies force the close attack 0 unless the enemy is already in state 5
		// or 6.
		if (enemyFighter.idleTicks > enemyFighter.reactionDelay && enemyFighter.attackType == -1) {
			enemyFighter.chooseAttack(GameEngine.level, GameEngine.playerWins);
			if (gameContext.intersects(playerFighter.pos, enemyFighter.pos) && enemyFighter.state != 6 && enemyFighter.state != 5) {
				enemyFighter.attackType = 0;
			}
		}

		// Precedence gives: (idle past the delay and in state 0) or in state 3.
		if (enemyFighter.idleTicks > enemyFighter.reactionDelay && enemyFighter.state == 0 || enemyFighter.state == 3) {
			// Attacks go out when the player can be hit, the enemy is past its aggression limit,
			// or it is in state 3. Type 0 also needs inRange. Type 2 uses state 6 only when its
			// tall attack box stays below the top of its bounds, and state 5 otherwise.
			if (enemyFighter.canHit || enemyFighter.aggression > enemyFighter.aggressionLimit || enemyFighter.state == 3) {
				switch (enemyFighter.attackType) {
				case 0:
					if (enemyFighter.inRange) {
						enemyFighter.queueState((byte)4, enemyFighter.mirrored);
					}
					break;
				case 1:
					enemyFighter.queueState((byte)5, enemyFighter.mirrored);
					break;
				case 2:
					attackBox.set(enemyFighter.hitBox.x, enemyFighter.hitBox.y, enemyFighter.hitBox.width, enemyFighter.hitBox.height);
					attackBox.height = enemyFighter.anim.maps[6].height;
					attackBox.y -= attackBox.height - enemyFighter.hitBox.height >> 1;
					if (attackBox.y > enemyFighter.bounds.y) {
						enemyFighter.queueState((byte)6, enemyFighter.mirrored);
					} else {
						enemyFighter.queueState((byte)5, enemyFighter.mirrored);
					}
					break;
				default:
					break;
				}
			} else if (playerFighter.state == 4 || playerFighter.state == 5 || playerFighter.state == 6) {
				int choice = GameEngine.randomRange(1, 2);
				enemyFighter.queueState((byte)choice, enemyFighter.mirrored);
			}
		}

		enemyFighter.clampToBounds();
	}

	/**
	 * Advances the enemy projectile through its hit test, its flight and the end of its animation,
	 * or sets it up while the enemy is throwing.
	 */
	void updateProjectiles() {
		if (enemyFighter.missiles[0].active && !enemyFighter.hitLanded) {
			checkProjectileHit();
		}

		// The first branch runs when the enemy is not in its throwing state (5, or 6 for type 2)
		// or the missile is already out. The else branch therefore always starts with the missile
		// inactive.
		if (enemyFighter.state != 5 && (enemyFighter.state != 6 || enemyTypes[GameEngine.level] != 2) || enemyFighter.missiles[0].active) {
			if (enemyFighter.missiles[0].active) {
				++enemyFighter.missiles[0].frame;
				if (enemyFighter.missiles[0].frame >= enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].frameCount) {
					enemyFighter.missiles[0].frame = 0;
					switch (enemyTypes[GameEngine.level]) {
					case 2:
						// Missile states are 18 and 19, or 9 and 10 for flipping enemies, so
						// adding 9 for those gives 18 for flight and 19 for impact either way.
						switch ((enemyFighter.flipsSprite ? 1 : 0) * 9 + enemyFighter.missiles[0].state) {
						// A flying missile moves one step per animation cycle and ends when it
						// leaves the screen.
						case 18:
							enemyFighter.missiles[0].pos.x += enemyFighter.missiles[0].stepX;
							enemyFighter.missiles[0].pos.y += enemyFighter.missiles[0].stepY;
							Cursor screen = new Cursor(field.scrollX, field.scrollY, GameEngine.screenWidth, GameEngine.screenHeight);
							if (!gameContext.intersects(enemyFighter.missiles[0].pos, screen)) {
								enemyFighter.missiles[0].active = false;
							}
							break;
						case 19:
							enemyFighter.missiles[0].active = false;
							break;
						default:
							break;
						}
						break;
					case 3:
						// Type 3's missile lasts one animation cycle.
						enemyFighter.missiles[0].active = false;
						break;
					default:
						break;
					}

					// The enemy returns to state 0 when its missile ends.
					if (!enemyFighter.missiles[0].active) {
						enemyFighter.setState((byte)0, enemyFighter.mirrored);
					}
				}
			}
		} else {
			switch (enemyTypes[GameEngine.level]) {
			case 0:
			case 1:
				// Types 0 and 1 have no missile; at frame 4 they lunge at double walk speed.
				if (enemyFighter.frame == 4) {
					enemyFighter.computeStep(enemyFighter.hitBox, playerFighter.hitBox, CombatTable.walkSpeed << 1);
					enemyFighter.speed += 2;
				}
				break;
			case 2:
				// Type 2 spawns the missile at frame 0 at a tile origin in the throwing frame,
				// offset by its width according to the player's facing and centred vertically on
				// that origin. State 5 aims it at once, and state 6 aims it at frame 7, when it is
				// launched.
				if (enemyFighter.frame == 0) {
					enemyFighter.missiles[0].pos = enemyFighter.anim.findTileOrigin(enemyFighter.mirrored, enemyFighter.state, 7, 16, enemyFighter.pos.x, enemyFighter.pos.y);
					byte missileState = (byte)(18 - (enemyFighter.flipsSprite ? 1 : 0) * 9);
					if (playerFighter.mirrored) {
						enemyFighter.missiles[0].pos.x += enemyFighter.missiles[0].pos.width;
					} else {
						enemyFighter.missiles[0].pos.x -= enemyFighter.missiles[0].pos.width;
					}

					enemyFighter.missiles[0].pos.y += enemyFighter.missiles[0].pos.height - enemyFighter.missiles[0].anim.maps[missileState].height >> 1;
					enemyFighter.missiles[0].pos.width = enemyFighter.missiles[0].anim.maps[missileState].width;
					enemyFighter.missiles[0].pos.height = enemyFighter.missiles[0].anim.maps[missileState].height;
					// projectileOffset keeps the missile's height relative to the enemy's hit box
					// for checkProjectileHit.
					enemyFighter.projectileOffset = enemyFighter.hitBox.y - enemyFighter.missiles[0].pos.y;
					if (enemyFighter.state == 5) {
						Cursor aim = new Cursor(enemyFighter.hitBox);
						aim.x = enemyFighter.missiles[0].pos.x;
						aim.width = enemyFighter.missiles[0].pos.width;
						enemyFighter.missiles[0].computeStep(aim, playerFighter.hitBox, CombatTable.walkSpeed << 1);
						enemyFighter.speed += 2;
					}
				} else if (enemyFighter.frame == 7) {
					enemyFighter.missiles[0].active = true;
					if (enemyFighter.state == 6) {
						Cursor aim = new Cursor(enemyFighter.hitBox);
						aim.x = enemyFighter.missiles[0].pos.x;
						aim.width = enemyFighter.missiles[0].pos.width;
						enemyFighter.missiles[0].computeStep(aim, playerFighter.hitBox, CombatTable.walkSpeed << 1);
						enemyFighter.speed += 2;
					}
				}
				break;
			case 3:
				// Type 3 places its missile over the player at frame 0, centred and bottom-aligned
				// with the player's hit box. It activates the missile without movement at frame 3.
				if (enemyFighter.frame == 0) {
					enemyFighter.copyBox(enemyFighter.missiles[0].pos, playerFighter.hitBox);
					enemyFighter.missiles[0].state = 18;
					enemyFighter.missiles[0].pos.width = enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].width;
					enemyFighter.missiles[0].pos.height = enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].height;
					enemyFighter.missiles[0].pos.x -= enemyFighter.missiles[0].pos.width - playerFighter.hitBox.width >> 1;
					enemyFighter.missiles[0].pos.y -= enemyFighter.missiles[0].pos.height - playerFighter.hitBox.height;
				} else if (enemyFighter.frame == 3) {
					enemyFighter.missiles[0].active = true;
					enemyFighter.missiles[0].stepY = 0;
					enemyFighter.missiles[0].stepX = 0;
				}
				break;
			default:
				break;
			}

			// Runs only on the launch tick, since this branch starts with the missile inactive.
			if (enemyFighter.missiles[0].active) {
				enemyFighter.missiles[0].state = 18;
				if (enemyFighter.flipsSprite) {
					enemyFighter.missiles[0].state -= 9;
				}

				enemyFighter.missiles[0].frame = 0;
			}
		}

	}

	/**
	 * Decides whether the projectile can hurt at this moment, then applies the hit.
	 */
	void checkProjectileHit() {
		Cursor box = new Cursor(enemyFighter.missiles[0].pos);
		int canHit = 0;
		switch (enemyTypes[GameEngine.level]) {
		case 2:
			// For type 2 the test box is moved to the height stored in projectileOffset.
			box.y += enemyFighter.projectileOffset - (box.height - enemyFighter.hitBox.height);
			if (enemyFighter.state == 6) {
				switch ((enemyFighter.flipsSprite ? 1 : 0) * 9 + enemyFighter.missiles[0].state) {
				// A flying missile that reaches the player turns into the impact (state 19, or 10
				// for flipping enemies) placed around the player's hit box. It can hurt from the
				// next check.
				case 18:
					if (gameContext.intersects(playerFighter.hitBox, box)) {
						enemyFighter.missiles[0].state = 19;
						enemyFighter.missiles[0].frame = 0;
						enemyFighter.missiles[0].copyBox(enemyFighter.missiles[0].pos, playerFighter.hitBox);
						enemyFighter.missiles[0].pos.x -= playerFighter.width - enemyFighter.missiles[0].pos.width >> 1;
						enemyFighter.missiles[0].pos.y -= playerFighter.height - enemyFighter.missiles[0].pos.height;
						if (enemyFighter.flipsSprite) {
							enemyFighter.missiles[0].state -= 9;
						}

						enemyFighter.missiles[0].pos.x -= enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].width - enemyFighter.missiles[0].pos.width >> 1;
						enemyFighter.missiles[0].pos.y -= enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].height >> 1;
						enemyFighter.missiles[0].pos.width = enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].width;
						enemyFighter.missiles[0].pos.height = enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].height;
						enemyFighter.projectileOffset = playerFighter.hitBox.y - enemyFighter.missiles[0].pos.y;
					}
					break;
				case 19:
					canHit = 1;
					break;
				default:
					break;
				}
			} else if (enemyFighter.state == 5) {
				canHit = 1;
			}
			break;
		case 3:
			// Type 3 hurts from the second half of its animation.
			if (enemyFighter.missiles[0].frame >= enemyFighter.missiles[0].anim.maps[enemyFighter.missiles[0].state].frameCount >> 1) {
				canHit = 1;
			}
			break;
		default:
			break;
		}

		if (canHit != 0 && gameContext.intersects(playerFighter.hitBox, box)) {
			// A player in state 3 is not hit again. In state 2 the attack kind is applied without
			// switching to state 3. hitLanded stops updateProjectiles from checking again.
			if (playerFighter.state != 3) {
				if (playerFighter.state != 2) {
					playerFighter.setState((byte)3, playerFighter.mirrored);
				}

				enemyFighter.hitLanded = true;
				playerFighter.applyAttackKind(enemyFighter.state);
			}

			switch (enemyTypes[GameEngine.level]) {
			case 2:
				// A type-2 state-5 missile is spent on contact, and the enemy returns to state 0.
				if (enemyFighter.state == 5) {
					enemyFighter.missiles[0].active = false;
					enemyFighter.setState((byte)0, enemyFighter.mirrored);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Tests the player's helper against the enemy. The box is bottom-aligned with the player's hit
	 * box and shifted by half the enemy's hit-box width, to the left when the player is left of
	 * the enemy.
	 */
	void updateFlail() {
		Cursor box = new Cursor(playerFighter.helpers[0].pos);
		box.y = playerFighter.hitBox.y - (box.height - playerFighter.hitBox.height);
		if (playerFighter.hitBox.x < enemyFighter.hitBox.x) {
			box.x -= enemyFighter.hitBox.width >> 1;
		} else {
			box.x += enemyFighter.hitBox.width >> 1;
		}

		// Any contact uses up the helper; damage needs the enemy to be outside states 2, 3 and 6.
		if (gameContext.intersects(enemyFighter.hitBox, box)) {
			playerFighter.helpers[0].active = false;
			if (enemyFighter.state != 2 && enemyFighter.state != 3 && enemyFighter.state != 6) {
				enemyFighter.setState((byte)3, enemyFighter.mirrored);
				playerFighter.attackLanded = true;
				enemyFighter.applyAttackKind(playerFighter.attackKind);
				playerFighter.helpers[0].active = false;
			}
		}

	}

	/**
	 * Moves the enemy through updateEnemy first, so the centres px, py, ex and ey are taken after
	 * its move. It then resolves body contact into pushes, knockbacks and hits.
	 */
	void checkOverlap() {
		updateEnemy();
		int px = playerFighter.hitBox.x + (playerFighter.hitBox.width >> 1);
		int py = playerFighter.hitBox.y + (playerFighter.hitBox.height >> 1);
		int ex = enemyFighter.hitBox.x + (enemyFighter.hitBox.width >> 1);
		int ey = enemyFighter.hitBox.y + (enemyFighter.hitBox.height >> 1);
		if (gameContext.intersects(playerFighter.pos, enemyFighter.pos)) {
			// The player is pinned (moveLocked) when at the edge of its bounds. It is also pinned
			// when the enemy is at an edge of its bounds and the player's centre is on that edge's
			// side of the enemy's centre.
			if (playerFighter.pos.x <= playerFighter.bounds.x || playerFighter.pos.x + playerFighter.pos.width >= playerFighter.bounds.x + playerFighter.bounds.width || enemyFighter.pos.x <= enemyFighter.bounds.x && px <= ex || enemyFighter.pos.x + enemyFighter.pos.width >= enemyFighter.bounds.x + enemyFighter.bounds.width && px >= ex) {
				playerFighter.moveLocked = true;
			}

			// Aggressive case: the enemy is past its aggression limit and reaction delay while the
			// player attacks, or a type-3 enemy is in state 6. A player just hit here and not
			// pinned is pushed 20 pixels clear sideways when it has no vertical motion and room.
			// Otherwise it is placed above or below the enemy.
			if (enemyFighter.aggression > enemyFighter.aggressionLimit && enemyFighter.idleTicks > enemyFighter.reactionDelay && (playerFighter.state == 4 || playerFighter.state == 5 || playerFighter.state == 6) || enemyFighter.state == 6 && enemyTypes[GameEngine.level] == 3) {
				if ((enemyFighter.state == 4 || enemyFighter.state == 5 || enemyFighter.state == 6) && tryEnemyHit() && !playerFighter.moveLocked && playerFighter.state == 3 && playerFighter.frame > 0 && enemyFighter.state != 6) {
					if (playerFighter.lastDy == 0 && playerFighter.stepY == 0) {
						if (px <= ex && playerFighter.hitBox.x - playerFighter.hitBox.width > playerFighter.bounds.x) {
							playerFighter.moveTo(enemyFighter.hitBox.x - playerFighter.hitBox.width - 20, playerFighter.pos.y);
						} else if (px >= ex && playerFighter.hitBox.x + playerFighter.hitBox.width < playerFighter.bounds.x + playerFighter.bounds.width) {
							playerFighter.moveTo(enemyFighter.hitBox.x + enemyFighter.hitBox.width + 20, playerFighter.pos.y);
						}
					} else if (py <= ey && playerFighter.hitBox.y - playerFighter.hitBox.height > playerFighter.bounds.y) {
						playerFighter.clampY(enemyFighter.hitBox.y - playerFighter.hitBox.height - playerFighter.lastDy);
					} else if (py >= ey && playerFighter.hitBox.y + playerFighter.hitBox.height < playerFighter.bounds.y + playerFighter.bounds.height) {
						playerFighter.clampY(enemyFighter.hitBox.y + enemyFighter.hitBox.height - playerFighter.lastDy);
					}
				}
			} else {
				// In every other case the outcome depends on the player's state.
				switch (playerFighter.state) {
				case 0:
				case 1:
				case 2:
				case 3:
					switch (enemyFighter.state) {
					case 0:
					case 1:
					case 2:
					// Both fighters passive: contact is tested against the enemy's hit box grown
					// by 10 pixels on each side and 5 above and below.
					case 3: {
						Cursor near = new Cursor(enemyFighter.hitBox);
						near.width += 20;
						near.height += 10;
						near.x -= 10;
						near.y -= 5;
						if (gameContext.intersects(playerFighter.hitBox, near)) {
							// When the enemy is busy (not in state 0 or 1) or the player is in
							// state 3, only the player is moved out beside, above or below the
							// enemy.
							if (enemyFighter.state != 0 && enemyFighter.state != 1 || playerFighter.state == 3) {
								if (playerFighter.lastDy == 0 && playerFighter.stepY == 0) {
									if (px <= ex) {
										if (playerFighter.pos.x - playerFighter.hitBox.width > playerFighter.bounds.x) {
											playerFighter.moveTo(enemyFighter.pos.x - playerFighter.width - playerFighter.lastDx, playerFighter.pos.y);
										}
									} else if (px >= ex && playerFighter.hitBox.x + playerFighter.hitBox.width < playerFighter.bounds.x + playerFighter.bounds.width) {
										playerFighter.moveTo(enemyFighter.pos.x + enemyFighter.width - playerFighter.lastDx, playerFighter.pos.y);
									}
								} else if (py <= ey) {
									if (playerFighter.hitBox.y - playerFighter.hitBox.height > playerFighter.bounds.y && playerFighter.lastDy > 0) {
										playerFighter.clampY(enemyFighter.hitBox.y - playerFighter.hitBox.height - playerFighter.lastDy);
									}
								} else if (py >= ey && playerFighter.hitBox.y + playerFighter.hitBox.height < playerFighter.bounds.y + playerFighter.bounds.height && playerFighter.lastDy < 0) {
									playerFighter.clampY(enemyFighter.hitBox.y + enemyFighter.hitBox.height - playerFighter.lastDy);
								}
							} else if (playerFighter.keepMoving && playerFighter.moveLocked) {
								playerFighter.keepMoving = false;
								if (enemyFighter.stepY != 0) {
									if (ey <= py && enemyFighter.hitBox.y - enemyFighter.hitBox.height > enemyFighter.bounds.y) {
										enemyFighter.clampY(playerFighter.hitBox.y - enemyFighter.hitBox.height);
									} else if (ey >= py && enemyFighter.hitBox.y + enemyFighter.hitBox.height < enemyFighter.bounds.y + enemyFighter.bounds.height) {
										enemyFighter.clampY(playerFighter.hitBox.y + playerFighter.hitBox.height);
									}
								} else if (ex <= px && enemyFighter.hitBox.x - enemyFighter.hitBox.width > enemyFighter.bounds.x) {
									enemyFighter.moveTo(playerFighter.pos.x - enemyFighter.width, enemyFighter.pos.y);
								} else if (ex >= px && enemyFighter.hitBox.x + enemyFighter.hitBox.width < enemyFighter.bounds.x + enemyFighter.bounds.width) {
									enemyFighter.moveTo(playerFighter.hitBox.x + playerFighter.width, enemyFighter.pos.y);
								}
							} else {
								if (enemyFighter.idleTicks > enemyFighter.reactionDelay && enemyFighter.attackType >= 0) {
									enemyFighter.setState((byte)(enemyFighter.attackType + 4), enemyFighter.mirrored);
								} else {
									enemyFighter.setState((byte)4, enemyFighter.mirrored);
									enemyFighter.attackType = 0;
								}

								enemyFighter.counterReady = true;
								if (playerFighter.lastDy == 0 && playerFighter.stepY == 0) {
									if (px <= ex && playerFighter.hitBox.x - playerFighter.hitBox.width > playerFighter.bounds.x) {
										playerFighter.moveTo(enemyFighter.hitBox.x - playerFighter.hitBox.width, playerFighter.pos.y);
									} else if (px >= ex && playerFighter.hitBox.x + playerFighter.hitBox.width < playerFighter.bounds.x + playerFighter.bounds.width) {
										playerFighter.moveTo(enemyFighter.hitBox.x + enemyFighter.hitBox.width, playerFighter.pos.y);
									}
								} else if (py <= ey && playerFighter.hitBox.y - playerFighter.hitBox.height > playerFighter.bounds.y) {
									playerFighter.clampY(enemyFighter.hitBox.y - playerFighter.hitBox.height);
								} else if (py >= ey && playerFighter.hitBox.y + playerFighter.hitBox.height < playerFighter.bounds.y + playerFighter.bounds.height) {
									playerFighter.clampY(enemyFighter.hitBox.y + enemyFighter.hitBox.height);
								}
							}
						}
						break;
					}
					case 4:
					case 5:
					case 6:
						// A hit player is knocked 20 pixels away, or held at the edge of its
						// bounds when there is no room. Vertical knockback uses 10 pixels. A hit
						// from a counter sets keepMoving.
						if (tryEnemyHit() && playerFighter.state == 3 && (playerFighter.frame > 1 || enemyFighter.counterReady) && enemyFighter.state != 6) {
							if (enemyFighter.counterReady) {
								playerFighter.keepMoving = true;
							}

							enemyFighter.counterReady = false;
							if (playerFighter.lastDy == 0 && playerFighter.stepY == 0) {
								if (playerFighter.frame > 1) {
									if (px <= ex) {
										if (playerFighter.hitBox.x - playerFighter.hitBox.width > playerFighter.bounds.x) {
											playerFighter.moveTo(enemyFighter.hitBox.x - playerFighter.hitBox.width - 20, playerFighter.pos.y);
										} else {
											playerFighter.clampX(playerFighter.bounds.x);
										}
									} else if (px >= ex) {
										if (playerFighter.hitBox.x + playerFighter.hitBox.width < playerFighter.bounds.x + playerFighter.bounds.width) {
											playerFighter.moveTo(enemyFighter.hitBox.x + enemyFighter.hitBox.width + 20, playerFighter.pos.y);
										} else {
											playerFighter.clampX(playerFighter.bounds.x + playerFighter.bounds.width - playerFighter.hitBox.width);
										}
									}
								}
							} else if (py <= ey && playerFighter.hitBox.y - playerFighter.hitBox.height > playerFighter.bounds.y) {
								playerFighter.clampY(enemyFighter.hitBox.y - playerFighter.hitBox.height - 10);
							} else if (py >= ey && playerFighter.hitBox.y + playerFighter.hitBox.height < playerFighter.bounds.y + playerFighter.bounds.height) {
								playerFighter.clampY(enemyFighter.hitBox.y + enemyFighter.hitBox.height + 10);
							}
						}
						break;
					default:
						break;
					}
					break;
				case 4:
				case 5:
				case 6:
					// The player's attack hits from past its middle frame when it faces the
					// enemy's side. When the enemy is in state 6, the enemy's attack is tested
					// instead.
					if (enemyFighter.state != 6) {
						if (playerFighter.frame > playerFighter.anim.maps[playerFighter.state].frameCount >> 1 && (!playerFighter.mirrored && px <= ex || playerFighter.mirrored && px >= ex)) {
							tryPlayerHit();
						}
						break;
					}

					tryEnemyHit();
					break;
				default:
					break;
				}
			}
		}

	}

	// Checks whether the enemy's attack reaches the player's feet area.
	public boolean tryEnemyHit() {
		// The enemy's box is its full sprite in state 6, except for type 2. Otherwise it is the
		// bottom quarter, three quarters wide and on its facing side. For example, pos 100 x 160
		// at (0, 0), not facing left, gives a 75 x 40 box at (25, 120).
		Cursor enemyFeet = new Cursor(enemyFighter.pos);
		if (enemyFighter.state != 6 || enemyTypes[GameEngine.level] == 2) {
			enemyFeet.height /= 4;
			enemyFeet.y = enemyFighter.pos.y + enemyFighter.pos.height - enemyFeet.height;
			enemyFeet.width = enemyFeet.width / 4 * 3;
			if (!enemyFighter.facingLeft) {
				enemyFeet.x = enemyFighter.pos.x + enemyFighter.pos.width - enemyFeet.width;
			}
		}

		Cursor playerFeet = new Cursor(playerFighter.pos);
		playerFeet.height /= 4;
		playerFeet.y = playerFighter.pos.y + playerFighter.pos.height - playerFeet.height;
		// The player's box takes three quarters of width, not of pos.width.
		playerFeet.width = playerFighter.width / 4 * 3;
		if (!playerFighter.mirrored) {
			playerFeet.x = playerFighter.pos.x + playerFighter.pos.width - playerFeet.width;
		}

		boolean hit;
		// Returns true on any contact. Damage is applied once per attack (hitLanded) and never to
		// a player already in or queued for state 3.
		if (gameContext.intersects(enemyFeet, playerFeet)) {
			if (!enemyFighter.hitLanded && playerFighter.state != 3 && playerFighter.queuedState != 3 && 1 != 0) {
				playerFighter.applyAttackKind(enemyFighter.state);
				if (playerFighter.state != 2 && playerFighter.state != 3) {
					playerFighter.setState((byte)3, playerFighter.mirrored);
				}

				enemyFighter.hitLanded = true;
			}

			hit = true;
		} else {
			hit = false;
		}

		return hit;
	}

	// Checks whether the player's attack reaches the enemy.
	boolean tryPlayerHit() {
		// attackLanded blocks further hits until it is cleared.
		if (!playerFighter.attackLanded && enemyFighter.state != 3 && enemyFighter.queuedState != 3) {
			// Player's reach: the bottom quarter, three fifths wide, inset by a fifth of that
			// width from the facing edge. For example, width 100 at x 0 gives width 60, placed at
			// x 28 when not mirrored or at x 12 when mirrored.
			Cursor playerFeet = new Cursor(playerFighter.pos);
			playerFeet.height /= 4;
			playerFeet.y = playerFighter.pos.y + playerFighter.pos.height - playerFeet.height;
			playerFeet.width = playerFeet.width / 5 * 3;
			if (!playerFighter.mirrored) {
				playerFeet.x = playerFighter.pos.x + playerFighter.pos.width - playerFeet.width - playerFeet.width / 5;
			} else {
				playerFeet.x += playerFeet.width / 5;
			}

			Cursor enemyFeet = new Cursor(enemyFighter.pos);
			enemyFeet.height /= 4;
			enemyFeet.y = enemyFighter.pos.y + enemyFighter.pos.height - enemyFeet.height;
			enemyFeet.width = enemyFeet.width / 4 * 3;
			if (!enemyFighter.facingLeft) {
				enemyFeet.x = enemyFighter.pos.x + enemyFighter.pos.width - enemyFeet.width;
			}

			// Contact returns true even when an enemy in state 2 or 3 takes no damage. A damaging
			// hit also ends the helper.
			if (gameContext.intersects(playerFeet, enemyFeet)) {
				if (1 != 0 && enemyFighter.state != 2 && enemyFighter.state != 3) {
					enemyFighter.setState((byte)3, enemyFighter.mirrored);
					playerFighter.helpers[0].active = false;
					playerFighter.attackLanded = true;
					enemyFighter.applyAttackKind(playerFighter.attackKind);
				}

				return true;
			}
		}

		return false;
	}

	// Scrolls the field horizontally (pass 0) and vertically (pass 1) to keep both fighters in view.
	void updateCamera() {
		int topMargin = 0;
		int scrolled = 0;

		// Each pass moves the scroll by at most the pass speed to keep the player's outer side
		// inside a window, and clamps the scroll to the field area.
		for(int pass = 0; pass < 2; ++pass) {
			int speed;
			int target;
			int upperLimit;
			int minScroll;
			int maxScroll;
			int size;
			int scroll;
			if (pass == 1) {
				topMargin = 78;
				speed = CombatTable.verticalSpeed;
				scroll = field.scrollY;
				short screenHeight = GameEngine.screenHeight;
				size = enemyFighter.height;
				// The vertical target is offset by 78 pixels, the same amount as topMargin.
				target = (playerFighter.hitBox.y > enemyFighter.hitBox.y ? playerFighter.hitBox.y + playerFighter.hitBox.height - scroll + size : playerFighter.hitBox.y - scroll - size) - 78;
				maxScroll = field.area.y + (field.area.height - screenHeight);
				minScroll = field.area.y;
				upperLimit = screenHeight;
			} else {
				speed = CombatTable.walkSpeed;
				scroll = field.scrollX;
				short screenWidth = GameEngine.screenWidth;
				size = playerFighter.hitBox.width;
				// target is the player's screen position extended by size on the side away from
				// the enemy.
				target = playerFighter.hitBox.x > enemyFighter.hitBox.x ? playerFighter.hitBox.x + playerFighter.hitBox.width - scroll + size : playerFighter.hitBox.x - scroll - size;
				maxScroll = field.area.x + (field.area.width - screenWidth);
				minScroll = field.area.x;
				upperLimit = screenWidth;
			}

			int lowerLimit;
			// With the player right of or below the enemy, the window runs from upperLimit - size
			// - upperLimit / 2 + topMargin to upperLimit; otherwise from 0 to upperLimit / 2 +
			// size. For example, on a 240-wide screen with size 30 and the player left of the
			// enemy, the window is 0 to 150. A player at screen x 200 gives target 170, so the
			// view scrolls right.
			if (playerFighter.hitBox.x > enemyFighter.hitBox.x && pass == 0 || playerFighter.hitBox.y > enemyFighter.hitBox.y && pass == 1) {
				lowerLimit = upperLimit - size - (upperLimit >> 1) + topMargin;
			} else {
				upperLimit = (upperLimit >> 1) + size;
				lowerLimit = 0;
			}

			// Shake: late in the player's state 5, or when a non-type-2 enemy is past the first
			// quarter of state 6, the vertical target alternates beyond each window edge, so the
			// view jogs up and down.
			if (pass == 1 && (playerFighter.state == 5 && playerFighter.frame >= playerFighter.anim.maps[playerFighter.state].frameCount >> 1 || enemyFighter.state == 6 && enemyTypes[GameEngine.level] != 2 && enemyFighter.frame >= enemyFighter.anim.maps[enemyFighter.state].frameCount >> 2)) {
				if (shakeToggle % 2 == 0) {
					target = lowerLimit - CombatTable.walkSpeed;
				} else {
					target = CombatTable.walkSpeed + upperLimit;
				}

				++shakeToggle;
				// Subtracting 2 keeps shakeToggle's parity, so the alternation carries on after it
				// wraps.
				if (shakeToggle > CombatTable.walkSpeed) {
					shakeToggle -= 2;
				}
			}

			// Past an edge, the speed is set to the pass speed. Inside the window, scrollSpeed
			// drops by one per tick, and negative values reset to 0.
			if (target > upperLimit) {
				field.scrollSpeed = speed;
				scrolled = 1;
				scroll = field.scrollSpeed + scroll;
				if (scroll > maxScroll) {
					field.scrollSpeed = 0;
					scroll = maxScroll;
				}
			} else if (target < lowerLimit) {
				field.scrollSpeed = speed;
				scrolled = 1;
				scroll -= field.scrollSpeed;
				if (scroll < minScroll) {
					field.scrollSpeed = 0;
					scroll = minScroll;
				}
			} else if (field.scrollSpeed > 0) {
				--field.scrollSpeed;
			} else if (field.scrollSpeed < 0) {
				field.scrollSpeed = 0;
			}

			if (scrolled != 0) {
				if (pass == 1) {
					field.scrollTo(field.scrollX, scroll);
				} else {
					field.scrollTo(scroll, field.scrollY);
				}
			}
		}

	}

	/**
	 * Opens a menu page, where -1 means the main page with a fresh selection, and fills the page's
	 * entries and links through ScrollMenu.
	 */
	public void openMenu(int menuId, boolean resetSelection) {
		GameScreen.textFont.setSource(GameScreen.largeSprites);
		if (menuId == -1) {
			previousMenu = 0;
			currentMenu = 0;
			menuId = 0;
			resetSelection = true;
		}

		previousMenu = currentMenu;
		currentMenu = menuId;
		menu.setVisibleSlots(10);
		menu.setMode(0);
		if (resetSelection) {
			menu.entries[menuId].reset();
		}

		menu.layoutCursor(5);
		switch (menuId) {
		case 0: {
			// Main page entries are 21 (start), GameEngine.soundLabel (the sound toggle), 16
			// (help) and 22. Links are -1 for the first entry, 0 (the array default) for the sound
			// item, and 2 and 3 for the last two.
			int[] entries = {21, GameEngine.soundLabel, 16, 22};
			int[] links = new int[4];
			links[0] = -1;
			links[2] = 2;
			links[3] = 3;
			int count = entries.length;
			menu.setEntryData(menuId, entries, links, -1, -1, count, -1, -1, -1, -1);
			menu.setEntryChoices(menuId, entries, count);
			break;
		}
		case 2: {
			// Help page: text 56 fills the HUD text box with as many lines as fit.
			int lines = (GameEngine.screenHeight - GameEngine.lineHeight - 80) / GameEngine.lineHeight;
			String text = GameScreen.textResources.getString(56);
			engine.hud.setText(text, lines, false);
			menu.setEntryData(menuId, null, null, 16, -1, 0, -1, 0, -1, 1);
			break;
		}
		case 3: {
			// Page 3 wraps text 50 with four pads of margin and stores the box height and position
			// for drawing.
			GameScreen.soundManager.wrap(GameScreen.textFont, GameScreen.textResources.getString(50), GameEngine.screenWidth - (ScrollMenu.textPad << 2));
			GameScreen.textFont.setSource(GameScreen.largeSprites);
			ScrollMenu.textHeight = (GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() << 1) + (ScrollMenu.textPad << 1);
			ScrollMenu.textY = GameEngine.screenHeight - ScrollMenu.textHeight >> 1;
			menu.setEntryData(menuId, null, null, -1, -1, 0, -1, 0, 2, 3);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Keys are ignored while loading; the menu (state 2) and every other state use different
	 * handlers.
	 */
	@Override
	public void keyPressed(int key) {
		if (!GameEngine.loading) {
			switch (GameEngine.state) {
			case 2:
				handleMenuKey(key);
				break;
			default:
				handleGameKey(key);
				break;
			}

		}
	}

	/**
	 * Loading bar: progress is loadTicks * 5, so 20 ticks fill it. The bar width is the screen
	 * width rounded down to hundreds plus 4, so a 240-pixel screen gives 204, and the fill grows 2
	 * pixels per percent up to 200.
	 */
	public void drawProgress(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		this.progress = GameEngine.loadTicks * 100 / 20;
		if (this.progress >= 100) {
			this.progress = 100;
		}

		g.setColor(16777215);
		int barWidth = GameEngine.screenWidth / 100 * 100 + 4;
		// The bar is 15 pixels tall and sits 40 pixels above the bottom.
		int barY = GameEngine.screenHeight - 15 * 2 - 10;
		int barX = GameEngine.screenWidth - barWidth >> 1;
		g.setColor(4276545);
		GameScreen.fillRoundRect(g, barX, barY, barWidth, 15, 15, 15);
		g.setColor(16777215);
		GameScreen.fillRoundRect(g, barX + 1, barY + 1, barWidth - 2, 15 - 2, 15 - 2, 15 - 2);
		g.setColor(0);
		GameScreen.fillRoundRect(g, barX + 2, barY + 2, barWidth / 100 * this.progress, 15 - 4, 15 - 4, 15 - 4);
		if (GameEngine.state == 23) {
			drawLoadScreen(g);
		}

		// Reaching 100 % ends loading. loadFinished is set only when loading for a fight
		// (state 23).
		if (this.progress < 100) {
			++GameEngine.loadTicks;
		} else {
			GameEngine.loading = false;
			GameEngine.loadTicks = 0;
			if (GameEngine.state == 23) {
				loadFinished = true;
			} else {
				loadFinished = false;
			}
		}

	}

	/**
	 * At 100% the screen is cleared first. The wrapped text 61 is centred by its unwrapped width.
	 */
	public void drawLoadScreen(Graphics g) {
		if (progress >= 100) {
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		}

		GameScreen.textFont.setSource(GameScreen.largeSprites);
		GameScreen.soundManager.wrap(GameScreen.textFont, GameScreen.textResources.getString(61), GameEngine.screenWidth);
		ScrollMenu.textHeight = GameScreen.soundManager.getHeight();
		ScrollMenu.textY = GameEngine.screenHeight - GameEngine.smallLineHeight - ScrollMenu.textHeight >> 1;
		GameScreen.soundManager.draw(g, GameEngine.screenWidth - GameScreen.textFont.stringWidth(GameScreen.textResources.getString(61)) >> 1, ScrollMenu.textY, 20);
		if (loadFinished) {
			gameContext.drawLabels(62, 85, g, false);
		}

	}

	void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		GameScreen.textFont.drawString(g, engine.getString(6), GameEngine.screenWidth >> 1, (GameEngine.screenHeight >> 1) - 10 * 1, 17);
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		gameContext.drawLabels(2, 3, g, false);
	}

	/**
	 * Back follows the page's secondary link when it has one and otherwise does nothing.
	 */
	void goBack() {
		if (menu.hasSecondary(currentMenu)) {
			openMenu(menu.getSecondary(currentMenu), false);
		}

	}

	/**
	 * Help page: title text 16 in the small font, with the HUD text box below it.
	 */
	public void drawHelp(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		String title = GameScreen.textResources.getString(16);
		GameScreen.textFont.setSource(GameScreen.smallSprites);
		GameScreen.textFont.drawString(g, title, GameEngine.screenWidth >> 1, 8, 17);
		engine.hud.draw(g, GameEngine.smallLineHeight + 20 + 8, true);
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		gameContext.drawLabels(62, -1, g, false);
	}

	/**
	 * Draws according to the state. Fight states draw the world, and the result states add the
	 * reward table and their own labels.
	 */
	void paintState(Graphics g) {
		switch (GameEngine.state) {
		case 1:
			drawWorld(g);
			break;
		case 2:
			// Menu pages 1 and 3 are drawn over the fight.
			if (currentMenu == 1 || currentMenu == 3) {
				drawWorld(g);
			}

			menu.drawOptionsMenu(g, currentMenu);
			break;
		case 3:
			drawHelp(g);
			break;
		case 4:
			drawWorld(g);
			break;
		case 6:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			// Name entry updates the score store before drawing it, so its logic runs at paint
			// rate.
			GameEngine.scores.update();
			GameEngine.scores.render(g);
			break;
		case 8:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			GameEngine.scores.paint(g, GameEngine.state);
			break;
		case 12:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			drawTitle(g);
			break;
		case 13:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			overlay.drawConnecting(g);
			break;
		// Single-round results and the match win show the reward table over the fight; lost
		// matches (18, 19) use other labels.
		case 14:
		case 15:
		case 17:
		case 20:
			drawWorld(g);
			drawStats(g);
			gameContext.drawLabels(43, -1, g, false);
			break;
		case 16:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			g.drawImage(loadingImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
			gameContext.drawLabels(43, -1, g, false);
			break;
		case 18:
		case 19:
			drawWorld(g);
			drawStats(g);
			gameContext.drawLabels(39, 53, g, false);
			break;
		case 23:
			drawLoadScreen(g);
			break;
		case 25:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			paintMessage(g, GameScreen.textResources.getString(12));
			break;
		// A one-line message centred in a frame two lines tall.
		case 26: {
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			GameScreen.textFont.setSource(GameScreen.largeSprites);
			GameScreen.soundManager.wrap(GameScreen.textFont, GameScreen.textResources.getString(82), GameEngine.screenWidth);
			int boxHeight = GameScreen.textFont.stringHeight("A") << 1;
			int boxY = (GameEngine.screenHeight >> 1) - (boxHeight >> 1);
			gameContext.drawFrame(g, 0, boxY, GameEngine.screenWidth, boxHeight, 6697728);
			GameScreen.soundManager.draw(g, GameEngine.screenWidth - GameScreen.soundManager.getMaxLineWidth() >> 1, boxY + (GameScreen.textFont.charHeight('R') >> 1), 17);
			gameContext.drawLabels(84, -1, g, false);
			break;
		}
		// Retry message after a loss with nothing to submit, drawn over the fight.
		case 27:
			drawWorld(g);
			paintMessage(g, GameScreen.textResources.getString(87));
			break;
		default:
			break;
		}

	}

	/**
	 * Reward table: a heading, four reward rows right-aligned at the inner width, a separator, the
	 * round total, another separator and the overall score. The frame is 11 line heights tall (5 *
	 * h * 2 + h), e.g. 132 for h = 12, and is shifted 20 pixels down like paintMessage.
	 */
	public void drawStats(Graphics g) {
		g.translate(0, 20);
		GameScreen.textFont.setSource(GameScreen.largeSprites);
		int boxHeight = (5 * GameScreen.textFont.stringHeight("A") << 1) + GameScreen.textFont.stringHeight("A");
		int boxY = GameEngine.screenHeight - boxHeight >> 1;
		// Rows are a line and a quarter apart.
		int lineStep = GameScreen.textFont.stringHeight("A") + (GameScreen.textFont.stringHeight("A") >> 2);
		int boxWidth = GameEngine.screenWidth - 30;
		int boxX = GameEngine.screenWidth - boxWidth >> 1;
		gameContext.drawFrame(g, boxX, boxY, boxWidth, boxHeight, 6697728);
		int left = boxX + 5;
		int y = boxY + 5;
		int innerWidth = boxWidth - (5 << 1);
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(55), GameEngine.screenWidth - GameScreen.textFont.stringWidth(GameScreen.textResources.getString(55)) >> 1, y, 20);
		y += lineStep;
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(78), left, y, 20);
		GameScreen.textFont.drawString(g, Integer.toString(clearBonus), left + innerWidth, y, 24);
		y += lineStep;
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(75), left, y, 20);
		GameScreen.textFont.drawString(g, Integer.toString(timeBonus), left + innerWidth, y, 24);
		y += lineStep;
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(76), left, y, 20);
		GameScreen.textFont.drawString(g, Integer.toString(bonusHp), left + innerWidth, y, 24);
		y += lineStep;
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(79), left, y, 20);
		GameScreen.textFont.drawString(g, Integer.toString(bonusCoins), left + innerWidth, y, 24);
		y += GameScreen.textFont.stringHeight("A") + GameScreen.textFont.stringHeight("A");
		g.setColor(-1);
		g.drawLine(left - 5 + 4, y - (GameScreen.textFont.stringHeight("A") >> 1), GameEngine.screenWidth - (30 >> 1) - 4, y - (GameScreen.textFont.stringHeight("A") >> 1));
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(80), left, y, 20);
		GameScreen.textFont.drawString(g, Integer.toString(clearBonus + bonusHp + bonusCoins + timeBonus), left + innerWidth, y, 24);
		y += GameScreen.textFont.stringHeight("A") + GameScreen.textFont.stringHeight("A");
		g.setColor(-1);
		g.drawLine(left - 5 + 4, y - (GameScreen.textFont.stringHeight("A") >> 1), GameEngine.screenWidth - (30 >> 1) - 4, y - (GameScreen.textFont.stringHeight("A") >> 1));
		GameScreen.textFont.drawString(g, GameScreen.textResources.getString(83), left, y, 20);
		// After a won match, levelScore is already inside bankedScore, so it is not added a second
		// time.
		String total = roundOver && playerWon ? Long.toString(GameEngine.bankedScore) : Long.toString(GameEngine.levelScore + GameEngine.bankedScore);
		GameScreen.textFont.drawString(g, total, left + innerWidth, y, 24);
		g.translate(0, -20);
	}

	/**
	 * Draws the banner during the visible part of each 15-tick cycle (animTicks % 15 from 5 to
	 * 14), 78 pixels from the top. Text 64 gets the one-based level and round, so level 1 in its
	 * third round shows " 2.3" after the text.
	 */
	public void drawHint(Graphics g) {
		if (animTicks % 15 >= 5) {
			String text;
			if (animCode == 64) {
				text = new StringBuilder(String.valueOf(GameScreen.textResources.getString(animCode))).append(" ").append(GameEngine.level + 1).append(".")
						.append(GameEngine.roundIndex + 1).toString();
			} else {
				text = GameScreen.textResources.getString(animCode);
			}

			GameScreen.textFont.setSource(GameScreen.largeSprites);
			GameScreen.textFont.drawString(g, text, GameEngine.screenWidth - GameScreen.textFont.stringWidth(text) >> 1, 78, 20);
		}

	}

	/**
	 * Combo meter over the player, shown while the player is armed and has fewer than 8 steps. It
	 * draws one 3-pixel cell per missing step, cut from the same icon image by clipping, so
	 * comboCount 5 draws 3 cells at x + 1, x + 4 and x + 7.
	 */
	public void drawComboBar(Graphics g) {
		if (playerFighter.comboCount < 8 && playerFighter.attackKind != -1) {
			int x = playerFighter.hitBox.x - field.scrollX + (playerFighter.hitBox.width - field.comboIcon.getWidth() >> 1);
			int y = playerFighter.hitBox.y - playerFighter.height - field.scrollY + playerFighter.hitBox.height;
			g.setClip(x, y - field.comboIcon.getHeight(), field.comboIcon.getWidth() - 2, field.comboIcon.getHeight());
			g.drawImage(field.comboIcon, x, y, 36);
			int barX = x + 1;

			for(int i = 0; i < 8 - playerFighter.comboCount; ++i) {
				g.setClip(barX, y - (1 + 3), 2, 3);
				g.drawImage(field.comboIcon, barX - (field.comboIcon.getWidth() - 2), y + 1, 36);
				barX += 3;
			}
		}

		// The clip is reset on every call, so later drawing is not cut.
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	}

	/**
	 * Key releases matter only in the fight (state 4).
	 */
	@Override
	public void keyReleased(int key) {
		switch (GameEngine.state) {
		case 4:
			playerFighter.onActionEnd(key);
			break;
		default:
			break;
		}
	}

	/**
	 * HUD: a 157 x 78 left half from hudImage and its mirrored copy as the right half, centred as
	 * a 314-pixel band. Win pips, health bars, portraits and the clock follow, each cut from
	 * hudImage by clipping.
	 */
	void drawHud(Graphics g) {
		int left = GameEngine.screenWidth - (157 << 1) >> 1;
		g.setClip(left, 0, 157, 78);
		g.drawImage(field.hudImage, left, 0, 20);
		g.setClip(left + 157, 0, 157, 78);
		// Transform 2 is Sprite.TRANS_MIRROR in MIDP, which flips the region horizontally.
		g.drawRegion(field.hudImage, 0, 0, 157, field.hudImage.getHeight(), 2, left + 157, 0, 20);

		// One 12 x 12 pip per round won, 18 pixels apart.
		for(int i = 0; i < GameEngine.playerWins; ++i) {
			g.setClip(left + 25 + 12 * i + 6 * i, 29, 12 - 0, 12 - 0);
			g.drawImage(field.hudImage, left + 25 + 12 * i - 125 + 6 * i, -78 + 29, 20);
		}

		for(int i = 0; i < GameEngine.enemyWins; ++i) {
			g.setClip(GameEngine.screenWidth - (left + 25 + 12 * 3 - -12) + 12 * i + 6 * i, 29, 12 - 0, 12 - 0);
			g.drawImage(field.hudImage, GameEngine.screenWidth - (left + 25 + 12 * 3 + 125) - 12 + 12 * i + 6 * i, -78 + 29, 20);
		}

		// Health bars are 125 pixels at full health, with the player's maximum taken as 1000, so
		// 400 gives 50 pixels. Any living fighter keeps at least 2 pixels, and the player's bar is
		// clipped from its right end inward.
		int playerBar = playerFighter.hp * 125 / 1000;
		if (playerBar <= 2 && playerFighter.hp > 0) {
			playerBar = 2;
		}

		g.setClip(left + 8 + (125 - playerBar), 50, playerBar, 8);
		g.drawImage(field.hudImage, left + 8, -78 + 50, 20);
		// The enemy bar scales by its type's maximum health and never goes negative.
		int enemyBar = enemyFighter.hp * 125 / CombatTable.maxHealth[enemyTypes[GameEngine.level]];
		if (enemyBar <= 2 && enemyFighter.hp > 0) {
			enemyBar = 2;
		} else if (enemyBar < 0) {
			enemyBar = 0;
		}

		g.setClip((GameEngine.screenWidth >> 1) + 24, 50, enemyBar, 8);
		g.drawRegion(field.hudImage, 0, 0, field.hudImage.getWidth(), field.hudImage.getHeight(), 2, (GameEngine.screenWidth >> 1) - 12, -78 + 50, 20);
		g.setClip((GameEngine.screenWidth - 48 >> 1) - 32, 12, 32, 33);
		g.drawImage(field.hudImage, (GameEngine.screenWidth - 48 >> 1) - 32, -90 + 12, 20);
		g.setClip((GameEngine.screenWidth >> 1) + 24, 12, 32, 33);
		g.drawImage(field.hudImage, (GameEngine.screenWidth + 48 >> 1) - (enemyFighter.portrait + 1) * 32, -90 + 12, 20);
		// Seconds are timer / 17, drawn with the digit glyphs and centred in the HUD's 78-pixel
		// height.
		String seconds = Long.toString(timer / 17L);
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		GameScreen.textFont.setSource(field.digitGlyphs);
		GameScreen.textFont.drawString(g, seconds, GameEngine.screenWidth - GameScreen.textFont.stringWidth(seconds) >> 1, 78 - GameScreen.textFont.stringHeight(seconds) >> 1, 20);
	}

	/**
	 * Draws the field, then the objects, fighters and missile in rows by hit-box y, then the
	 * banner, HUD, combo meter and controls.
	 */
	void drawWorld(Graphics g) {
		field.paint(g, false);
		int enemyHeight = enemyFighter.pos.height;
		// Rows are a quarter of the first object's hit-box height, so field.objects[0] must exist
		// and be at least 4 pixels tall for rowY to advance.
		int rowHeight = field.objects[0].hitBox.height >> 2;
		int rowY = -rowHeight + field.scrollY;

		for(int i = 0; i < field.objectCount; ++i) {
			if (field.objects[i].active) {
				// Objects in states 2 to 5 also get frame 0 of map 12, aligned to their bottom
				// centre, before the rows are drawn.
				if (field.objects[i].state == 2 || field.objects[i].state == 3 || field.objects[i].state == 4 || field.objects[i].state == 5) {
					TileMap anim = field.objects[i].anim;
					Viewport renderer = GameEngine.viewport;
					boolean mirrored = field.objects[i].mirrored;
					int screenX = field.objects[i].pos.x - field.scrollX;
					int frameX = (field.objects[i].pos.width - field.objects[i].anim.maps[12].width >> 1) + screenX;
					int screenY = field.objects[i].pos.y - field.scrollY;
					anim.drawMap(g, renderer, mirrored, 12, 0, frameX, field.objects[i].pos.height - field.objects[i].anim.maps[12].height + screenY, field.objects[i].drawFlags);
				}

				// State-12 objects are drawn here, behind everything, and the row pass skips them.
				if (field.objects[i].state == 12) {
					field.objects[i].draw(g, field.scrollX, field.scrollY);
				}
			}
		}

		// Rows are drawn top to bottom so that lower sprites overlap higher ones.
		int missileDrawn = 0;
		for(; rowY <= GameEngine.screenHeight + enemyHeight + field.scrollY; rowY += rowHeight) {
			if (enemyFighter.hitBox.y >= rowY && enemyFighter.hitBox.y < rowY + rowHeight) {
				enemyFighter.draw(g, field.scrollX, field.scrollY);
				// The missile is drawn once. For types other than 3 it follows the enemy when the
				// player is not lower on screen, and precedes the player when the player is lower.
				// Type 3 draws it in its own row.
				if (enemyFighter.missiles[0].active && enemyTypes[GameEngine.level] != 3 && playerFighter.hitBox.y <= enemyFighter.hitBox.y && missileDrawn == 0) {
					enemyFighter.missiles[0].draw(g, field.scrollX, field.scrollY);
					missileDrawn = 1;
				}
			}

			if (enemyFighter.missiles[0].active && enemyTypes[GameEngine.level] == 3 && enemyFighter.missiles[0].pos.y >= rowY && enemyFighter.missiles[0].pos.y < rowY + rowHeight) {
				enemyFighter.missiles[0].draw(g, field.scrollX, field.scrollY);
				missileDrawn = 1;
			}

			if (playerFighter.hitBox.y >= rowY && playerFighter.hitBox.y < rowY + rowHeight) {
				if (enemyFighter.missiles[0].active && enemyTypes[GameEngine.level] != 3 && playerFighter.hitBox.y >= enemyFighter.hitBox.y && missileDrawn == 0) {
					enemyFighter.missiles[0].draw(g, field.scrollX, field.scrollY);
					missileDrawn = 1;
				}

				playerFighter.draw(g, field.scrollX, field.scrollY);
				if (playerFighter.helpers[0].active) {
					playerFighter.helpers[0].draw(g, field.scrollX, field.scrollY);
				}
			}

			for(int i = 0; i < field.objectCount; ++i) {
				if (field.objects[i].state != 12 && field.objects[i].active && field.objects[i].hitBox.y >= rowY && field.objects[i].hitBox.y < rowY + rowHeight) {
					field.objects[i].draw(g, field.scrollX, field.scrollY);
				}
			}
		}

		if (redraw) {
			drawHint(g);
		}

		drawHud(g);
		// No combo meter during the ending animations 7 and 8.
		if (playerFighter.state != 7 && playerFighter.state != 8) {
			drawComboBar(g);
		}

		// On-screen controls are hidden on the result screens.
		if (GameEngine.state != 15 && GameEngine.state != 14 && GameEngine.state != 20 && GameEngine.state != 17 && GameEngine.state != 19 && GameEngine.state != 18) {
			paintControls(g);
		}

	}

	/**
	 * Loads by screen. For the fight, the step is the current loadTicks, so tiles arrive at tick
	 * 1, fighters at tick 3 and control sprites at tick 5, and other ticks load nothing.
	 */
	public void loadResources(int step, int screen) {
		switch (screen) {
		case 2:
			menu.loadAssets();
			break;
		case 4:
			switch (step) {
			case 1:
				field.loadTiles();
				return;
			case 3:
				// Objects are created only when missing, so the player survives
				// releaseResources(15) between levels while the enemy, freed there, is rebuilt.
				// setSpriteSet runs every time, so the animation follows the new level's enemy
				// type.
				if (playerFighter == null) {
					playerFighter = new Fighter();
					playerFighter.setAnimationFrames(9216, new int[]{9218, 9217}, false);
				}

				if (playerFighter.helpers == null) {
					playerFighter.helpers = new Actor[1];
					playerFighter.helpers[0] = new Actor();
					// The helper and the missiles share their owner's animation.
					playerFighter.helpers[0].anim = playerFighter.anim;
				}

				if (enemyFighter == null) {
					enemyFighter = new EnemyFighter();
				}

				setSpriteSet();
				if (enemyFighter.missiles == null) {
					enemyFighter.missiles = new Actor[1];

					for(int i = 0; i < enemyFighter.missiles.length; ++i) {
						enemyFighter.missiles[i] = new Actor();
						enemyFighter.missiles[i].anim = enemyFighter.anim;
					}
				}
				return;
			case 5:
				// The control sprite set depends on the screen width and loads once;
				// releaseResources(4) clears it so it loads again.
				if (sprites == null) {
					if (GameEngine.screenWidth < 800) {
						sprites = Loader.loadSprites(18432);
					} else {
						sprites = Loader.loadSprites(18433);
					}

					scaledSprites = new Sprite[sprites.length];

					for(int i = 0; i < sprites.length; ++i) {
						// Control sprites are drawn at alpha 150. sprites keeps the originals,
						// which are used for the cursor.
						scaledSprites[i] = sprites[i].copyWithAlpha(150);
					}
				}
				return;
			default:
				return;
			}
		// The ending image is chosen by screen width and loaded once.
		case 16:
			if (loadingImage == null) {
				if (GameEngine.screenWidth < 800) {
					loadingImage = Loader.getImage(32768);
					break;
				}

				loadingImage = Loader.getImage(33792);
			}
			break;
		default:
			break;
		}

	}
}
