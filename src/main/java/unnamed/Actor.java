/*
 * Moves an animated sprite while keeping two rectangles in step: pos, the drawn frame's area, and
 * hitBox, the box used for bounds checks, with lastBox holding the hit box from before a move.
 * When anchorIndex is -1, moveTo places hitBox centred horizontally in pos and flush with its
 * bottom; otherwise hitBox shifts by the same delta as pos. setState runs updateOffset then
 * applyOffset, and applyOffset runs moveTo, so the current frame's offset is read before pos
 * moves. clampToBounds pushes hitBox back inside bounds and carries pos along.
 */
package unnamed;

class Actor {
	int   queuedState;
	boolean active;
	int   anchorIndex;
	short velX;
	short velY;
	boolean mirrored;
	boolean queuedMirror;
	TileMap anim;
	int   stepX;
	int   stepY;
	Cursor pos = new Cursor();
	Cursor bounds = new Cursor();
	Cursor offset = new Cursor();
	Cursor hitBox = new Cursor();
	Cursor lastBox = new Cursor();
	int   drawFlags;
	int state;
	int frame = 0;

	/**
	 * Only stores the pair; nothing here applies it to state or mirrored.
	 */
	void queueState(byte state, boolean mirror) {
	    this.queuedState  = state;
	    this.queuedMirror = mirror;
	}

	void setAnimation(int animId, int slotIndex, boolean keep) {
		// Each call builds a fresh TileMap, replacing any animation loaded before.
		this.anim = new TileMap();
		anim.load(animId);
		anim.loadImageSet(slotIndex);
	}

	void setAnimationFrames(int animId, int[] slotIndices, boolean keep) {
		this.anim = new TileMap();
		anim.load(animId);
		anim.loadImageSets(slotIndices);
	}

	void draw(Graphics g, int offsetX, int offsetY) {
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		anim.drawMap(g, GameEngine.viewport, mirrored, state, frame, pos.x - offsetX, pos.y - offsetY, drawFlags);
	}

	/**
	 * stepX/stepY are the speed-scaled unit vector toward the target, truncated to int. altDx
	 * subtracts half the width difference between the two boxes. Example: altDx 30, dy 40, speed
	 * 10 gives dist 50, steps 6 and 8; velX becomes 30/6 = 5, and 40/8 = 5 is not larger, so it
	 * stays 5. velX ends as the larger of the two ratios, and velY is only zeroed. A zero distance
	 * leaves every value at 0.
	 */
	void computeStep(Cursor from, Cursor to, int speed) {
	    final double dx = to.x - from.x;
	    final double dy = to.y - from.y;
	    stepX = 0;
	    stepY = 0;
		this.velX = 0;
		this.velY = 0;
	    double altDx = dx - ((from.width - to.width) >> 1);
	    double dist = Math.sqrt(altDx * altDx + dy * dy);
	    if (dist == 0.0) return;
	    stepX = (int)(speed * altDx / dist);
	    stepY = (int)(speed * dy   / dist);
	    if (stepX != 0) {
			this.velX = (short)(altDx / stepX);
	    }
	    if (stepY != 0) {
	    	if(this.velX < dy / stepY) {
				this.velX = (short)(dy / stepY);
	    	}
	    }
	}

	/**
	 * frame must be 0 before applyOffset, so moveTo saves the current box in lastBox. pos is then
	 * shifted so hitBox returns to its prior place.
	 */
	void setState(byte newState, boolean mirror) {
		this.state = newState;
		this.mirrored = mirror;
		frame = 0;
		updateOffset();
		applyOffset();
	    // Adjust position by difference between new origin and old origin
	    pos.x -= hitBox.x - lastBox.x;
	    pos.y -= hitBox.y - lastBox.y;
	    // pos has already been shifted by the same delta, so restoring hitBox from lastBox keeps
	    // the two aligned for the new frame.
	    hitBox.set(lastBox.x, lastBox.y, lastBox.width, lastBox.height);
	}

	void copyBox(Cursor dst, Cursor src) {
	    dst.x  = src.x;
	    dst.y  = src.y;
		dst.width = src.width;
		dst.height = src.height;
	}

	void moveTo(int newX, int newY) {
		// Only the first move of a state saves the box, so lastBox keeps the pre-state position
		// through applyOffset.
		if (frame == 0)
			lastBox.set(hitBox.x, hitBox.y, hitBox.width, hitBox.height);
		if (anchorIndex != -1) {
			hitBox.x += newX - pos.x;
			hitBox.y += newY - pos.y;
		} else {
			// Subtraction binds before the shift. Example: pos.width 32, hitBox.width 16, newX 100
			// gives x 108; pos.height 40, hitBox.height 20, newY 50 gives y 70.
			hitBox.x = (pos.width - hitBox.width >> 1) + newX;
			hitBox.y = pos.height - hitBox.height + newY;
		}
		pos.x = newX;
		pos.y = newY;
	}

	void updateOffset() {
	    offset = anim.getMapPosition(state, frame);
	    if (mirrored)
	        offset.x = -offset.x;
	}

	void applyOffset() {
		int adjX = mirrored ? pos.x - (anim.maps[state].frames[this.frame].width - pos.width - offset.x) : pos.x + offset.x;
		moveTo(adjX, pos.y + offset.y);
		// The size is updated after moveTo, so the centring inside moveTo still uses the previous
		// frame's width and height.
		pos.width = anim.maps[state].frames[this.frame].width;
		pos.height = anim.maps[state].frames[this.frame].height;
		if (anchorIndex != -1) {
			hitBox = anim.findTileOrigin(mirrored, state, frame, anchorIndex, pos.x, pos.y);
		}
	}

	/**
	 * The left and top checks come first, so a box larger than bounds ends up at bounds.x and
	 * bounds.y. Example: bounds x 0 width 100, box width 20 at x 90, so it is clamped to 80.
	 */
	void clampToBounds() {
	    if (hitBox.x < bounds.x) {
	        clampX(bounds.x);
	    } else if (hitBox.x > bounds.x + bounds.width - hitBox.width) {
	        clampX(bounds.x + bounds.width - hitBox.width);
	    }
	    if(hitBox.y < bounds.y) {
	    	clampY(bounds.y);
	    } else if(hitBox.y > bounds.y + bounds.height - hitBox.height) {
	    	clampY(bounds.y + bounds.height - hitBox.height);
		}
	}

	/**
	 * The old x is saved in lastBox, and pos moves with the box so the two stay aligned.
	 */
	void clampX(int x) {
		this.lastBox.x = this.hitBox.x;
		if (this.anchorIndex != -1) {
	    	pos.x += x - this.hitBox.x;
	    } else {
	    	pos.x = x - (pos.width - this.hitBox.width >> 1);
	    }

		this.hitBox.x = x;
	}

	void clampY(int y) {
		this.lastBox.y = this.hitBox.y;
	 	if (this.anchorIndex != -1) {
	        pos.y += y - this.hitBox.y;
	    } else {
	    	// This is moveTo's bottom alignment solved for pos.y.
	    	pos.y = y - (pos.height - this.hitBox.height);
	    }
		this.hitBox.y = y;
	}
}
