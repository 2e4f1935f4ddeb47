/*
 * Common controls for a media player: prepare, play, pause, stop, position, volume and release.
 */
package unnamed;

public interface MediaPlayerApi {

    void prepare();

    void start();

    void pauseMedia();

    void stop();

    int getState();

    long getPosition(long millis);

    void setVolume(int volume);

    void close();
}
