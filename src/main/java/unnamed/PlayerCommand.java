/*
 * Lists each player operation with the states it may be called in and the state it moves the
 * player to. checkAllowed is the gate: a channel in Error is recovered first, and the command is
 * then allowed only when the channel's current state is in its list. release and newInstance are
 * allowed in every state. setVolume, seekTo, setLooping, setAudioStreamType and the getters carry
 * no target state.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerCommand {
    setVolume(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),
    start(PlayerState.Started, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),
    stop(PlayerState.Stopped, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Stopped, PlayerState.Paused, PlayerState.PlaybackCompleted)),
    setLooping(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),
    setDataSource(PlayerState.Initialized, Arrays.asList(PlayerState.Idle)),
    setAudioStreamType(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),
    seekTo(null, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),
    reset(PlayerState.Idle, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted, PlayerState.Error)),
    prepare(PlayerState.Prepared, Arrays.asList(PlayerState.Initialized, PlayerState.Stopped)),
    prepareAsync(PlayerState.Preparing, Arrays.asList(PlayerState.Initialized, PlayerState.Stopped)),
    pause(PlayerState.Paused, Arrays.asList(PlayerState.Started, PlayerState.Paused)),
    getCurrentPosition(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted)),
    getDuration(null, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted)),
    isPlaying(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted)),
    release(PlayerState.End, Arrays.asList(PlayerState.valuesArray())),
    newInstance(PlayerState.Idle, Arrays.asList(PlayerState.valuesArray()));

    /**
     * The state the command leads to, or null for commands that name none.
     */
    final PlayerState targetState;
    private final List validStates;

    private PlayerCommand(PlayerState targetState, List validStates) {
        this.targetState = targetState;
        this.validStates = validStates;
    }

    private boolean isValidState(PlayerState playerState) {
        return this.validStates.contains(playerState);
    }

    /**
     * Checking can change the channel, because Error is recovered before the lookup and the answer
     * reflects the state after recovery.
     */
    public boolean checkAllowed(DownloadChannel downloadChannel) {
        if (downloadChannel.playerState == PlayerState.Error) {
            downloadChannel.recover();
        }

        return isValidState(downloadChannel.playerState);
    }
}
