/*
 * Shows an animated "Connecting" message while a worker thread runs a score request. The static
 * requestType must be set before startConnection, because run reads it on the worker thread. In
 * run, 7 fetches midn and then the scores, and 13 fetches midn, submits the player's name and
 * score only when midn is non-empty, and then fetches the scores; any other value does nothing.
 * drawConnecting is called once per frame and watches GameEngine.tickCount and
 * ScoreBoard.statusMessage, which run clears first, to decide when the request is over.
 */
package unnamed;

public class ConnectionScreen extends BaseCanvas implements Runnable {

    public static int requestType;
    Thread worker;
    int dotCount;
    String dots;
    public boolean connected;
    GameScreen screen;
    GameEngine game;

    public ConnectionScreen(GameEngine game) {
        dots = ".";
        screen = GameScreen.instance;
        connected = false;
        this.game = game;
    }

    public void startConnection() {
        try {
            worker = new Thread(this);
            worker.start();
            connected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dots grow by one per call and reset once dotCount passes 4, so the text cycles through
     * one to five dots. They start at screen centre plus half the word's width, which is the right
     * end of the centred word.
     */
    public void drawConnecting(Graphics g) {
        try {
            if (dotCount > 4) {
                dotCount = 0;
                dots = ".";
            }
            GameScreen.textFont.setSource(GameScreen.largeSprites);
            GameScreen.textFont.drawString(g, "Connecting", GameEngine.screenWidth >> 1,
                    (GameEngine.screenHeight >> 1) - 10 * 1, 17);
            final Font textFont = GameScreen.textFont;
            final String s = "" + dots;
            final int n = GameEngine.screenWidth >> 1;
            textFont.drawString(g, s, (GameScreen.textFont.stringWidth("Connecting") >> 1) + n,
                    (GameEngine.screenHeight >> 1) - 10 * 1, 20);
            ++dotCount;
            dots = dots.concat(".");
            // The wait ends when tickCount is exactly 200 or the status becomes "YES", "NO" or
            // "Connection Error.". Then connected is set and state 13 moves on to 8.
            if (GameEngine.tickCount == 200 || ScoreBoard.statusMessage.equals("YES")
                    || ScoreBoard.statusMessage.equals("NO")
                    || ScoreBoard.statusMessage.equals("Connection Error.")) {
                dotCount = 0;
                connected = true;
                if (GameEngine.state == 13) {
                    GameEngine.state = 8;
                }
            }
            game.drawLabels(-1, 1, g, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            switch (requestType) {
                case 7: {
                    // Clearing tickCount and statusMessage here restarts the timeout and the
                    // status checks that drawConnecting makes.
                    GameEngine.tickCount = 0;
                    GameEngine.networkCancelled = false;
                    ScoreBoard.statusMessage = "";
                    game.updater.fetchMidn();
                    game.updater.fetchScores();
                    break;
                }
                case 13: {
                    GameEngine.tickCount = 0;
                    GameEngine.networkCancelled = false;
                    game.updater.fetchMidn();
                    ScoreBoard.statusMessage = "";
                    if (ScoreBoard.midn != null && ScoreBoard.midn.length() > 0) {
                        game.updater.submitScore(GameEngine.scores.name, "" + GameEngine.scores.score);
                    }
                    game.updater.fetchScores();
                    break;
                }
            }
        } catch (Exception ex) {}
    }
}
