/*
 * A callback that is told each player state a source has reached or been asked to reach.
 */
package unnamed;

/**
 * Told of a J2ME player state (see Stateful) that its source has reached or is asked to reach.
 */
public interface Listener {
   void notifyState(int state);
}
