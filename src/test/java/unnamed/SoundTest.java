/*
 * Records every MediaPlayer shadow Robolectric creates, in creation order, and checks their states
 * and volumes as the app moves through menu, fight, pause and resume. The create listener is set
 * in @Before, ahead of each app start, so it catches the players made while sounds load. The
 * media-info provider is installed right after Harness.start and reads the duration field on every
 * call. A test can therefore change sound lengths, or make data sources fail, before the sounds
 * load. The last tests work below the screens, on MediaCache, DownloadChannel and PlayerCommand
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Instrumentation;
import android.net.Uri;

import com.javaground.android.AndroidBridgeActivity;
import com.javaground.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import main.GameMIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sound through the app: one MediaPlayer per loaded sound, created in GameScreen.initSounds order
 * (slots 0, 1, 2, 4, 3, 5, 6), so players.get(i) plays slot i for every slot but 3 and 4.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
   /**
    * Holds the shadows in creation order. Players made later by MediaCache.createSource are
    * appended, so the newest one is players.get(players.size() - 1).
    */
   private final List<ShadowMediaPlayer> players = new ArrayList<>();
   /** Media length the shadow reports; null makes setDataSource fail. */
   private Integer duration = 60000;

   @Before
   public void listen() {
      ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
   }

   /** Starts the app with the test's media lengths (sounds load after start returns). */
   private AndroidBridgeActivity start() {
      AndroidBridgeActivity activity = Harness.start();
      ShadowMediaPlayer.setMediaInfoProvider(source -> duration == null ? null : new ShadowMediaPlayer.MediaInfo(duration, 0));
      return activity;
   }

   /** Starts the app and runs it to the main menu. */
   private AndroidBridgeActivity startToMenu() {
      AndroidBridgeActivity activity = start();
      Harness.toMenu();
      return activity;
   }

   /** Moves down the menu and taps the item shown. */
   private void choose(int downs) {
      for (int i = 0; i < downs; i++) {
         Harness.key("DPAD_DOWN");
      }
      MenuTest.tapShownItem();
   }

   @Test
   public void menuMusicPlaysWhenTheMenuOpensAndStopsOnTheHelpPage() {
      startToMenu();
      assertEquals(STARTED, players.get(0).getState());
      assertEquals(0.43f, players.get(0).getLeftVolume(), 0.01f);
      // Four downs reach the help page (GameCanvas state 2). The music player drops back to
      // PREPARED, stopped but still prepared.
      choose(4);
      assertEquals(2, GameCanvas.currentState);
      assertEquals(PREPARED, players.get(0).getState());
   }

   @Test
   public void soundItemTurnsTheMusicOffAndOnWithSound5() {
      startToMenu();
      // Three downs reach the sound item. One tap turns music off (label 11); a second tap on the
      // same item turns it on (label 10) and plays sound 5.
      choose(3);
      assertEquals(11, GameEngine.soundLabel);
      assertEquals(PREPARED, players.get(0).getState());
      choose(0);
      assertEquals(10, GameEngine.soundLabel);
      assertEquals(STARTED, players.get(5).getState());
   }

   /**
    * Entering the fight stops the music. The attack's middle frame plays 2 loud; a knock-out plays 6
    * (enemy down) or 1 (player down), each only while channel 0 is free.
    */
   @Test
   public void fightEffectsPlayOnAFreeChannelAtTheirVolumes() {
      // Every sound reports 500 ms instead of 60 s, so the effects end within the times this test
      // runs the game.
      duration = 500;
      startToMenu();
      GameMIDlet.cheatsEnabled = true;
      // Fixed enemy order: level 0 meets type 0, which has no left-facing states.
      GameMIDlet.levelSelect = true;
      GameScreen3 fight = Harness.startFight();
      assertEquals(PREPARED, players.get(0).getState());
      // Cheat key 9 arms the player, and fire then starts an attack, which comboCount counts.
      Harness.key("9");
      Harness.key("DPAD_CENTER");
      assertEquals(1, fight.playerFighter.comboCount);
      assertEquals(STARTED, players.get(2).getState());
      assertEquals(0.86f, players.get(2).getLeftVolume(), 0.01f);
      Harness.key("1");
      // The hit enemy falls (7) after its hurt frames, while 2 still plays: 6 is not played.
      Harness.run(100);
      assertEquals(7, fight.enemyFighter.state);
      assertEquals(STARTED, players.get(2).getState());
      assertEquals(PREPARED, players.get(6).getState());
      String[] cheats = {"1", "3"};
      int[] sounds = {6, 1};
      // Each pass finishes the current round, starts the next with fire and ends it by cheat.
      // Cheat 1 (enemy down) must play sound 6, then cheat 3 (player down) sound 1, each at the
      // lower volume.
      for (int i = 0; i < 2; i++) {
         Harness.runWhile(4);
         Harness.key("DPAD_CENTER");
         Harness.key(cheats[i]);
         assertEquals(STARTED, players.get(sounds[i]).getState());
         assertEquals(0.43f, players.get(sounds[i]).getLeftVolume(), 0.01f);
      }
   }

   @Test
   public void hidingTheAppStopsSoundAndShowingItAllowsItAgain() {
      AndroidBridgeActivity activity = startToMenu();
      assertEquals(STARTED, players.get(0).getState());
      Instrumentation instrumentation = new Instrumentation();
      // Pausing stops the music within 300 ms of game time. After resume, the test goes to the
      // help page and back to the menu (SOFT_RIGHT, state 0), and the menu plays the music again.
      instrumentation.callActivityOnPause(activity);
      Harness.run(300);
      assertEquals(PREPARED, players.get(0).getState());
      instrumentation.callActivityOnResume(activity);
      choose(4);
      Harness.key("SOFT_RIGHT");
      assertEquals(0, GameCanvas.currentState);
      assertEquals(STARTED, players.get(0).getState());
   }

   @Test
   public void createSourcePlaysFilesAndRawResourcesAndClearCacheEmptiesTheCache() throws Exception {
      AndroidBridgeActivity activity = startToMenu();
      // An empty file is enough, as the shadow takes its length from the media-info provider.
      File file = new File(activity.getFilesDir(), "a.wav");
      new FileOutputStream(file).close();
      DataSource rawSource = DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.tone));
      // The second and third paths both resolve to the raw resource tone; the third does so
      // despite its leading slash and capital T.
      String[] paths = {"file://" + file.getPath(), "apk://res/raw/tone.wav", "/res/raw/Tone.wav"};
      DataSource[] sources = {DataSource.toDataSource(file.getPath()), rawSource, rawSource};
      for (int i = 0; i < paths.length; i++) {
         MediaPlayerApi player = MediaCache.createSource(paths[i]);
         player.start();
         // 400 is the state after start. getPosition(0) follows game time (200 after 200 ms) and
         // gives -1 once closed.
         assertEquals(400, player.getState());
         assertEquals(sources[i], players.get(players.size() - 1).getDataSource());
         Harness.run(200);
         assertEquals(200, player.getPosition(0));
         player.close();
         assertEquals(-1, player.getPosition(0));
      }
      // The cache folder MidletBase sets up from MIDlet-Version (1.0.0).
      File cache = new File(activity.getCacheDir(), "1.0.0/media");
      // createSource left files in this folder, and clearCache removes the folder itself, not just
      // its files.
      assertTrue(cache.list().length > 0);
      MediaCache.clearCache();
      assertFalse(cache.exists());
   }

   @Test
   public void soundsWhoseDataSourceFailedRecoverOnTheirNextUse() {
      // A null duration makes each data source fail, so sound 0 is still IDLE after 1.5 s. Once
      // the duration is restored, opening the menu uses sound 0 again and it starts.
      duration = null;
      start();
      Harness.run(1500);
      assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
      duration = 60000;
      Harness.toMenu();
      assertEquals(STARTED, players.get(0).getState());
   }

   @Test
   public void commandsAreRefusedInAWrongStateAndErrorIsRecovered() {
      AndroidBridgeActivity activity = start();
      String path = new File(activity.getFilesDir(), "a.wav").getPath();
      // A DownloadChannel over a file job whose player is only INITIALIZED, where start is
      // refused.
      DownloadChannel channel = new DownloadChannel((FileJob) MediaCache.createSource("file://" + path), "wav", path);
      assertFalse(PlayerCommand.start.checkAllowed(channel));
      assertEquals(ShadowMediaPlayer.State.INITIALIZED, players.get(players.size() - 1).getState());
      channel.playerState = PlayerState.Error;
      // checkAllowed does more than check: allowing prepare from Error also sets the channel back
      // to Initialized.
      assertTrue(PlayerCommand.prepare.checkAllowed(channel));
      assertEquals(PlayerState.Initialized, channel.playerState);
   }
}
