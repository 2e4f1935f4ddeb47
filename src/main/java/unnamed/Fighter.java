/*
 * Runs one fighter's per-tick animation and movement and applies the damage it takes. Input codes
 * go to setAction, which sets the walk step or starts an attack. updateAll then calls updateFrame,
 * which advances the frame, launches and moves the helper, handles the end of a sequence and
 * applies the step. The static GameEngine.moveKeyHeld is shared with input handling and decides
 * whether a finished sequence loops or returns to idle. applyAttackKind picks the damage for the
 * current level's enemy type, and applyDamage scales it by the fighter's hp band.
 */
package unnamed;

public class Fighter extends Actor {

    int hp;
    int width;
    int height;

    /**
     * The step applied on the latest tick, kept after the step itself is cleared.
     */
    int lastDx;
    int lastDy;

    int maxHp;
    int attackKind;
    int action;

    short coins;
    /**
     * setAction refuses to start an attack once this reaches 8.
     */
    byte comboCount;

    boolean attackPending;
    boolean keepMoving;
    boolean autoAdvance;

    public boolean moveLocked;
    public boolean attackLanded;

    Actor[] helpers;

    int startX;
    int startHp;
    int frameCount;

    public byte helperIndex = 0;

    /**
     * Kinds 4, 5 and 6 take column 0, 1 or 2 of the attackDamage row for the current level's enemy
     * type and pass that column on as the block index. For enemy type 1, kind 6 deals 115 before
     * scaling. Other kinds do nothing.
     */
    void applyAttackKind(int kind) {
        switch (kind) {
            case 4:
                applyDamage(CombatTable.attackDamage[GameScreen3.enemyTypes[GameEngine.level]][0], 0);
                break;
            case 5:
                applyDamage(CombatTable.attackDamage[GameScreen3.enemyTypes[GameEngine.level]][1], 1);
                break;
            case 6:
                applyDamage(CombatTable.attackDamage[GameScreen3.enemyTypes[GameEngine.level]][2], 2);
                break;
        }
    }

    /**
     * Each pair of codes (1/18, 2/20, 5/22, 6/24, 8/21) behaves the same. A move issued from idle
     * switches to state 1 and sets moveKeyHeld, which keeps the walk looping.
     */
    void setAction(int action) {
        switch (action) {
            case 1:
            case 18:
                this.action = action;
                if (state == 0) {
                    setState((byte)1, mirrored);
                    GameEngine.moveKeyHeld = true;
                }
                // Vertical moves clear any horizontal step. Down (6/24) does the same with a
                // positive step.
                stepY = -CombatTable.verticalSpeed;
                stepX = 0;
                break;
            case 2:
            case 20:
                this.action = action;
                if (state == 0) {
                    setState((byte)1, mirrored);
                    GameEngine.moveKeyHeld = true;
                }
                // State 2 is the one that gets blockDamagePercents in applyDamage. No horizontal
                // step is set while in it, but stepY is still zeroed.
                if (state != 2) {
                    stepX = -CombatTable.walkSpeed;
                }
                stepY = 0;
                break;
            case 5:
            case 22:
                this.action = action;
                if (state == 0) {
                    setState((byte)1, mirrored);
                    GameEngine.moveKeyHeld = true;
                }
                if (state != 2) {
                    stepX = CombatTable.walkSpeed;
                }
                stepY = 0;
                break;
            case 6:
            case 24:
                this.action = action;
                if (state == 0) {
                    setState((byte)1, mirrored);
                    GameEngine.moveKeyHeld = true;
                }
                stepY = CombatTable.verticalSpeed;
                stepX = 0;
                break;
            case 8:
            case 21:
                this.action = action;
                // An attack stops the walk loop. It starts only from idle, with no helper in
                // flight, no hit landed in this sequence and fewer than 8 combo hits. The result
                // of tryAttack becomes attackPending, which updateFrame later turns into the
                // attack state.
                GameEngine.moveKeyHeld = false;
                if (state != 0 || helpers[0].active || attackLanded || comboCount >= 8) {
                    break;
                }
                attackPending = tryAttack();
                break;
        }
    }

