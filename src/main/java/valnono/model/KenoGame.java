/*
 * Runs one round of a keno-style game in which the player picks from 2 to 10 of the numbers 1–70,
 * the game draws 20 of them, and the payout is the stake times a multiplier chosen by how many
 * numbers were picked and how many of them were drawn. The picks come from toggleNumber or
 * quickPick, and canPlay gates the draw. drawNumbers then fills the drawn and matched lists,
 * computes the gain and moves the state to FINISHED. Only reset moves the state back to WAITING;
 * it clears the lists and the gain but keeps the stake.
 */
package valnono.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KenoGame {

    public static final int TOTAL_NUMBERS = 70;
    public static final int DRAWN_COUNT = 20;
    public static final int MIN_PICK = 2;
    public static final int MAX_PICK = 10;

    public enum GameState { WAITING, DRAWING, FINISHED }
    /**
     * Each row is keyed by the pick count as a string and has 11 multipliers indexed by hit count
     * 0 to 10; for example, 4 picks with 4 hits reads row "4" index 4, which is 20, so a stake of
     * 2.0 pays 40.0.
     */
    private static final Map<String, double[]> GAIN_TABLE = new LinkedHashMap<>();

    static {
        GAIN_TABLE.put("2",  new double[]{0, 0,   3,    0,    0,    0,   0,   0,    0,    0,    0});
        GAIN_TABLE.put("3",  new double[]{0, 0,   1,    2,    0,    0,   0,   0,    0,    0,    0});
        GAIN_TABLE.put("4",  new double[]{0, 0,   1,    2,    20,   0,   0,   0,    0,    0,    0});
        GAIN_TABLE.put("5",  new double[]{0, 0,   0,    2,    5,    50,  0,   0,    0,    0,    0});
        GAIN_TABLE.put("6",  new double[]{0, 0,   0,    1,    3,    15,  200, 0,    0,    0,    0});
        GAIN_TABLE.put("7",  new double[]{0, 0,   0,    1,    2,    5,   50,  500,  0,    0,    0});
        GAIN_TABLE.put("8",  new double[]{0, 0,   0,    0,    2,    4,   20,  100,  2000, 0,    0});
        GAIN_TABLE.put("9",  new double[]{0, 0,   0,    0,    1,    3,   10,  50,   500,  5000, 0});
        GAIN_TABLE.put("10", new double[]{0, 0,   0,    0,    0,    2,   5,   20,   100,  2000, 50000});
    }

    private List<Integer> playerNumbers;   // Numéros choisis par le joueur
    private List<Integer> drawnNumbers;    // Numéros tirés
    private List<Integer> matchedNumbers;  // Numéros en commun
    private double mise;
    private double gain;
    private GameState state;

    public KenoGame() {
        this.playerNumbers = new ArrayList<>();
        this.drawnNumbers = new ArrayList<>();
        this.matchedNumbers = new ArrayList<>();
        this.mise = 1.0;
        this.gain = 0.0;
        this.state = GameState.WAITING;
    }

    public void reset() {
        playerNumbers.clear();
        drawnNumbers.clear();
        matchedNumbers.clear();
        gain = 0.0;
        state = GameState.WAITING;
    }

    /**
     * Returns true only when the number was added; it returns false when the number is outside
     * 1–70, when it was already picked and is now removed, or when 10 numbers are already picked,
     * so callers must check the selection to tell these cases apart.
     */
    public boolean toggleNumber(int number) {
        if (number < 1 || number > TOTAL_NUMBERS) return false;
        if (playerNumbers.contains(number)) {
            playerNumbers.remove(Integer.valueOf(number));
            return false; // désélectionné
        } else {
            if (playerNumbers.size() >= MAX_PICK) return false;
            playerNumbers.add(number);
            Collections.sort(playerNumbers);
            return true; // sélectionné
        }
    }

    public List<Integer> drawNumbers() {
        drawnNumbers.clear();
        matchedNumbers.clear();

        // Créer la pool de numéros disponibles
        List<Integer> pool = new ArrayList<>();
        for (int i = 1; i <= TOTAL_NUMBERS; i++) {
            pool.add(i);
        }

        // Mélanger et piocher 20 numéros
        Collections.shuffle(pool, new Random());
        // Copying the subList keeps no view of the local pool; because this replaces the list
        // object, read-only views taken earlier wrap the old list cleared above and stay empty.
        drawnNumbers = new ArrayList<>(pool.subList(0, DRAWN_COUNT));
        Collections.sort(drawnNumbers);

        // Calculer les correspondances
        for (int n : playerNumbers) {
            // The player's picks are already sorted, so the matches come out ascending; the sort
            // below keeps that true anyway.
            if (drawnNumbers.contains(n)) {
                matchedNumbers.add(n);
            }
        }
        Collections.sort(matchedNumbers);

        // Calculer le gain
        gain = calculateGain();
        // The gain is set before the state so that any reader of FINISHED sees the final payout.
        state = GameState.FINISHED;

        return new ArrayList<>(drawnNumbers);
    }

    private double calculateGain() {
        int played = playerNumbers.size();
        int matched = matchedNumbers.size();

        // A selection of 1 pick, or more than 10 picks from quickPick, pays nothing.
        if (played < MIN_PICK || played > MAX_PICK) return 0.0;

        double[] row = GAIN_TABLE.get(String.valueOf(played));
        // Hits can never exceed picks, so with 10 or fewer picks the index stays within the 11
        // entries; this check only guards the lookup.
        if (row == null || matched >= row.length) return 0.0;

        // For example, 6 picks with 5 hits and a stake of 1.0 gives 15.0.
        return row[matched] * mise;
    }

    /**
     * The picks are distinct because they come from a shuffled 1–70 pool, a count above 70 is
     * capped at 70, and a count of 0 or less leaves the selection empty; the state and the drawn
     * numbers are left unchanged.
     */
    public void quickPick(int count) {
        playerNumbers.clear();
        List<Integer> pool = new ArrayList<>();
        for (int i = 1; i <= TOTAL_NUMBERS; i++) pool.add(i);
        Collections.shuffle(pool, new Random());
        for (int i = 0; i < count && i < pool.size(); i++) {
            playerNumbers.add(pool.get(i));
        }
        Collections.sort(playerNumbers);
    }

    public List<Integer> getPlayerNumbers() { return Collections.unmodifiableList(playerNumbers); }
    public List<Integer> getDrawnNumbers() { return Collections.unmodifiableList(drawnNumbers); }
    public List<Integer> getMatchedNumbers() { return Collections.unmodifiableList(matchedNumbers); }
    public double getMise() { return mise; }
    public double getGain() { return gain; }
    public GameState getState() { return state; }
    public int getPlayerCount() { return playerNumbers.size(); }
    public int getMatchedCount() { return matchedNumbers.size(); }

    /**
     * A zero or negative stake is ignored and the previous stake is kept.
     */
    public void setMise(double mise) { if (mise > 0) this.mise = mise; }
    public boolean canPlay() { return playerNumbers.size() >= MIN_PICK && state == GameState.WAITING; }

    /**
     * Returns the raw multiplier, not scaled by the stake, and 0 for an unknown pick count or an
     * out-of-range hit count.
     */
    public double getMultiplier(int played, int matched) {
        double[] row = GAIN_TABLE.get(String.valueOf(played));
        if (row == null || matched < 0 || matched >= row.length) return 0;
        return row[matched];
    }

    public static Map<String, double[]> getGainTable() { return Collections.unmodifiableMap(GAIN_TABLE); }
}
