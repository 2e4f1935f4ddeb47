/*
 * Plays one media source through a MediaPlayer, mapping J2ME player requests onto the player's own
 * state machine. Every player call goes through issue, which runs it only when its PlayerCommand
 * allows it from playerState, then moves playerState to the command's target. poll is the driver:
 * with a request pending it prepares and starts the player, and while idle it only repairs an
 * Error. The completion and error callbacks update playerState directly and report the new J2ME
 * state to the owning Job.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * A Channel over android.media.MediaPlayer, playing a raw resource or a file. playerState follows
 * the MediaPlayer's own state; every call to the player is first checked by its PlayerCommand,
 * and a call that fails puts the channel in Error, which the next checked call recovers from.
 */
public class DownloadChannel extends Channel implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
   /** The player's state; End until the player is made, and after close. */
   PlayerState playerState = PlayerState.End;
   /**
    * Replaced by a new instance when recover cannot reset it.
    */
   private MediaPlayer player;
   /**
    * Used only when filePath is null.
    */
   private final int rawResourceId;
   private final String filePath;

   /**
    * Plays the raw resource rawResourceId. The uri (the media type) is not needed.
    */
   public DownloadChannel(Job owner, String uri, int rawResourceId) {
      this(owner, rawResourceId, null);
   }

   /**
    * Plays the file at filePath. The uri (the media type) is not needed: the player reads the
    * format from the file.
    */
   public DownloadChannel(Job owner, String uri, String filePath) {
      this(owner, 0, filePath);
   }

   private DownloadChannel(Job owner, int rawResourceId, String filePath) {
      super(owner);
      this.rawResourceId = rawResourceId;
      this.filePath = filePath;
      // newInstance must come first, because setDataSource calls the player it creates.
      this.issue(PlayerCommand.newInstance);
      this.issue(PlayerCommand.setDataSource);
   }

   /**
    * Issues one command if playerState allows it. On success playerState becomes the command's
    * target state (when it has one); a call that throws leaves the channel in Error.
    */
   private void issue(PlayerCommand command) {
      if (!command.checkAllowed(this)) {
         return;
      }

      try {
         switch (command) {
            case newInstance:
               this.player = new MediaPlayer();
               this.player.setOnCompletionListener(this);
               this.player.setOnErrorListener(this);
               break;
            case setDataSource:
               if (this.filePath != null) {
                  this.player.setDataSource(this.filePath);
               } else {
                  this.player.setDataSource(AndroidHelper.getActivity(), Uri.parse("android.resource://" + AndroidHelper.getActivity().getPackageName() + "/" + this.rawResourceId));
               }
               break;
            case prepare:
               this.player.prepare();
               break;
            case setVolume:
               // A job volume of 80 becomes 0.8 on both left and right.
               float level = this.owner.volume / 100.0F;
               this.player.setVolume(level, level);
               break;
            case start:
               this.player.start();
               break;
            case stop:
               this.player.stop();
               break;
            case release:
               this.player.release();
               break;
         }

         // A command without a target state leaves playerState as it was.
         if (command.targetState != null) {
            this.playerState = command.targetState;
         }
      } catch (Exception e) {
         // Any failure, including an IllegalStateException from a call in the wrong player state,
         // leaves the channel in Error for recover.
         this.playerState = PlayerState.Error;
      }

   }

   /**
    * Brings the channel out of Error: the player is reset and given its data source again. The
    * reset is not checked, since the check itself recovers from Error; if it fails the player is
    * replaced by a new one.
    */
   void recover() {
      try {
         this.player.reset();
         // Set directly because this call does not go through issue.
         this.playerState = PlayerCommand.reset.targetState;
      } catch (Exception e) {
         this.player.release();
         // playerState follows the released player, and the newInstance check that follows is made
         // against that state.
         this.playerState = PlayerCommand.release.targetState;
         this.issue(PlayerCommand.newInstance);
      }

      // Runs after either branch, since a reset or new player has no data source.
      this.issue(PlayerCommand.setDataSource);
   }

   /**
    * With a state asked for, prefetches the player for 300 or more and starts it at the job's
    * volume for 400. With none asked for, only a channel in Error is recovered.
    */
   @Override
   public void poll(boolean idle) {
      if (idle) {
         if (this.playerState == PlayerState.Error) {
            this.recover();
         }

         return;
      }

      int target = this.owner.pendingState;
      // Issued on every poll while a request stands; playerState and the command's check decide
      // whether anything runs.
      if (target >= 300) {
         this.issue(PlayerCommand.prepare);
      }

      if (target == 400) {
         // The volume is set before every start, so a volume change takes effect at the next
         // start.
         this.issue(PlayerCommand.setVolume);
         this.issue(PlayerCommand.start);
      }

   }

   @Override
   public void close() {
      this.issue(PlayerCommand.release);
   }

   /**
    * Stops the player. It has to be prepared again before it restarts, so a restart plays from
    * the beginning.
    */
   @Override
   public void cancel() {
      this.issue(PlayerCommand.stop);
   }

   /**
    * The J2ME state of the player: 0 closed, 200 realized, 300 prefetched, 400 started.
    */
   @Override
   public int getState() {
      return this.playerState.getJ2meState();
   }

   @Override
   public long getPosition() {
      // -1 whenever the getCurrentPosition check fails in the current state.
      return PlayerCommand.getCurrentPosition.checkAllowed(this) ? this.player.getCurrentPosition() : -1L;
   }

   /**
    * The player reached the end of the media: back to 300.
    */
   @Override
   public void onCompletion(MediaPlayer mp) {
      // A completion arriving in a state PlaybackCompleted is not allowed from is ignored and not
      // reported.
      if (PlayerState.PlaybackCompleted.allowedFrom.contains(this.playerState)) {
         this.playerState = PlayerState.PlaybackCompleted;
         this.owner.notifyState(this.getState());
      }

   }

   /**
    * The player failed: the channel is in Error until the next checked call recovers it.
    */
   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      this.playerState = PlayerState.Error;
      this.owner.notifyState(this.getState());
      // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
      return true;
   }
}
