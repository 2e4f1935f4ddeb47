/*
 * Models a J2ME player on top of a state machine. Each public call records the state asked for in
 * pendingState and runs one synchronous tick. The tick opens the job once, then closes it, or
 * aborts playback and updates toward the pending state. After each tick the reached state goes
 * back through notifyState, which clears pendingState once it matches. Subclasses report the
 * actual state through getState and do the media work in the template methods.
 */
package unnamed;

/**
 * A media player driven the J2ME way: each MediaPlayerApi call asks for a player state (0 closed,
 * 300 prefetched, 400 started) through pendingState and runs one tick, in which the subclass moves
 * the media toward it. The subclass supplies getState() and the template methods.
 */
public abstract class Job implements MediaPlayerApi, Task {
   /** The state asked for and not reached yet, -1 when none. */
   protected int pendingState = -1;
   /** The volume the media plays at, 0 to 100 (J2ME VolumeControl levels). */
   protected int volume = 100;
   /**
    * Ensures onOpen runs only on the first tick.
    */
   private boolean opened;

   /**
    * The uri (the media type) and the timeout (the media number MediaCache counts) only name the
    * job; nothing reads them.
    */
   protected Job(String uri, int timeout) {
   }

   /** Called on the first tick. */
   protected abstract void onOpen();

   /** Called on each tick that does not close the job, to move the media toward pendingState. */
   protected abstract void onUpdate();

   /** Called on the tick that closes the job (pendingState 0). */
   protected abstract void onClose();

   /** Called when a started job is asked for a lower state. */
   protected abstract void onAbort();

   /**
    * One step toward pendingState. The elapsed time is not used.
    */
   public void tick(long elapsed) {
      // Opening happens before any state handling, so even a close as the first request still
      // calls onOpen.
      if (!this.opened) {
         this.opened = true;
         this.onOpen();
      }

      // Closing skips onAbort and onUpdate.
      if (this.pendingState == 0) {
         this.onClose();
      } else {
         // Abort applies only when leaving 400 for a lower state; for example, stop on a started
         // job asks for 300 while getState is still 400.
         if (this.pendingState != -1 && this.pendingState < 400 && this.getState() == 400) {
            this.onAbort();
         }

         this.onUpdate();
      }

      // Reporting the state after the step clears pendingState once getState has reached it.
      this.notifyState(this.getState());
   }

   /**
    * Runs one tick and returns the time it was given as used.
    */
   public long advance(long usedTime) {
      this.tick(usedTime);
      return usedTime;
   }

   /**
    * A state reached, or asked for again, is no longer pending.
    */
   @Override
   public void notifyState(int state) {
      if (state == this.pendingState) {
         this.pendingState = -1;
      }

   }

   @Override
   public void setState(int state) {
      // pendingState always ends equal to the state asked for; the notify first only matters when
      // the same state was already pending.
      this.notifyState(state);
      this.pendingState = state;
   }

   /** Asks for a state and runs one tick toward it. */
   private void request(int state) {
      this.setState(state);
      // Each request runs one tick of zero elapsed time.
      this.advance(0L);
   }

   /** Prefetches (300) a job that is not prefetched or started yet. */
   @Override
   public void prepare() {
      // Preparing a job that is already prefetched or started does nothing.
      if (this.getState() < 300) {
         this.request(300);
      }

   }

   @Override
   public void start() {
      this.request(400);
   }

   /**
    * J2ME has one way out of the started state, to 300; pauseMedia and stop both take it.
    */
   @Override
   public void pauseMedia() {
      this.stop();
   }

   @Override
   public void stop() {
      // Stop only acts on a started job; from any other state it does nothing.
      if (this.getState() == 400) {
         this.request(300);
      }

   }

   /**
    * Takes effect the next time the media starts.
    */
   @Override
   public void setVolume(int volume) {
      this.volume = volume;
   }

   @Override
   public void close() {
      this.request(0);
   }
}
