/*
 * Named long value; clear sets the name to null, not back to "".
 */
package unnamed;

public class Slot {

    public String name = "";
    public long value = 0;

    public void clear() {
        name = null;
        value = 0;
    }
}
