/*
 * Abstract media behind a Job: the Job writes the wanted state, and subclasses act on it in poll
 * and report their J2ME state through getState.
 */
package unnamed;

/**
 * The media behind a Job. The Job asks for a state through its pendingState; the channel moves
 * the media toward it when polled and reports the J2ME state it has reached.
 */
public abstract class Channel {
   /**
    * The Job whose pendingState a subclass reads in poll.
    */
   protected final Job owner;

   protected Channel(Job owner) {
      this.owner = owner;
   }

   /**
    * Moves the media toward the owner's pendingState. idle is true when nothing is asked for.
    */
   public abstract void poll(boolean idle);

   /**
    * Frees the media for good: the state becomes 0.
    */
   public abstract void close();

   /**
    * Leaves the started state (400) for 300.
    */
   public abstract void cancel();

   public abstract int getState();

   /**
    * The playback position in ms, -1 (J2ME TIME_UNKNOWN) when the media has none.
    */
   public abstract long getPosition();
}
