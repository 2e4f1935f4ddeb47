/*
 * Base widget whose defaults report no size (-1), are never shown, and ignore size changes.
 */
package unnamed;

public abstract class Widget {
	Widget() {
	}

	protected void onSizeChanged(int width, int height) {
	}

	public int getHeight() {
	    return -1;
	}

	public int getWidth() {
	    return -1;
	}

	public boolean isShown() {
	    return false;
	}
}
