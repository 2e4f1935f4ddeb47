/*
 * Checked exception for player failures, with or without a message.
 */
package unnamed;

public class PlayerException extends Exception {
    public PlayerException() {
    }

    public PlayerException(String str) {
        super(str);
    }
}
