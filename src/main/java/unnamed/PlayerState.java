package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Playback states. allowedFrom lists the states a transition may come from; Idle, End and Error
 * accept any state. Each holds the J2ME player state it reports: End is 0 (closed).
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
   private final int j2meState;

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

   private PlayerState(int j2meState) {
      this.j2meState = j2meState;
   }

   public static PlayerState[] valuesArray() {
      return values().clone();
   }

   public int getJ2meState() {
      return this.j2meState;
   }
}
