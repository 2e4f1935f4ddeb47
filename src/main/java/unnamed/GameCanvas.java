/*
 * Builds and runs the main menu and its sub-screens. loadImages(false) creates the ScrollMenu and
 * ConnectionScreen, loads sprites and calls setState, which fills the ScrollMenu entry for the
 * current state. keyPressed and keyReleased scroll text pages, move the cursor and route to
 * handleAction, onBack or applyOption, and those change state through setState again. paint draws
 * currentState's entry, or for states 6 and 7 the connection view or scores. unloadImages(false)
 * drops the menu and view, so setState, paint and the key handlers need a loadImages(false) first;
 * busy links the state-10 worker thread to the music start in loadImages(true).
 */
package unnamed;

import main.GameMIDlet;

/**
 * Menu canvas driven by a small state machine. currentState is static, so it outlasts a suspend
 * and loadImages() rebuilds that state's screen.
 */
public class GameCanvas extends BaseCanvas {
   /**
    * Set by setState to the state it replaces.
    */
   int previousState;
   ScrollMenu screens;
   public boolean busy;
   ConnectionScreen view;
   /**
    * Engine handed to the ScrollMenu and ConnectionScreen that loadImages creates, and used for
    * shuffleEnemies.
    */
   GameEngine game = getEngine();
   GameScreen resources;
   public static int currentState;

   public GameCanvas() {
      super();
      // Turns on a frame delay of 70. It also resets GameEngine.menuIndex, the cursor slot that
      // loadImages restores, to 0.
      GameSettings.frameDelay = 70L;
      GameSettings.frameDelayEnabled = true;
      this.resources = GameScreen.instance;
      GameEngine.menuIndex = 0;
   }

