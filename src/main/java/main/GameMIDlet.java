/*
 * Turns the MIDlet attributes into static game settings when constructed, then runs the game
 * through one GameScreen. The activity builds it in onCreate and calls startApp at once; later
 * startApp, pauseApp and destroyApp calls come from the activity's lifecycle via AndroidHelper.
 * Other classes read the static fields directly, so they hold the values of the most recently
 * built instance.
 */
package main;

import java.util.HashMap;
import java.util.Map;

import unnamed.AndroidHelper;
import unnamed.EventDispatch;
import unnamed.GameScreen;
import unnamed.MidletBase;

/**
 * The MIDlet: reads the game's settings from the MIDlet attributes (assets/midlet.properties)
 * and shows the GameScreen.
 */
public class GameMIDlet extends MidletBase {
   /** LEADERBOARD-URL, MIDN-URL and gameid, for ScoreBoard. */
   public static Map<String, String> settings;
   /** Swaps the two soft keys' labels. */
   public static boolean swapSoftKeys;
   /** Swaps the left and right soft keys' actions (27 and 29). */
   public static boolean swapDirections;
   /** GameScreen forwards keys to the game only when this is true. */
   public static boolean useKeyPolling;
   public static boolean levelSelect;
   public static boolean cheatsEnabled;
   public static boolean saveEveryRound;
   /** Shows the "more games" item (text 19) in the main menu. */
   public static boolean extraMenuItem;
   public static String altSplash;
   public static String altLogo;
   public static String altNoticeFlag;
   /** The line shown on the about page. */
   public static String noticeValue;
   /** "true" with a non-empty choiceValue turns the online leaderboard on (menu side). */
   public static String choiceFlag;
   public static String choiceValue;
   /** The same setting as choiceFlag / choiceValue, read by the score screens. */
   public static String onlineFlag;
   public static String onlineCode;
   /** The label drawn in place of the "more games" item. */
   public static String moreGamesLabel;

   /**
    * Built on the first startApp and reused after every pause.
    */
   private GameScreen screen;

   public GameMIDlet() {
      // Stored without getText's empty-string default.
      settings = new HashMap<String, String>();
      settings.put("LEADERBOARD-URL", this.getAttribute("LEADERBOARD-URL"));
      settings.put("MIDN-URL", this.getAttribute("MIDN-URL"));
      settings.put("gameid", this.getAttribute("gameid"));
      swapSoftKeys = this.isTrue("Swap-Soft-Keys");
      swapDirections = this.isTrue("Swap-Directions");
      useKeyPolling = this.isTrue("Use-Key-Polling");
      levelSelect = this.isTrue("Level-Select");
      cheatsEnabled = this.isTrue("Cheats-Enabled");
      saveEveryRound = this.isTrue("Save-Every-Round");
      extraMenuItem = this.isTrue("More-Games-Item");
      // Text settings are never null: a missing attribute becomes the empty string.
      altSplash = this.getText("Alt-Splash");
      altLogo = this.getText("Alt-Logo");
      altNoticeFlag = this.getText("Alt-Notice");
      noticeValue = this.getText("Notice-Text");
      choiceFlag = this.getText("Online-Leaderboard");
      choiceValue = this.getText("Leaderboard-Code");
      // Copies of the two values above, taken once here.
      onlineFlag = choiceFlag;
      onlineCode = choiceValue;
      moreGamesLabel = this.getText("More-Games-Label");
   }

   public static GameMIDlet getInstance() {
      // The MidletBase that AndroidHelper last registered, cast to this class.
      return (GameMIDlet)AndroidHelper.getMidlet();
   }

   private boolean isTrue(String key) {
      // equalsIgnoreCase is false for null, so a missing attribute reads as false; "TRUE" reads as
      // true, "yes" as false.
      return "true".equalsIgnoreCase(this.getAttribute(key));
   }

   /**
    * The attribute, or "" when it is missing.
    */
   private String getText(String key) {
      String value = this.getAttribute(key);
      return value == null ? "" : value;
   }

   /**
    * Builds the GameScreen the first time and shows it.
    */
   @Override
   public void startApp() {
      if(this.screen == null) {
         // Later calls, on resume, show the same screen again instead of building a new one.
         this.screen = new GameScreen(this);
      }

      // show makes the screen the view's Host, and sends it the size when the view is already laid
      // out, before notifyShown runs.
      AndroidHelper.getActivity().show(this.screen);
      EventDispatch.notifyShown(this.screen);
   }

   /**
    * The GameScreen is hidden (event 1: sound and the frame loop stop).
    */
   @Override
   public void pauseApp() {
      EventDispatch.notifyHidden(this.screen);
   }

   /**
    * Stops the sound and ends the application.
    */
   @Override
   public void destroyApp(boolean unconditional) {
      // GameScreen.instance is a static of GameScreen, not this.screen; sound is stopped only when
      // it is set.
      if(GameScreen.instance != null) {
         GameScreen.instance.stopSound();
      }

      this.exitApp();
   }
}
