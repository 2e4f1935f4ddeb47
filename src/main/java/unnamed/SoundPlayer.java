/*
 * Declares the sound-effect contract: slots hold loaded sounds, and channels play them, with the
 * per-slot priority deciding which sound keeps a busy channel. A slot must be loaded before play;
 * a volume takes effect from the next play on its channel.
 */
package unnamed;

/**
 * The game's sound effects: sounds loaded into numbered slots, played on numbered channels.
 * Channel -1 means every channel.
 */
public interface SoundPlayer {
   /**
    * Loads the sound resource resourceId into slot. priority ranks it against the sound playing
    * on a channel (see play); prefetch 1 prepares it now, so its first play starts at once.
    */
   void loadSound(int slot, int resourceId, int priority, int prefetch);

   /**
    * True once loadSound has filled the slot.
    */
   boolean isLoaded(int slot);

   /**
    * Plays the sound in slot on channel from its beginning. A sound still playing there is
    * stopped first, unless it has a higher priority: then nothing is played.
    */
   void play(int channel, int slot);

   /**
    * True while the channel's last played sound is still running.
    */
   boolean isPlaying(int channel);

   /**
    * With -1, every channel is stopped.
    */
   void stop(int channel);

   /**
    * While disabled, play does nothing.
    */
   void setEnabled(boolean enabled);

   /**
    * volume is 0 to 127; it applies from the next play on the channel.
    */
   void setChannelVolume(int channel, int volume);
}