   /**
    * Switches to state and rebuilds that state's ScrollMenu entry. reset clears the entry first;
    * handleAction passes true only when the target differs from the current state.
    */
   void setState(int state, boolean reset) {
      int length;
      // -1 restarts at the top menu with a forced reset. currentState is already 0 here, so the
      // next line records 0 as previousState too.
      if(state == -1) {
         this.previousState = 0;
         currentState = 0;
         state = 0;
         reset = true;
      }

      this.previousState = currentState;
      currentState = state;
      // Common setup for every state. States 1 and unknown ones add nothing further.
      this.screens.setVisibleSlots(10);
      this.screens.setMode(0);
      if(reset) {
         this.screens.entries[state].reset();
      }

      ConnectionScreen.requestType = state;
      switch(state) {
      case 0:
         // Four layouts. Item 23 appears only while GameEngine.hasSavedGame, and item 19 (to state 10)
         // only with extraMenuItem. Item 18 therefore sits at index 1, 2 or 3.
         if(GameEngine.hasSavedGame) {
            if(GameMIDlet.extraMenuItem) {
               // items and targets are parallel arrays. Slot i shows items[i] and leads to state
               // targets[i]. With -1 the move is left to handleAction's action ids (23 calls
               // loadScores, 13 starts play). GameEngine.soundLabel is 10 or 11, so that slot acts
               // as the sound toggle.
               int[] items = new int[]{23, 13, 19, 18, GameEngine.soundLabel, 16, 17, 20};
               int[] targets = new int[]{-1, -1, 10, 8, 0, 2, 3, 4};
               // The item-18 slot leads to state 8, the screen that chooses between ids 51 and 54,
               // only when choiceFlag is "true" and choiceValue is non-empty; otherwise it goes
               // straight to state 6. The other three layouts repeat this test for their item-18
               // slot.
               if(GameMIDlet.choiceFlag.equals("true") && GameMIDlet.choiceValue != null && !GameMIDlet.choiceValue.equals("")) {
                  targets[3] = 8;
               } else {
                  targets[3] = 6;
               }

               length = items.length;
               this.screens.layoutCursor(length);
               this.screens.setEntryData(state, items, targets, -1, -1, length, -1, -1, -1, -1);
               this.screens.setEntryChoices(state, items, length);
               // While busy (set when the state-10 worker starts), the music is left to loadImages(),
               // which plays it and clears busy.
               if(!this.busy) {
                  this.resources.playSound((byte)0);
               }
            } else {
               int[] items = new int[]{23, 13, 18, GameEngine.soundLabel, 16, 17, 20};
               int[] targets = new int[]{-1, -1, 8, 0, 2, 3, 4};
               if(GameMIDlet.choiceFlag.equals("true") && GameMIDlet.choiceValue != null && !GameMIDlet.choiceValue.equals("")) {
                  targets[2] = 8;
               } else {
                  targets[2] = 6;
               }

               length = items.length;
               this.screens.layoutCursor(length);
               this.screens.setEntryData(state, items, targets, -1, -1, length, -1, -1, -1, -1);
               this.screens.setEntryChoices(state, items, length);
               // Unlike the two extraMenuItem layouts, this one and the last start the music
               // without checking busy.
               this.resources.playSound((byte)0);
            }
         } else if(GameMIDlet.extraMenuItem) {
            int[] items = new int[]{13, 19, 18, GameEngine.soundLabel, 16, 17, 20};
            int[] targets = new int[]{-1, 10, 8, 0, 2, 3, 4};
            if(GameMIDlet.choiceFlag.equals("true") && GameMIDlet.choiceValue != null && !GameMIDlet.choiceValue.equals("")) {
               targets[2] = 8;
            } else {
               targets[2] = 6;
            }

            length = items.length;
            this.screens.layoutCursor(length);
            this.screens.setEntryData(state, items, targets, -1, -1, length, -1, -1, -1, -1);
            this.screens.setEntryChoices(state, items, length);
            if(!this.busy) {
               this.resources.playSound((byte)0);
            }
         } else {
            int[] items = new int[]{13, 18, GameEngine.soundLabel, 16, 17, 20};
            int[] targets = new int[]{-1, 8, 0, 2, 3, 4};
            if(GameMIDlet.choiceFlag.equals("true") && GameMIDlet.choiceValue != null && !GameMIDlet.choiceValue.equals("")) {
               targets[1] = 8;
            } else {
               targets[1] = 6;
            }

            length = items.length;
            this.screens.layoutCursor(length);
            this.screens.setEntryData(state, items, targets, -1, -1, length, -1, -1, -1, -1);
            this.screens.setEntryChoices(state, items, length);
            this.resources.playSound((byte)0);
         }
         break;
      case 1:
      default:
         break;
      case 2:
         // Every state except 0 stops the music on entry.
         this.resources.stopSound();
         // Visible text lines are the screen height less one GameEngine.lineHeight and 80, divided
         // by lineHeight, which must be nonzero. For example, 320 and 20 give (320-20-80)/20 = 11.
         int pageArea = GameEngine.screenHeight - GameEngine.lineHeight - 80;
         length = pageArea / GameEngine.lineHeight;
         String pageText = GameScreen.textResources.getString(56);
         this.resources.hud.setText(pageText, length, false);
         // The fourth argument, 16, is the same id as the state-0 item that leads to state 2;
         // state 3 passes 17 the same way.
         this.screens.setEntryData(state, null, null, 16, -1, 0, -1, 0, -1, 1);
         break;
      case 3:
         this.resources.stopSound();
         String noticeText = "";
         // When altNoticeFlag is neither "true" nor "TRUE", the text is string 32, noticeValue and
         // string 35. Otherwise it is string 33, noticeValue, a blank line, then strings 34 and
         // 35.
         if(!GameMIDlet.altNoticeFlag.equals("true") && !GameMIDlet.altNoticeFlag.equals("TRUE")) {
            noticeText = String.valueOf(noticeText) + GameScreen.textResources.getString(32) + GameMIDlet.noticeValue + "\n" + GameScreen.textResources.getString(35);
         } else {
            noticeText = String.valueOf(noticeText) + GameScreen.textResources.getString(33) + GameMIDlet.noticeValue + "\n\n" + GameScreen.textResources.getString(34) + "\n" + GameScreen.textResources.getString(35);
         }

         int noticeArea = GameEngine.screenHeight - GameEngine.lineHeight - 80;
         length = noticeArea / GameEngine.lineHeight;
         this.resources.hud.setText(noticeText, length, false);
         this.screens.setEntryData(state, null, null, 17, -1, 0, -1, 0, -1, 1);
         break;
      case 4:
         this.resources.stopSound();
         String promptText = GameScreen.textResources.getString(24);
         // Wraps the prompt to the screen width less four textPad. The box is twice the wrapped
         // text height plus two pads, centred vertically. For example, stringHeight 10, 3 lines
         // and textPad 5 give 3*10*2+10 = 70, and a screen 320 high puts the box at (320-70)>>1 =
         // 125.
         GameScreen.soundManager.wrap(GameScreen.textFont, promptText, GameEngine.screenWidth - (ScrollMenu.textPad << 2));
         GameScreen.textFont.setSource(GameScreen.largeSprites);
         ScrollMenu.textHeight = (GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() << 1) + (ScrollMenu.textPad << 1);
         ScrollMenu.textY = GameEngine.screenHeight - ScrollMenu.textHeight >> 1;
         this.screens.setEntryData(state, null, null, -1, -1, 0, -1, 0, 2, 3);
         break;
      case 6:
         this.resources.stopSound();
         // connected is set before the entry is built, so paint shows the scores for state 6
         // rather than drawConnecting.
         this.view.connected = true;
         if(GameMIDlet.choiceFlag != null) {
            if(GameMIDlet.choiceFlag.equals("true")) {
               // With choiceFlag "true" the entry gets title 51, matching state 8's first choice,
               // and 8 where the other branches pass 0; state 7 also passes 8.
               this.screens.setEntryData(state, null, null, 51, -1, 0, -1, 8, -1, 1);
            } else {
               this.screens.setEntryData(state, null, null, 18, -1, 0, -1, 0, -1, 1);
            }
         } else {
            this.screens.setEntryData(state, null, null, 18, -1, 0, -1, 0, -1, 1);
         }
         break;
      case 7:
         this.resources.stopSound();
         this.screens.setEntryData(state, null, null, 54, -1, 0, -1, 8, -1, 1);
         // view.connected is not set here, so paint keeps drawing drawConnecting while it stays
         // false.
         this.view.startConnection();
         break;
      case 8:
         this.resources.stopSound();
         // Choice screen: 51 leads to state 6 and 54 to state 7, which starts the connection.
         int[] choices = new int[]{51, 54};
         int[] choiceTargets = new int[]{6, 7};
         length = choices.length;
         this.screens.layoutCursor(length);
         this.screens.setEntryData(state, choices, choiceTargets, -1, -1, length, -1, 0, -1, 1);
         this.screens.setEntryChoices(state, choices, length);
         break;
      case 10:
         this.resources.stopSound();
         String confirmText = GameScreen.textResources.getString(46);
         GameScreen.soundManager.wrap(GameScreen.textFont, confirmText, GameEngine.screenWidth - (ScrollMenu.textPad << 2));
         GameScreen.textFont.setSource(GameScreen.largeSprites);
         ScrollMenu.textHeight = (GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() << 1) + (ScrollMenu.textPad << 1);
         ScrollMenu.textY = GameEngine.screenHeight - ScrollMenu.textHeight >> 1;
         // Same centred text box as state 4, using string 46. The seventh argument is 0 here,
         // where state 4 passes -1.
         this.screens.setEntryData(state, null, null, 19, -1, 0, 0, 0, 2, 3);
      }

   }

