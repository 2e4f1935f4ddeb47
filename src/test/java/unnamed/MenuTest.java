/*
 * Robolectric tests that drive the main menu and its pages through Harness, which sends keys, taps
 * and drags through the game view. The assertions read static state in GameCanvas, GameScreen and
 * Hud, or compare snapshots of the screen. The helpers find the menu canvas in engine layer 1 and
 * read the text id of the item in the default slot. open steps down until a given id shows and
 * then taps it, so each page is reached the same way a user would. Most tests begin with
 * Harness.startToMenu, which leaves text id 13 showing, and leave each page with a soft key or its
 * button.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

import java.lang.reflect.Field;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The main menu and its pages, driven by keys and taps through the game view. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

   /**
    * Layer 1 of the engine holds the menu canvas; if another type sits there, the cast throws
    * ClassCastException.
    */
   static GameCanvas menu() {
      return (GameCanvas)GameScreen.instance.engine.layers[1];
   }

   /** The text id of the item the menu shows. */
   static int shown() {
      return menu().screens.items[GameScreen.defaultSlot].textId;
   }

   /** Taps the shown item's label, right of the arrows' touch boxes. */
   static void tapShownItem() {
      // The y value is half a small line below the top of the first item row, the middle of the
      // label's line, so the tap lands on the text and not between rows.
      Harness.tap(UiConstants.itemHeight + GameEngine.smallLineHeight + 2, GameScreen.itemYs[0] + (GameEngine.smallLineHeight >> 1));
   }

   /** Moves down with the d-pad until the item shows, then taps it. */
   static void open(int textId) {
      // The loop stops after 10 presses, so an item that never appears fails at the assertion
      // below instead of looping forever.
      for (int i = 0; i < 10 && shown() != textId; i++) {
         Harness.key("DPAD_DOWN");
      }
      // This fails with the expected and shown ids if the item was not reached within 10 presses.
      assertEquals(textId, shown());
      tapShownItem();
   }

   static boolean musicPlaying() throws Exception {
      // soundPlayer is private, so it is read by reflection; if the field is renamed,
      // getDeclaredField throws NoSuchFieldException and the test fails.
      Field player = GameScreen.class.getDeclaredField("soundPlayer");
      player.setAccessible(true);
      return ((SoundPlayer)player.get(GameScreen.instance)).isPlaying(0);
   }

   /** Rows 212-250 of the screen hold the menu's shown label and its arrows. */
   static boolean sameLabel(Bitmap a, Bitmap b) {
      // Both bitmaps must be at least 320 wide and 250 tall, or createBitmap throws
      // IllegalArgumentException.
      return Bitmap.createBitmap(a, 0, 212, 320, 38).sameAs(Bitmap.createBitmap(b, 0, 212, 320, 38));
   }

   @Test
   public void arrowButtonsAndDpadMoveTheShownItemAndATapSelectsIt() {
      Harness.startToMenu();
      // startToMenu leaves text id 13 as the shown item.
      assertEquals(13, shown());
      Bitmap first = Harness.snapshot();
      Harness.key("DPAD_DOWN");
      // One down press sets the first entry's flag to 1 and shows id 19.
      assertEquals(1, menu().screens.entries[0].flag);
      assertEquals(19, shown());
      // A tap on BUTTON_18's touch point changes the shown item from 19 to 18, and the label strip
      // now differs from the first snapshot.
      Harness.tap(GameScreen.buttonX[GameScreen.BUTTON_18], GameScreen.buttonY[GameScreen.BUTTON_18]);
      assertEquals(18, shown());
      assertFalse(sameLabel(first, Harness.snapshot()));
      // BUTTON_17 followed by DPAD_UP brings the menu back to 13, and the strip then matches the
      // first snapshot pixel for pixel.
      Harness.tap(GameScreen.buttonX[GameScreen.BUTTON_17], GameScreen.buttonY[GameScreen.BUTTON_17]);
      Harness.key("DPAD_UP");
      assertEquals(13, shown());
      assertTrue(sameLabel(first, Harness.snapshot()));
      // Up from 13 gives 20, so the list wraps past its first item.
      Harness.key("DPAD_UP");
      assertEquals(20, shown());
      // Tapping item 20 sets selected to 6 and opens page 4, the same page that open(20) reaches
      // in the exit test.
      tapShownItem();
      assertEquals(6, GameScreen.selected);
      assertEquals(4, GameCanvas.currentState);
   }

   @Test
   public void helpShowsText56AndScrollsByKeysAndDrags() {
      Harness.startToMenu();
      open(16);
      // State 2 is the help page; the Hud holds its wrapped lines and the scroll position top.
      assertEquals(2, GameCanvas.currentState);
      Hud hud = GameScreen.instance.hud;
      // Newlines are turned into spaces on both sides, so only the words are compared and not
      // where the Hud breaks the lines.
      assertEquals(GameScreen.textResources.getString(56).replace('\n', ' '), String.join(" ", hud.lines).replace('\n', ' '));
      Bitmap page = Harness.snapshot();
      // More than two colours in the band show that text was drawn, not just a flat fill.
      assertTrue(Harness.colours(page, 0, 80, 320, 200) > 2);
      // Each key moves top by one line, and going back up gives a snapshot identical to the first.
      Harness.key("DPAD_DOWN");
      assertEquals(1, hud.top);
      assertFalse(Harness.snapshot().sameAs(page));
      Harness.key("DPAD_UP");
      assertEquals(0, hud.top);
      assertTrue(Harness.snapshot().sameAs(page));
      // A drag 60 pixels down raises top to 1, and the reverse drag brings it back to 0.
      Harness.drag(160, 200, 160, 260);
      assertEquals(1, hud.top);
      Harness.drag(160, 260, 160, 200);
      assertEquals(0, hud.top);
   }

   @Test
   public void aboutShowsTheNoticeFromTheAttributes() {
      Harness.startToMenu();
      open(17);
      assertEquals(3, GameCanvas.currentState);
      // noticeValue is read from the app's attributes at start; the page must show it once, after
      // the word "Version".
      assertEquals("1.0.0 (C) The Authors", GameMIDlet.noticeValue);
      String text = String.join(" ", GameScreen.instance.hud.lines);
      assertTrue(text.contains("Version " + GameMIDlet.noticeValue));
      // The first and last "Version" fall at the same index, so the word appears only once in the
      // page.
      assertEquals(text.indexOf("Version"), text.lastIndexOf("Version"));
      assertTrue(text.contains(GameScreen.textResources.getString(35)));
      assertTrue(Harness.colours(Harness.snapshot(), 0, 120, 320, 100) > 2);
   }

   @Test
   public void exitConfirmedByTheLeftSoftKeyEndsTheApp() {
      AndroidBridgeActivity activity = Harness.startToMenu();
      open(20);
      // State 4 is the exit question; the left soft key confirms it.
      assertEquals(4, GameCanvas.currentState);
      Harness.key("SOFT_LEFT");
      assertTrue(activity.isFinishing());
   }

   @Test
   public void moreGamesOpensTheAddressAndTheMusicResumesOnReturn() throws Exception {
      AndroidBridgeActivity activity = Harness.startToMenu();
      open(19);
      // State 10 is the more-games question; the left soft key opens the address.
      assertEquals(10, GameCanvas.currentState);
      Harness.key("SOFT_LEFT");
      Intent intent = null;
      // The intent may come late, so the loop polls up to 50 times, giving the app 20 ms of run
      // time and 20 ms of real time on each pass.
      for (int i = 0; i < 50 && intent == null; i++) {
         Thread.sleep(20);
         Harness.run(20);
         intent = shadowOf(activity).getNextStartedActivity();
      }
      assertNotNull(intent);
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals("http://127.0.0.1:8088/games", intent.getDataString());
      // While the browser is open, the menu is back at state 0 but busy, and the music is stopped.
      assertEquals(0, GameCanvas.currentState);
      assertTrue(menu().busy);
      assertFalse(musicPlaying());
      // A pause followed by a resume acts like coming back from the browser; after 100 ms busy is
      // cleared and the music plays again.
      ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
      ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
      Harness.run(100);
      assertFalse(menu().busy);
      assertTrue(musicPlaying());
   }

   @Test
   public void highScoresShowsTheLocalTable() {
      Harness.startToMenu();
      open(18);
      // Without the online flags, high scores goes straight to the local table, state 6.
      assertEquals(6, GameCanvas.currentState);
      assertTrue(Harness.colours(Harness.snapshot(), 0, 40, 320, 300) > 2);
   }

   @Test
   public void highScoresWithTheOnlineFlagsOnOffersTheChoice() {
      // start is used here, not startToMenu, so the flags are set before the 10 seconds of running
      // that reach the menu.
      Harness.start();
      GameMIDlet.choiceFlag = GameMIDlet.onlineFlag = "true";
      GameMIDlet.choiceValue = GameMIDlet.onlineCode = "code";
      Harness.run(10000);
      open(18);
      // With both flags on, high scores shows the choice page, state 8, with item 51 first;
      // tapping it opens the local table, state 6.
      assertEquals(8, GameCanvas.currentState);
      assertEquals(51, shown());
      tapShownItem();
      assertEquals(6, GameCanvas.currentState);
   }

   @Test
   public void rightSoftKeyOrItsButtonBacksOutOfEachPage() {
      Harness.startToMenu();
      // Each open goes down from the item shown on return, so the ids are listed in the order that
      // down presses reach them.
      int[] items = {16, 17, 18, 19, 20};
      for (int i = 0; i < items.length; i++) {
         open(items[i]);
         assertTrue(GameCanvas.currentState != 0);
         // Even indices back out with SOFT_RIGHT and odd ones with a tap on the bottom-right
         // button, so both ways are tested.
         if (i % 2 == 0) {
            Harness.key("SOFT_RIGHT");
         } else {
            Harness.tap(315, 465);
         }
         assertEquals(0, GameCanvas.currentState);
      }
      // With Swap-Directions the bottom buttons trade keys: the left one backs out of the exit question.
      GameMIDlet.swapDirections = true;
      open(20);
      // The bottom-left corner backs out here, and the app does not finish.
      Harness.tap(5, 465);
      assertEquals(0, GameCanvas.currentState);
      assertFalse(AndroidHelper.getActivity().isFinishing());
   }

   @Test
   public void backKeyDuringTheSplashEndsTheApp() {
      AndroidBridgeActivity activity = Harness.start();
      // After 2 seconds the engine is still in mode 0, the splash, where BACK ends the app.
      Harness.run(2000);
      assertEquals(0, GameScreen.instance.engine.getMode());
      Harness.key("BACK");
      assertTrue(activity.isFinishing());
   }

   @Test
   public void hidingStopsSoundAndLoopAndShowingRestartsThem() throws Exception {
      AndroidBridgeActivity activity = Harness.startToMenu();
      open(16);
      // Leaving help with SOFT_RIGHT brings the menu music back.
      Harness.key("SOFT_RIGHT");
      assertTrue(musicPlaying());
      ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
      assertFalse(musicPlaying());
      // A down press while the app is hidden leaves the item at 16; after the resume and 200 ms of
      // running it shows 17.
      Harness.key("DPAD_DOWN");
      assertEquals(16, shown());
      ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
      Harness.run(200);
      assertEquals(17, shown());
   }

   @Test
   public void aViewWiderThanTallShowsTheRotateWarning() {
      Harness.startToMenu();
      View view = AndroidHelper.getView();
      // A 470 by 320 layout is wider than tall and sets rotateWarning; the middle band then shows
      // the drawn warning, and a tall layout clears the flag.
      view.layout(0, 0, 470, 320);
      assertTrue(GameScreen.rotateWarning);
      Harness.run(200);
      Bitmap wide = Harness.snapshot();
      assertTrue(Harness.colours(wide, 100, 140, 270, 40) > 2);
      view.layout(0, 0, 320, 470);
      assertFalse(GameScreen.rotateWarning);
   }
}
