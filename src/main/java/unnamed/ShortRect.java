/*
 * Holds one rectangle as four short edges: left, top, right and bottom.
 */
package unnamed;

public class ShortRect {
	short top;
	short bottom;
	short left;
	short right;

	public ShortRect(short l, short t, short r, short b) {
	    this.left   = l;
	    this.top    = t;
	    this.right  = r;
	    this.bottom = b;
	}
}