   @Override
   public void paint(Graphics g) {
      // Clears to black each frame before drawing currentState.
      g.setColor(0);
      g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      switch(currentState) {
      case 0:
      case 5:
         this.screens.tickCursorAnim();
         this.screens.drawEntry(g, currentState);
         break;
      case 6:
      case 7:
         if(!this.view.connected) {
            this.view.drawConnecting(g);
         } else {
            GameEngine.scores.paint(g, currentState);
         }
         break;
      default:
         this.screens.tickCursorAnim();
         this.screens.drawEntry(g, currentState);
         break;
      }

      // Publishes the painted state to GameEngine.cursor after each frame.
      GameEngine.cursor = currentState;
   }

   @Override
   public void unloadImages(boolean keepResources) {
      // Without keepResources the menu and connection view are dropped; loadImages(false) recreates
      // them.
      System.out.println("In suspend");
      if(!keepResources) {
         this.screens = null;
         this.view = null;
      }

   }

   @Override
   public void loadImages(boolean keepResources) {
      // Order matters here. screens and view must exist, and largeSprites must be loaded, before
      // setState runs, because states 4 and 10 make largeSprites the text font's source. The state
      // from before the suspend is then rebuilt without a reset, and its selected slot is restored
      // from GameEngine.menuIndex.
      if(!keepResources) {
         // Touch input is read as the menu's again, also after a fight.
         GameEngine.phase = 1;
         if(this.resources.mainLayer != null) {
            this.resources.mainLayer = null;
            System.out.println("Logo null");
         }

         if(this.screens == null) {
            // Objects kept through a suspend are reused; only those dropped by unloadImages(false)
            // are created again.
            this.screens = new ScrollMenu(this.game);
         }

         if(this.view == null) {
            this.view = new ConnectionScreen(this.game);
         }

         this.screens.initCursorImages();
         this.screens.loadPointer();
         GameScreen.largeSprites = Loader.loadSprites(3072);
         this.screens.allocate(10, 12);
         this.setState(currentState, false);
         this.screens.entries[currentState].flag = GameEngine.menuIndex;
      } else if(this.busy) {
         this.resources.playSound((byte)0);
         this.busy = false;
      }

   }

