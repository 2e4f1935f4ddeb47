/*
 * Robolectric tests for the online leaderboard against a LeaderboardServer on loopback, started on
 * a free port before each test and stopped after it. startOnline points the app's addresses at
 * that server and turns on the online flags before it reaches the menu. The tests open the online
 * table from the menu, or submit a score after a lost match, then wait on the connection screen's
 * connected flag and check ScoreBoard's status message and entries. Stopping the server produces
 * the error path; a server started again on the same port tests the retry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.net.URL;

import leaderboard.LeaderboardServer;
import main.GameMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online leaderboard from the menu, against the leaderboard stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
   private LeaderboardServer server;

   @Before
   public void startServer() throws Exception {
      // Port 0 lets the server pick a free port; getPort returns the port it chose.
      server = new LeaderboardServer(0);
      server.start();
   }

   @After
   public void stopServer() {
      server.stop();
   }

   /** Starts the app with the online flags on and the addresses pointed at the stand-in. */
   private void startOnline() {
      // A new process starts without an earlier run's result.
      ScoreBoard.statusMessage = "";
      Harness.start();
      String base = "http://127.0.0.1:" + server.getPort();
      // The addresses are put into the settings after start but before toMenu, so the menu reaches
      // it with the server's addresses and flags in place.
      GameMIDlet.settings.put("MIDN-URL", base + "/midn");
      GameMIDlet.settings.put("LEADERBOARD-URL", base + "/leaderboard");
      GameMIDlet.choiceFlag = GameMIDlet.onlineFlag = "true";
      GameMIDlet.choiceValue = GameMIDlet.onlineCode = "code";
      Harness.toMenu();
   }

   /** Main menu: "High scores" (third item) -> choice (state 8) -> "Online" (state 7). */
   private static void openOnline() {
      // Two down presses show the third item; the second tap chooses "Online" on the choice page.
      Harness.key("DPAD_DOWN");
      Harness.key("DPAD_DOWN");
      MenuTest.tapShownItem();
      assertEquals(8, GameCanvas.currentState);
      Harness.key("DPAD_DOWN");
      MenuTest.tapShownItem();
      assertEquals(7, GameCanvas.currentState);
   }

   /** Runs the app until the connection screen has seen the worker's result, at most ~10 s. */
   private static void awaitResult(ConnectionScreen view) throws InterruptedException {
      // Each pass gives the app 100 ms of run time and 20 ms of real time for the worker thread;
      // at most 100 passes.
      for (int i = 0; i < 100 && !view.connected; i++) {
         Harness.run(100);
         Thread.sleep(20);
      }
      // The extra 200 ms lets the screen draw the result once connected is set.
      Harness.run(200);
   }

   @Test
   public void menuShowsConnectingThenTheOnlineTableBestFirst() throws Exception {
      // A space before the comma ("bob ,50") is trimmed from the name and not read into the score.
      new URL("http://127.0.0.1:" + server.getPort() + "/leaderboard?ac=SubmitScore&name=bob%20&score=50").openStream().close();
      new URL("http://127.0.0.1:" + server.getPort() + "/leaderboard?ac=SubmitScore&name=amy&score=90").openStream().close();
      startOnline();
      GameCanvas canvas = (GameCanvas)GameScreen.instance.engine.layers[1];
      // The stand-in answers under its own lock: holding it keeps the worker waiting.
      synchronized (server) {
         // While the lock is held, the menu stays in connecting mode: connected is false, the band
         // at 200-250 shows the message, and the band at 150-190 is one flat colour.
         openOnline();
         Harness.run(500);
         assertFalse(canvas.view.connected);
         Bitmap connecting = Harness.snapshot();
         assertTrue(Harness.colours(connecting, 0, 200, 320, 50) > 1);
         assertEquals(1, Harness.colours(connecting, 0, 150, 320, 40));
      }
      awaitResult(canvas.view);
      // amy comes first, though submitted second, because the table is ordered best first.
      assertEquals("YES", ScoreBoard.statusMessage);
      ScoreBoard board = BaseCanvas.gameEngine.updater;
      assertEquals(2, board.scoreCount);
      assertEquals("amy", board.entries[0].name);
      assertEquals(90, board.entries[0].value);
      assertEquals("bob", board.entries[1].name);
      assertEquals(50, board.entries[1].value);
      Bitmap table = Harness.snapshot();
      assertTrue(Harness.colours(table, 0, 170, 320, 40) > 1);
      // BACK returns to the choice page, state 8.
      Harness.key("BACK");
      assertEquals(8, GameCanvas.currentState);
   }

   @Test
   public void stoppedServerEndsOnConnectionErrorAndBackWorks() throws Exception {
      startOnline();
      // The server stops after the addresses are set but before the menu connects, so the request
      // fails with "Connection Error.".
      server.stop();
      GameCanvas canvas = (GameCanvas)GameScreen.instance.engine.layers[1];
      openOnline();
      awaitResult(canvas.view);
      assertEquals("Connection Error.", ScoreBoard.statusMessage);
      Bitmap error = Harness.snapshot();
      assertTrue(Harness.colours(error, 0, 220, 320, 40) > 1);
      Harness.key("BACK");
      assertEquals(8, GameCanvas.currentState);
   }

   /** Plays a game lost 1-3 with points (cheat keys) and commits the name typed: the submit prompt. */
   private static GameScreen3 toSubmitPrompt(String keys) {
      GameMIDlet.cheatsEnabled = true;
      GameScreen3 fight = Harness.startFight();
      // One win followed by three losses gives a lost match with points.
      for (String cheat : new String[] {"1", "3", "3", "3"}) {
         Harness.key(cheat);
         Harness.runWhile(4);
         Harness.key("DPAD_CENTER");
      }
      assertEquals(6, GameEngine.state);
      NameEntryTest.type(keys);
      Harness.key("SOFT_LEFT");
      // Committing the name opens state 12, the submit prompt.
      assertEquals(12, GameEngine.state);
      Bitmap prompt = Harness.snapshot();
      assertTrue(Harness.colours(prompt, 0, 215, 320, 20) > 1);
      return fight;
   }

   /** The stand-in's table as the game shows it: "name,score" best first. */
   private static String shownTable() {
      ScoreBoard board = BaseCanvas.gameEngine.updater;
      StringBuilder rows = new StringBuilder();
      // Rows are joined by spaces, and trim removes the last one, e.g. "a,120 bob,50".
      for (int i = 0; i < board.scoreCount; i++) {
         rows.append(board.entries[i].name).append(',').append(board.entries[i].value).append(' ');
      }
      return rows.toString().trim();
   }

   /** Yes submits name and score through the connecting screen (13) and shows the online table (8). */
   @Test
   public void yesSubmitsAndShowsTheOnlineTableWithTheNewEntry() throws Exception {
      new URL("http://127.0.0.1:" + server.getPort() + "/leaderboard?ac=SubmitScore&name=bob&score=50").openStream().close();
      startOnline();
      GameScreen3 fight = toSubmitPrompt("2");
      // The left soft key is Yes: it opens the connecting screen, state 13, and the result is
      // awaited on the fight's overlay.
      Harness.key("SOFT_LEFT");
      assertEquals(13, GameEngine.state);
      awaitResult(fight.overlay);
      assertEquals(8, GameEngine.state);
      assertEquals("YES", ScoreBoard.statusMessage);
      // The new entry "a" with the game's score comes before bob's 50 in the table.
      assertEquals("a," + GameEngine.scores.score + " bob,50", shownTable());
      assertTrue(Harness.colours(Harness.snapshot(), 0, 170, 320, 40) > 1);
   }

   /** With the stand-in stopped the table fails; fire retries once it is back. */
   @Test
   public void fireOnAFailedTableRetries() throws Exception {
      startOnline();
      GameScreen3 fight = toSubmitPrompt("2");
      // The port is kept so that the new server can listen on the same address the app already
      // uses.
      int port = server.getPort();
      server.stop();
      Harness.key("SOFT_LEFT");
      awaitResult(fight.overlay);
      assertEquals(8, GameEngine.state);
      assertEquals("Connection Error.", ScoreBoard.statusMessage);
      // The new server is stored in the field, so the @After method stops it.
      server = new LeaderboardServer(port);
      server.start();
      // Fire on the failed table asks again, and this time the table shows the new entry.
      Harness.key("DPAD_CENTER");
      assertEquals("YES", ScoreBoard.statusMessage);
      assertEquals("a," + GameEngine.scores.score, shownTable());
   }

   /** No leaves to the menu without submitting. */
   @Test
   public void noReturnsToTheMenuWithoutSubmitting() throws Exception {
      startOnline();
      toSubmitPrompt("2");
      // The right soft key is No: the app returns to mode 1 at the menu's first page.
      Harness.key("SOFT_RIGHT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      assertEquals(0, GameCanvas.currentState);
      Harness.run(500);
      URL table = new URL("http://127.0.0.1:" + server.getPort() + "/leaderboard?ac=ScoreBoard");
      // After 500 ms, the server's table is still the bare "OK#" answer, so nothing was submitted.
      assertEquals("OK#", new String(table.openStream().readAllBytes()));
   }
}
