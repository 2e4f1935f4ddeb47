/*
 * Runs the splash sequence before the game, one mode at a time, with the current mode held in the
 * static mode field. When altSplash is "true" it starts at mode 2, otherwise at mode 1. Mode 2
 * hands over to mode 1, and mode 1 turns sound on and moves to mode 3 once its time runs out. Mode
 * 3 shows a logo on black until maxDuration and then switches to screen 1 and stops sound. Mode 4
 * draws text resource 9 and waits for key 27 or 29, both of which lead to mode 3. Every change
 * reloads the images for the new mode.
 */
package unnamed;

import main.GameMIDlet;

public class GameScreen2 extends BaseCanvas {

    public static byte mode;
    public static int blinkFrame = 0;
    public static int blinkMax = 20;

    Image loadingImage;
    Image backgroundImage;
    int targetFps;
    /**
     * Time limit for modes 1 and 2, compared with the sum of getDelta values. maxDuration is the
     * limit for mode 3.
     */
    int phaseDuration;
    int maxDuration;
    GameScreen screen;
    int elapsed;
    GameEngine game;

    public GameScreen2() {
        targetFps = 30;
        phaseDuration = 3600;
        maxDuration = 3600;
        screen = GameScreen.instance;
        // Turns on the shared frame delay at 70 for the splash.
        GameSettings.frameDelayEnabled = true;
        GameSettings.frameDelay = 70;
        elapsed = 0;
        game = getEngine();
        // Only the exact string "true" picks mode 2. A null or any other value starts at mode 1.
        if (GameMIDlet.altSplash != null) {
            if (GameMIDlet.altSplash.equals("true")) {
                mode = 2;
            } else {
                mode = 1;
            }
        } else {
            mode = 1;
        }
    }

    @Override
    public void paint(Graphics g) {
        switch (mode) {
        case 1:
            GameEngine.screenState.update();
            // A delta over 1000 adds nothing, so a single long gap cannot end the phase at once.
            if (GameEngine.screenState.getDelta() > 1000) {
                elapsed += 0;
            } else {
                elapsed += GameEngine.screenState.getDelta();
            }
            // On timeout, sound is turned on with label 10 and mode 3's images are loaded. The
            // mode must be set before loadImages, which picks its image by mode. unloadImages
            // first nulls loadingImage, so the null check in loadImages lets the new image load.
            if (elapsed >= phaseDuration) {
                elapsed = 0;
                GameEngine.soundLabel = 10;
                GameScreen.soundEnabled = true;
                elapsed = 0;
                mode = 3;
                unloadImages(false);
                loadImages(false);
                screen.playSound((byte) 0);
                unloadImages(false);
                loadImages(false);
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                g.drawImage(loadingImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
            }
            break;
        case 2:
            GameEngine.screenState.update();
            if (GameEngine.screenState.getDelta() > 1000) {
                elapsed += 0;
            } else {
                elapsed += GameEngine.screenState.getDelta();
            }
            // Mode 2 only hands over to mode 1 and loads mode 1's image.
            if (elapsed >= phaseDuration) {
                elapsed = 0;
                mode = 1;
                unloadImages(false);
                loadImages(false);
            } else {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
                g.drawImage(loadingImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
            }
            break;
        case 3:
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            g.drawImage(loadingImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
            // blinkFrame counts 0 to 20 and wraps, so one cycle spans 21 paints.
            if (blinkFrame < blinkMax) {
                ++blinkFrame;
            } else {
                blinkFrame = 0;
            }
            GameEngine.screenState.update();
            if (GameEngine.screenState.getDelta() > 1000) {
                elapsed += 0;
            } else {
                elapsed += GameEngine.screenState.getDelta();
            }
            // Mode 3 ends the splash: screen 1 takes over, GameEngine.phase becomes 1, sound stops
            // and elapsed restarts.
            if (elapsed >= maxDuration) {
                switchScreen(1, true);
                GameEngine.phase = 1;
                screen.stopSound();
                elapsed = 0;
            }
            break;
        case 4:
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            GameScreen.textFont.setSource(GameScreen.largeSprites);
            // (screenHeight - lineHeight) is halved as a whole, because - binds tighter than >>.
            GameScreen.textFont.drawString(g, GameScreen.textResources.getString(9), GameEngine.screenWidth >> 1, GameEngine.screenHeight - GameEngine.lineHeight >> 1, 17);
            game.drawLabels(2, 3, g, false);
        }
    }

    @Override
    public void unloadImages(boolean isStream) {
        // References are dropped only when isStream is false. This also clears the shared
        // GameScreen.auxHandler.
        if (!isStream) {
            if (loadingImage != null) {
                loadingImage = null;
            }
            if (backgroundImage != null) {
                backgroundImage = null;
            }
            if (GameScreen.auxHandler != null) {
                GameScreen.auxHandler = null;
            }
        }
    }

    @Override
    public void loadImages(boolean isStream) {
        // Resets screenState on every call, then loads only the images the current mode needs;
        // mode 4 loads none.
        GameEngine.screenState.reset();
        if (!isStream) {
            if (mode == 1) {
                if (loadingImage == null) {
                    loadingImage = Loader.getImage(5120);
                }
                Loader.finishLoading();
            } else if (mode == 2) {
                if (loadingImage == null) {
                    loadingImage = Loader.getImage(4096);
                }
                Loader.finishLoading();
            } else if (mode == 4) {
                Loader.finishLoading();
            } else if (mode == 3) {
                if (loadingImage == null) {
                    // An altLogo of "true" or "TRUE" uses one logo for all widths. Otherwise
                    // screens narrower than 800 get a different image from wider ones.
                    if (!GameMIDlet.altLogo.equals("true") && !GameMIDlet.altLogo.equals("TRUE")) {
                        if (GameEngine.screenWidth < 800) {
                            loadingImage = Loader.getImage(29696);
                        } else {
                            loadingImage = Loader.getImage(31744);
                        }
                    } else {
                        loadingImage = Loader.getImage(30720);
                    }
                }
                if (backgroundImage == null) {
                    backgroundImage = Loader.getImage(6144);
                }
                Loader.finishLoading();
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void keyPressed(int keyCode) {
        // Key 15 stops the screen and requests exit in any mode, and handling still goes on to the
        // mode switch.
        if (keyCode == 15) {
            screen.running = false;
            screen.requestExit(3);
        }
        switch (mode) {
        case 4:
            switch (keyCode) {
            // Key 27 turns sound on and starts it. Key 29 turns it off and sets sound label 11.
            // Both go to mode 3.
            case 27:
                GameEngine.soundLabel = 10;
                GameScreen.soundEnabled = true;
                elapsed = 0;
                mode = 3;
                unloadImages(false);
                loadImages(false);
                screen.playSound((byte) 0);
                return;
            case 29:
                GameScreen.soundEnabled = false;
                GameEngine.soundLabel = 11;
                elapsed = 0;
                mode = 3;
                unloadImages(false);
                loadImages(false);
            }
        }
    }
}
