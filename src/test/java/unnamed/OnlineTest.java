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
      GameMIDlet.settings.put("MIDN-URL", base + "/midn");
      GameMIDlet.settings.put("LEADERBOARD-URL", base + "/leaderboard");
      GameMIDlet.choiceFlag = GameMIDlet.onlineFlag = "true";
      GameMIDlet.choiceValue = GameMIDlet.onlineCode = "code";
      Harness.toMenu();
   }

   /** Main menu: "High scores" (third item) -> choice (state 8) -> "Online" (state 7). */
   private static void openOnline() {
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
      for (int i = 0; i < 100 && !view.connected; i++) {
         Harness.run(100);
         Thread.sleep(20);
      }
      Harness.run(200);
   }

   @Test
   public void menuShowsConnectingThenTheOnlineTableBestFirst() throws Exception {
      new URL("http://127.0.0.1:" + server.getPort() + "/leaderboard?ac=SubmitScore&name=bob&score=50").openStream().close();
      new URL("http://127.0.0.1:" + server.getPort() + "/leaderboard?ac=SubmitScore&name=amy&score=90").openStream().close();
      startOnline();
      GameCanvas canvas = (GameCanvas)GameScreen.instance.engine.layers[1];
      // The stand-in answers under its own lock: holding it keeps the worker waiting.
      synchronized (server) {
         openOnline();
         Harness.run(500);
         assertFalse(canvas.view.connected);
         Bitmap connecting = Harness.snapshot();
         assertTrue(Harness.colours(connecting, 0, 200, 320, 50) > 1);
         assertEquals(1, Harness.colours(connecting, 0, 150, 320, 40));
      }
      awaitResult(canvas.view);
      assertEquals("YES", ScoreBoard.statusMessage);
      ScoreBoard board = BaseCanvas.gameEngine.updater;
      assertEquals(2, board.scoreCount);
      assertEquals("amy", board.entries[0].name);
      assertEquals(90, board.entries[0].value);
      assertEquals("bob", board.entries[1].name);
      assertEquals(50, board.entries[1].value);
      Bitmap table = Harness.snapshot();
      assertTrue(Harness.colours(table, 0, 170, 320, 40) > 1);
      Harness.key("BACK");
      assertEquals(8, GameCanvas.currentState);
   }

   @Test
   public void stoppedServerEndsOnConnectionErrorAndBackWorks() throws Exception {
      startOnline();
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
}
