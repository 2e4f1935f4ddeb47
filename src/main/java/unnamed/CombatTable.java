package unnamed;

public class CombatTable {

    public static final int[] frequencies = new int[] {1350, 1200, 930, 1100};

    /**
     * Each index pairs a threshold with a damage percent. For example, a fighter below 15% of 1000
     * hp takes 75% of the damage.
     */
    public static final short[] thresholdPercents;
    public static final short[] damagePercents;
    public static final short[] comboPercents;
    public static final short[][] attackDamage;
    public static final short[] boostTableLow;
    public static final short[] boostTableHigh;

    static {
        thresholdPercents = new short[]{15, 25, 50, 100};
        damagePercents = new short[]{75, 90, 95, 100};
        comboPercents = new short[]{90, 60, 100};
        // Rows are stage types 0 to 3 and columns are attacks 0 to 2.
        attackDamage = new short[][]{{90, 60, 100}, {80, 90, 115}, {60, 90, 130}, {80, 120, 135}};

        // Index 0 stays 0, so attack 0 deals nothing in state 2.
        boostTableLow = new short[3];
        boostTableLow[1] = 20;
        boostTableLow[2] = 100;

        boostTableHigh = new short[3];
        boostTableHigh[1] = 40;
        boostTableHigh[2] = 100;
    }
}
