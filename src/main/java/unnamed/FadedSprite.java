/*
 * Sprite that draws with one fixed alpha and puts the graphics alpha back after each draw.
 */
package unnamed;

/**
 * Sprite drawn at one alpha. An alpha of 0 skips drawing.
 */
class FadedSprite extends Sprite {

    private short alpha = 255;

    FadedSprite(Sprite sprite) {
        sprite.copyTo(this);
        sprite.copyImage(this);
        sprite.copyBounds(this);
    }

    @Override
    public void draw(Graphics g, int x, int y, int transform) {
        if (alpha != 0) {
            int drawX = x + getX(transform);
            int drawY = y + getY(transform);
            int originalAlpha = g.getAlpha();
            // setAlpha is called only when the alpha differs. The old value is restored afterwards
            // so later draws are not faded.
            if (originalAlpha != alpha)
                g.setAlpha(alpha);
            g.drawRegion(image, srcX, srcY, width, height, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            if (originalAlpha != alpha)
                g.setAlpha(originalAlpha);
        }
    }

    @Override
    public Sprite copy() {
        // Returns the same object, so every holder of a "copy" shares one alpha.
        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is cast to short without any range check.
        this.alpha = (short) alpha;
    }

    @Override
    public boolean isGroup() {
        return true;
    }
}
