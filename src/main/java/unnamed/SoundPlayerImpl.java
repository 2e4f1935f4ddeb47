/*
 * Implements SoundPlayer with one MediaPlayerApi per slot. Each slot remembers its priority, and
 * each channel remembers its last slot and its volume. play weighs the priorities of the channel's
 * current slot and the new slot, and isPlaying checks the player's state, so a channel whose sound
 * has finished counts as free.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * SoundPlayer over MediaCache players: each slot holds the player made from its sound resource,
 * and each channel remembers the slot it last played.
 */
public class SoundPlayerImpl implements SoundPlayer {
   private final MediaPlayerApi[] sounds;
   private final int[] priorities;
   /** The slot each channel last played, -1 for none. */
   private final int[] playing;
   /** Each channel's volume, 0 to 127. */
   private final int[] volumes;
   private boolean enabled = true;

   /**
    * There are as many slots as channels. The screen is not needed.
    */
   public SoundPlayerImpl(GameScreen screen, int channels) {
      // The slot and channel arrays share one length, so both slot and channel numbers must be
      // below channels.
      this.sounds = new MediaPlayerApi[channels];
      this.priorities = new int[channels];
      this.playing = new int[channels];
      this.volumes = new int[channels];

      for(int i = 0; i < channels; ++i) {
         this.playing[i] = -1;
         this.volumes[i] = 127;
      }

   }

   @Override
   public void loadSound(int slot, int resourceId, int priority, int prefetch) {
      // The whole resource is read into memory and wrapped as a stream for MediaCache.
      byte[] bytes = Loader.getBytes(resourceId);
      this.sounds[slot] = MediaCache.createFromStream(new ByteArrayInputStream(bytes), "wav");
      this.priorities[slot] = priority;
      // Any prefetch value other than 1 leaves the player unprepared until it is first played.
      if (prefetch == 1) {
         this.sounds[slot].prepare();
      }

   }

   @Override
   public boolean isLoaded(int slot) {
      return this.sounds[slot] != null;
   }

   @Override
   public void play(int channel, int slot) {
      // When disabled or with an empty slot, play does nothing, and the channel keeps its last
      // slot.
      if (this.enabled && this.sounds[slot] != null) {
         if (this.isPlaying(channel)) {
            // Only a strictly higher priority keeps the current sound. Against a playing priority
            // 5, a slot of priority 3 is refused, while a slot of priority 5 stops it and plays.
            if (this.priorities[this.playing[channel]] > this.priorities[slot]) {
               return;
            }

            this.sounds[this.playing[channel]].stop();
         }

         // Stopped, a sound still playing on another channel restarts from its beginning.
         this.sounds[slot].stop();
         // Volume levels are 0 to 100 for the player.
         this.sounds[slot].setVolume(this.volumes[channel] * 100 / 127);
         this.sounds[slot].start();
         // Two channels may record the same slot, since each slot has a single player.
         this.playing[channel] = slot;
      }
   }

   @Override
   public boolean isPlaying(int channel) {
      // In the state numbering Stateful lists, 400 is the started state. A finished sound leaves
      // it, so the channel reads as idle even though playing still names its slot.
      return this.playing[channel] != -1 && this.sounds[this.playing[channel]].getState() == 400;
   }

   @Override
   public void stop(int channel) {
      // -1 stops each channel in turn through the single-channel branch.
      if (channel == -1) {
         for(int i = 0; i < this.playing.length; ++i) {
            this.stop(i);
         }
      } else if (this.playing[channel] != -1) {
         this.sounds[this.playing[channel]].stop();
         this.playing[channel] = -1;
      }

   }

   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public void setChannelVolume(int channel, int volume) {
      // Volumes are stored as given, with no range check. play scales them to the player's range,
      // so 64 becomes 64 * 100 / 127 = 50.
      if (channel == -1) {
         for(int i = 0; i < this.volumes.length; ++i) {
            this.volumes[i] = volume;
         }
      } else {
         this.volumes[channel] = volume;
      }

   }
}
