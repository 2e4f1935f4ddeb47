package unnamed;

public class CombatTable {

    public static final int[] maxHealth = new int[] {1350, 1200, 930, 1100};

    /**
     * Each index pairs a threshold with a damage percent. For example, a fighter below 15% of 1000
     * hp takes 75% of the damage.
     */
    public static final short[] thresholdPercents;
    public static final short[] damagePercents;
    /** The damage of the player's weapons 0 to 2 (EnemyFighter.applyAttackKind). */
    public static final short[] weaponDamage;
    public static final short[][] attackDamage;
    public static final short[] blockDamagePercents;
    public static final short[] boostTableHigh;

    /**
     * One row per enemy type: HUD portrait, aggression limit (ticks), then the percent chances of
     * attack 0 and attack 1 (the rest is attack 2). See EnemyFighter.chooseAttack.
     */
    public static final short[][] profiles = new short[][]{{0, 20, 45, 35}, {1, 15, 40, 40}, {2, 10, 30, 35}, {3, 10, 35, 30}};
    /** The enemy's chase step and the camera's horizontal speed: the player's walk step. */
    public static final int walkSpeed = 12;
    /** The camera's vertical speed: the player's vertical step. */
    public static final int verticalSpeed = 6;

    static {
        thresholdPercents = new short[]{15, 25, 50, 100};
        damagePercents = new short[]{75, 90, 95, 100};
        weaponDamage = new short[]{90, 60, 100};
        // Rows are stage types 0 to 3 and columns are attacks 0 to 2.
        attackDamage = new short[][]{{90, 60, 100}, {80, 90, 115}, {60, 90, 130}, {80, 120, 135}};

        // Index 0 stays 0, so attack 0 deals nothing in state 2.
        blockDamagePercents = new short[3];
        blockDamagePercents[1] = 20;
        blockDamagePercents[2] = 100;

        boostTableHigh = new short[3];
        boostTableHigh[1] = 40;
        boostTableHigh[2] = 100;
    }
}