    void updateFrame() {
        frameCount++;
        // A pending attack waits for the last frame of the idle sequence and then takes the state
        // held in queuedState, so the idle loop is never cut short.
        if (attackPending && state == 0 && frame == anim.maps[0].frameCount - 1) {
            state = queuedState;
            queuedState = 0;
            mirrored = queuedMirror;
            frame = 0;
            attackPending = false;
        } else if (state != 2 && state != 7 || (state == 2 || state == 7) && frame < anim.maps[state].frameCount - 1) {
            frame++;
            // frame 6 of state 6 launches the helper from the anchor point
            if (state == 6 && frame == 6 && !helpers[0].active && !attackLanded) {
                helpers[0].active = true;
                helpers[helperIndex].state = 9;
                helpers[helperIndex].frame = 0;
                helpers[helperIndex].pos = anim.findTileOrigin(mirrored, state, frame, 28, pos.x, pos.y);
                helpers[helperIndex].stepY = 0;
                helpers[helperIndex].mirrored = mirrored;
                // The shift covers the whole sum, because + and - bind tighter than >>. With a box
                // width of 40 and a map width of 20, a mirrored launch moves x left by 30 and an
                // unmirrored one moves it right by 10.
                if (mirrored) {
                    helpers[helperIndex].stepX = -20;
                    helpers[helperIndex].pos.x -= helpers[helperIndex].pos.width + helpers[helperIndex].anim.getMapWidth(helpers[helperIndex].frame) >> 1;
                } else {
                    helpers[helperIndex].stepX = 20;
                    helpers[helperIndex].pos.x += helpers[helperIndex].pos.width - helpers[helperIndex].anim.getMapWidth(helpers[helperIndex].frame) >> 1;
                }
            } else {
                // Otherwise an active helper plays its animation. After each full cycle it moves
                // one step (20 horizontally) and is switched off once it is more than a screen
                // width past the fighter on the side the fighter faces.
                if (helpers[0].active) {
                    helpers[0].frame++;
                    if (helpers[0].frame >= helpers[0].anim.maps[helpers[0].state].frameCount) {
                        helpers[0].frame = 0;
                        helpers[0].pos.x += helpers[0].stepX;
                        helpers[0].pos.y += helpers[0].stepY;
                        if (mirrored && helpers[0].pos.x < pos.x - GameEngine.screenWidth
                                || !mirrored && helpers[0].pos.x > pos.x + GameEngine.screenWidth) {
                            helpers[0].active = false;
                        }
                    }
                }
            }
        }
        // At the end of a sequence, states 7 and 8 clamp to their last frame. Other states return
        // to idle unless moveKeyHeld is still set, in which case they loop. State 3 always returns to
        // idle because moveKeyHeld is cleared first.
        if (frame >= anim.maps[state].frameCount) {
            if (state == 8 || state == 7) {
                frame = anim.maps[state].frameCount - 1;
            } else {
                if (state == 3) {
                    GameEngine.moveKeyHeld = false;
                }
                if (!GameEngine.moveKeyHeld) {
                    state = 0;
                    if (autoAdvance) {
                        GameEngine.moveKeyHeld = true;
                    }
                }
                attackLanded = false;
                frame = 0;
            }
        }
        // In state 3 the step is applied only while moveLocked is set.
        if ((stepX != 0 || stepY != 0) && (state != 3 || moveLocked)) {
            moveTo(pos.x + stepX, pos.y + stepY);
        }
        lastDx = stepX;
        lastDy = stepY;
        // Only walking keeps its step for the next tick. In every other state setAction must
        // supply a new step each tick.
        if (state != 1) {
            stepX = 0;
            stepY = 0;
        }
        if (!keepMoving) {
            moveLocked = false;
        }
    }

