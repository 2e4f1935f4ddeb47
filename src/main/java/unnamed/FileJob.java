/*
 * Runs a download as a Job. Position and state come from the DownloadChannel it creates. Job's
 * lifecycle hooks close, poll or cancel that channel. One constructor names the download by an id;
 * the other writes to a temporary path and can delete that file on close. advance drives the Job
 * through tick and hides any failure.
 */
package unnamed;

import java.io.File;

public class FileJob extends Job {
   private final Channel channel;
   private final String tempPath;
   private final boolean deleteOnClose;

   /**
    * No temporary path here, so onClose never deletes a file for this job.
    */
   protected FileJob(int id, String uri, int timeout) {
      super(uri, timeout);
      this.tempPath = null;
      this.deleteOnClose = false;
      this.channel = new DownloadChannel(this, uri, id);
   }

   protected FileJob(String tempPath, String uri, int timeout, boolean deleteOnClose) {
      super(uri, timeout);
      this.tempPath = tempPath;
      this.deleteOnClose = deleteOnClose;
      this.channel = new DownloadChannel(this, uri, tempPath);
   }

   @Override
   protected void onClose() {
      boolean closed = false;
      // The channel is closed only when its state is nonzero, and the temporary file is deleted
      // only after such a close and only when deleteOnClose was set.
      if(this.getState() != 0) {
         this.channel.close();
         closed = true;
      }

      if(closed && this.deleteOnClose) {
         (new File(this.tempPath)).delete();
      }

   }

   @Override
   protected void onOpen() {
   }

   @Override
   protected void onUpdate() {
      // No polling while the channel reports 400. The flag passed is true only while pendingState
      // is -1.
      if(this.getState() != 400) {
         this.channel.poll(this.pendingState == -1);
      }

   }

   @Override
   protected void onAbort() {
      this.channel.cancel();
   }

   @Override
   public long advance(long usedTime) {
      // Any Throwable from tick is printed and the method then returns 0 instead of the time it
      // was given.
      try {
         this.tick(usedTime);
      } catch (Throwable e) {
         e.printStackTrace();
         usedTime = 0L;
      }

      return usedTime;
   }

   @Override
   public long getPosition(long millis) {
      // The millis argument is ignored; the channel's own position is returned.
      return this.channel.getPosition();
   }

   @Override
   public int getState() {
      // Reports 100 while channel is still unassigned.
      return this.channel != null?this.channel.getState():100;
   }

   @Override
   public void setState(int state) {
      // Listeners are notified before pendingState records the new state.
      this.notifyState(state);
      this.pendingState = state;
   }
}
