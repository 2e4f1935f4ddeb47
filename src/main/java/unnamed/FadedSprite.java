package unnamed;

/**
 * Sprite drawn at one alpha. setFrame sets the alpha rather than a frame, and an alpha of 0 skips
 * drawing.
 */
class FadedSprite extends Sprite {

    private short alpha = 255;

    FadedSprite(Sprite sprite) {
        sprite.copyTo(this);
        sprite.copyImage(this);
        sprite.copyBounds(this);
    }

    @Override
    public void draw(Graphics g, int x, int y, int frame) {
        if (alpha != 0) {
            int frameX = x + getX(frame);
            int frameY = y + getY(frame);
            Image gameImage = this.image;
            short originalX = this.srcX;
            short originalY = srcY;
            int originalAlpha = g.getAlpha();
            // Alpha is changed only when it differs, and it is restored so that later draws on g
            // are unaffected.
            if (originalAlpha != alpha)
                g.setAlpha(alpha);
            g.drawRegion(gameImage, originalX, originalY, width, height, frame, frameX, frameY, 0x14);
            if (originalAlpha != alpha)
                g.setAlpha(originalAlpha);
        }
    }

    @Override
    public Sprite copy() {
        // Returns this same instance, so every copy shares one alpha.
        return this;
    }

    @Override
    public void setFrame(int frame) {
        // The frame value is cast to short without any range check.
        alpha = (short) frame;
    }

    @Override
    public boolean isGroup() {
        return true;
    }
}