   @Override
   protected void keyPressed(int key) {
      // Any key clears busy, so a later loadImages(true) will not start the music.
      this.busy = false;
      // Key 15 acts as key 29 (onBack). From state 0 it first moves to state 4, so onBack
      // then runs for state 4.
      if(key == 15) {
         key = 29;
         if(currentState == 0) {
            this.setState(4, false);
         }
      }

      // Keys 1/18 and 6/24 scroll the text page up and down, in states 2 and 3 only. Keys 17, 19,
      // 23 and 25 pick options 0 to 3. Keys 21 and 27 confirm and key 29 goes back; every other
      // key does nothing.
      switch(key) {
      case 1:
      case 18:
         if(currentState != 2 && currentState != 3) {
            break;
         }

         this.resources.hud.scroll(true);
         break;
      case 2:
      case 20:
         break;
      case 5:
      case 22:
         break;
      case 6:
      case 24:
         if(currentState != 2 && currentState != 3) {
            break;
         }

         this.resources.hud.scroll(false);
         break;
      case 17:
         this.applyOption(0);
         break;
      case 19:
         this.applyOption(1);
         break;
      case 21:
         // Key 21 does not confirm in states 4, 9 and 10, while key 27 confirms in every state.
         if(currentState == 9 || currentState == 4 || currentState == 10) {
            break;
         }

         this.handleAction();
         break;
      case 23:
         this.applyOption(2);
         break;
      case 25:
         this.applyOption(3);
         break;
      case 27:
         this.handleAction();
         break;
      case 29:
         // The onBack case runs into the empty cases below, so nothing more happens.
         this.onBack();
      case 3:
      case 4:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 26:
      case 28:
      default:
      }

   }

   void onBack() {
      // A state-0 entry with a parent goes to state 4. Otherwise a secondary state is entered with
      // the tick count reset, the connection worker dropped and the request marked cancelled.
      if(this.screens.entries[currentState].index != -1 && currentState == 0) {
         this.setState(4, false);
      } else if(this.screens.hasSecondary(currentState)) {
         GameEngine.tickCount = 0;
         this.view.connected = false;
         this.view.worker = null;
         GameEngine.networkCancelled = true;
         this.setState(this.screens.getSecondary(currentState), false);
      }

   }