    /**
     * attackKind 0, 1 and 2 select states 4, 5 and 6. Any other value, including the -1 that
     * resetFighter sets, starts nothing and returns false, so no attack is left pending.
     */
    boolean tryAttack() {
        boolean attacked = false;
        switch (attackKind) {
            case 0:
                setState((byte)4, mirrored);
                attacked = true;
                break;
            case 1:
                setState((byte)5, mirrored);
                attacked = true;
                break;
            case 2:
                setState((byte)6, mirrored);
                attacked = true;
                break;
        }
        return attacked;
    }

    /**
     * Starts a new round: hp of 1000, idle frame 0 facing unmirrored, box size taken from that
     * frame, and no attack kind, coins or helper index. The fighter's bottom edge is placed on
     * spawnBottomY. hitBox is recomputed only when the anchor index is not -1.
     */
    void resetFighter() {
        attackLanded = false;
        anchorIndex = UiConstants.keyCodes[4];
        frame = 0;
        maxHp = 1000;
        hp = maxHp;
        startHp = startX;
        frameCount = 0;
        state = 0;
        queuedState = 0;
        pos.width = anim.maps[state].frames[frame].width;
        pos.height = anim.maps[state].frames[frame].height;
        width = pos.width;
        height = pos.height;
        mirrored = false;
        queuedMirror = mirrored;
        if (anchorIndex != -1) {
            hitBox = anim.findTileOrigin(mirrored, state, frame, anchorIndex, pos.x, pos.y);
        }
        moveTo(UiConstants.spawnX, UiConstants.spawnBottomY - height);
        attackKind = -1;
        coins = 0;
        helperIndex = 0;
    }

    /**
     * On frame 0 of any state but walking, pos is pulled back by the anchor's drift from lastBox
     * and the anchor is reset, so drift cannot build up across sequences.
     */
    void updateAll() {
        updateFrame();
        updateOffset();
        applyOffset();
        if (state != 1 && frame == 0) {
            pos.x -= hitBox.x - lastBox.x;
            pos.y -= hitBox.y - lastBox.y;
            hitBox.setBounds(lastBox.x, lastBox.y, lastBox.width, lastBox.height);
        }
    }

    /**
     * Ending the current action clears moveKeyHeld. Walking or state 2 then drops to idle; ending some
     * other action drops them to idle only if moveKeyHeld is already clear.
     */
    void onActionEnd(int endedAction) {
        // Dropping attackPending cancels an attack that is still waiting for the idle sequence to
        // end.
        attackPending = false;
        if (action == endedAction) {
            GameEngine.moveKeyHeld = false;
        }
        switch (state) {
            case 1:
            case 2:
                if (!GameEngine.moveKeyHeld) {
                    setState((byte)0, mirrored);
                }
        }
    }

    // damage is scaled by the first hp threshold that the current hp lies below
    public void applyDamage(int damage, int attackIndex) {
        // Thresholds are percents of a fixed 1000, giving bands below 150, 250, 500 and 1000 hp.
        // At hp 400, 150 and 250 are passed and 500 matches, so 100 damage becomes 95; in state 2
        // with attackIndex 1 that becomes 95 * 20 / 100 = 19, and with index 0 it becomes 0. At hp
        // 1000 or more no band matches and the damage is unscaled.
        short idx = 0;
        while (idx < CombatTable.thresholdPercents.length) {
            int threshold = CombatTable.thresholdPercents[idx] * 1000 / 100;
            if (hp >= threshold) {
                idx = (short)(idx + 1);
            } else {
                damage = CombatTable.damagePercents[idx] * damage / 100;
                if (state == 2) {
                    damage = damage * CombatTable.blockDamagePercents[attackIndex] / 100;
                }
                break;
            }
        }
        hp -= damage;
    }
}
