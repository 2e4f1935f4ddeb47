/*
 * Edits a short text line from key presses through a Caret, with begin setting the buffer that
 * handleKey and tick read. tick appends, replaces or deletes one character per call. handleKey
 * stops editing at NameEntryScreen.nameMaxLength and, on keys 8 or 27 or a clear request, restarts
 * editing after checking the buffer against a loaded string list. committed keeps the text given
 * to begin and takes the buffer when tick ends editing.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public class TextInput {
    public static final String[] CASE_MODES = {"abc", "Abc", "ABC"};
    private boolean active;
    private String committed;
    private String buffer;
    public boolean finished;
    public int lastKey;
    public boolean cancelRequested = false;
    public boolean clearRequested = false;
    public Host host;
    public Caret caret;

    public TextInput(Host host) {
        this.host = host;
        caret = new Caret();
    }

    /**
     * Reads one string per line from raw resource rawId into dest until a line starts with '$',
     * turning '~' into a newline and skipping one extra line break after each line:
     * "ab~c\r\nxy\n$" gives "ab\nc" and "xy". dest needs a slot for every line.
     */
    public void loadStrings(int rawId, String[] dest) {
        int destIndex = 0;
        byte[] data = Loader.getBytes(rawId);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        char current = (char) stream.read();

        while (current != '$') {
            dest[destIndex] = "";
            for (; current != '\n' && current != '\r'; current = (char) stream.read()) {
                if (current == '~') {
                    String tmp = dest[destIndex];
                    dest[destIndex] = new StringBuilder(String.valueOf(tmp)).append('\n').toString();
                } else {
                    String tmp = dest[destIndex];
                    dest[destIndex] = new StringBuilder(String.valueOf(tmp)).append(current).toString();
                }
            }

            current = (char) stream.read();
            if (current == '\n' || current == '\r') {
                current = (char) stream.read();
            }

            destIndex++;
        }
    }

    public int handleKey(int key) {
        if (!active || cancelRequested) {
            // Key 4 held or a pending cancel restarts editing with the current buffer.
            if (host.isKeyDown((byte) 4) || cancelRequested) begin(buffer);
        } else {
            key = caret.processKey(key);
            // At the length limit editing stops as soon as the caret has no pending characters, or
            // when it flags a pending commit, which is then cleared.
            if (buffer.length() >= NameEntryScreen.nameMaxLength) {
                if (caret.pendingCount <= 0) stop(false);
                else if (caret.pendingCommit) {
                    caret.pendingCommit = false;
                    stop(false);
                }
            }
        }

        lastKey = key;
        // Keys 8 and 27, or a clear request, compare the buffer case-insensitively against the
        // loaded list. A match empties the buffer and sets GameEngine.state; either way editing
        // restarts.
        if (key == 8 || key == 27 || clearRequested) {
            if (GameEngine.labels == null) {
                GameEngine.labels = new String[UiConstants.bufferSize];
                loadStrings(1024, GameEngine.labels);
            }

            GameEngine.ready = false;
            for (int i = 0; i < GameEngine.labels.length; i++) {
                if (buffer.equalsIgnoreCase(GameEngine.labels[i])) {
                    GameEngine.ready = true;
                    break;
                }
            }

            if (GameEngine.ready) {
                buffer = "";
                begin(buffer);
                GameEngine.state = 26;
            } else {
                begin(buffer);
            }
        }

        return key;
    }

    public String getCommitted() {
        return committed;
    }

    public String getBuffer() {
        return buffer;
    }

    public boolean tick() {
        char current;
        boolean consumed = false;

        if (active) {
            consumed = true;
            caret.update(host.getKeyCode());
            current = caret.getChar();

            // Clear keys are checked first: they commit the buffer and end editing.
            if (lastKey == 8 || lastKey == 27 || clearRequested) {
                clearRequested = false;
                committed = buffer;
                active = false;
                caret.setActive(false);
            } else if (current == '\b' || current == '\u007f' || lastKey == 4 || cancelRequested) {
                cancelRequested = false;
                if (buffer.length() > 0) {
                    buffer = buffer.substring(0, buffer.length() - 1);
                } else {
                    committed = buffer;
                    active = false;
                    caret.setActive(false);
                }
            } else if (current == ' ' || current <= ' ') {
                // ignore
            } else {
                // While the caret is replacing, the new character takes the last one's place: "ab"
                // with 'c' gives "ac".
                if (caret.isReplacing() && buffer.length() > 0) {
                    buffer = buffer.substring(0, buffer.length() - 1);
                }

                String tmp = buffer;
                buffer = new StringBuilder(String.valueOf(tmp)).append(current).toString();
            }
        }

        return consumed;
    }

    /**
     * finished is left as it is; only stop sets it.
     */
    public void begin(String text) {
        active = true;
        committed = text;
        buffer = text;
        caret.setActive(true);
    }

    public boolean isActive() {
        return active;
    }

    public void stop(boolean caretActive) {
        active = false;
        caret.setActive(caretActive);
        finished = true;
    }
}
