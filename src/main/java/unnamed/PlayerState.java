package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Playback states. allowedFrom lists the states a transition may come from; Idle, End and Error
 * accept any state. End has no delay.
 */
public enum PlayerState {
   Idle(200),
   Initialized(200),
   Preparing(200),
   Prepared(300),
   Started(400),
   Stopped(300),
   Paused(300),
   PlaybackCompleted(300),
   End(0),
   Error(200);

   List allowedFrom;
   private final int delayMs;

   static {
      // These lists are filled here because every constant must already exist.
      Idle.allowedFrom = Arrays.asList(valuesArray());
      Initialized.allowedFrom = Arrays.asList(Idle);
      Preparing.allowedFrom = Arrays.asList(Initialized, Stopped);
      Prepared.allowedFrom = Arrays.asList(Initialized, Preparing, Stopped);
      Started.allowedFrom = Arrays.asList(Prepared, Paused, PlaybackCompleted);
      Stopped.allowedFrom = Arrays.asList(Prepared, Started, Paused, PlaybackCompleted);
      Paused.allowedFrom = Arrays.asList(Started);
      PlaybackCompleted.allowedFrom = Arrays.asList(Started);
      End.allowedFrom = Arrays.asList(valuesArray());
      Error.allowedFrom = Arrays.asList(valuesArray());
   }

   private PlayerState(int delayMs) {
      this.delayMs = delayMs;
   }

   public static PlayerState[] valuesArray() {
      return (PlayerState[])values().clone();
   }

   public int getDelay() {
      return this.delayMs;
   }
}