   void handleAction() {
      // Stores the highlighted slot as the entry's flag, then acts on the item in that slot.
      this.screens.entries[currentState].flag = (byte)GameScreen.selected;
      switch(currentState) {
      case 0:
         // A textId of -1 or -2 takes no action here. Ids other than 10, 11, 13 and 23 fall
         // through the switch without effect.
         if(this.screens.items[this.screens.entries[currentState].flag].textId != -1) {
            if(this.screens.items[this.screens.entries[currentState].flag].textId != -2) {
               switch(this.screens.items[this.screens.entries[currentState].flag].textId) {
               // Sound toggle. Id 10 turns sound off and relabels the slot 11; id 11 turns it on,
               // relabels it 10 and plays sound 5. The slot's target is state 0, so the move step
               // below rebuilds state 0 without a reset and shows the new label.
               case 10:
                  GameEngine.soundLabel = 11;
                  GameScreen.soundEnabled = false;
                  this.resources.stopSound();
                  break;
               case 11:
                  GameEngine.soundLabel = 10;
                  GameScreen.soundEnabled = true;
                  this.resources.stopSound();
                  this.resources.playSound((byte)5);
                  break;
               case 13:
                  // Play. A saved game resumes with engine state 25 and loading off. A new game
                  // gets engine state 23 with loading on.
                  GameEngine.phase = 2;
                  if(GameEngine.hasSavedGame) {
                     GameEngine.state = 25;
                     GameEngine.loading = false;
                  } else {
                     // Without levelSelect the stage order goes through shuffleEnemies and
                     // resetScores. With it the stage types are fixed as 0 to 3.
                     if(!GameMIDlet.levelSelect) {
                        this.game.shuffleEnemies();
                        GameScreen3.resetScores();
                     } else {
                        GameScreen3.enemyTypes[0] = 0;
                        GameScreen3.enemyTypes[1] = 1;
                        GameScreen3.enemyTypes[2] = 2;
                        GameScreen3.enemyTypes[3] = 3;
                     }

                     GameEngine.state = 23;
                     GameEngine.loading = true;
                  }

                  // Menu images are released before leaving; loadImages(false) reloads them.
                  this.screens.releaseImages();
                  this.screens.releasePointer();
                  this.resources.stopSound();
                  this.switchScreen(2, true);
                  break;
               case 23:
                  // Item 23, listed only with a saved game, loads the scores and then enters
                  // engine state 23 with loading on, as a new game does.
                  GameEngine.phase = 2;
                  GameEngine.scores.loadScores();
                  GameEngine.loading = true;
                  GameEngine.state = 23;
                  this.screens.releaseImages();
                  this.screens.releasePointer();
                  this.resources.stopSound();
                  this.switchScreen(2, true);
               }
            }
         }
         break;
      case 4:
         // currentState is set back to 0 before GameScreen.destroy(), so a later loadImages
         // rebuilds the top menu.
         currentState = 0;
         GameScreen.destroy();
         break;
      case 10:
         // The worker receives this canvas. busy stays set until a key press or loadImages(true)
         // clears it.
         this.busy = true;
         Thread worker = new Thread(new BackgroundTask(this));
         worker.start();
      }

      // An entry with a selection then moves to its target state, resetting only when the target
      // differs from the current state. For example, choosing 54 in state 8 calls setState(7,
      // true), which starts the connection.
      if(this.screens.hasSelection(currentState)) {
         int next = this.screens.getValue(currentState);
         this.setState(next, next != currentState);
      }

   }

   public void applyOption(int level) {
      // Acts only with levelSelect. After shuffleEnemies, the first four stage types are forced to
      // 0 to 3, the scores are reset and the level becomes the argument; keyPressed passes 0 to 3.
      // Without levelSelect nothing changes.
      if(GameMIDlet.levelSelect) {
         this.game.shuffleEnemies();
         GameScreen3.enemyTypes[0] = 0;
         GameScreen3.enemyTypes[1] = 1;
         GameScreen3.enemyTypes[2] = 2;
         GameScreen3.enemyTypes[3] = 3;
         GameScreen3.resetScores();
         GameEngine.level = (byte)level;
      }

   }

   @Override
   public void keyReleased(int key) {
      // The cursor moves on key release, never in the text states 2 and 3, and each move restarts
      // the cursor animation. Keys 1/18 move up and fall through to the break; keys 6/24 move
      // down.
      switch(key) {
      case 1:
      case 18:
         if(currentState != 2 && currentState != 3) {
            this.screens.moveCursorUp(currentState);
            this.screens.cursorFrame = 0;
            this.screens.cursorState = 0;
            this.screens.offsetX = -2;
            this.screens.offsetY = 0;
         }
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 25:
      case 26:
      case 27:
      case 28:
      default:
         break;
      case 6:
      case 24:
         if(currentState != 2 && currentState != 3) {
            this.screens.moveCursorDown(currentState);
            this.screens.cursorFrame = 0;
            this.screens.cursorState = 0;
            this.screens.offsetX = 0;
            this.screens.offsetY = 2;
         }
      }

      this.screens.offsetX = 0;
      this.screens.offsetY = 0;
   }
}
