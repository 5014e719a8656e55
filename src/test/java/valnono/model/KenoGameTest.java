/*
 * Checks KenoGame's rules through its public methods: which picks toggleNumber accepts or removes,
 * what a draw returns and how it sets matches, gain and state, that reset clears picks but keeps
 * the stake, and that setMise refuses values that are not positive.
 */
package valnono.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KenoGameTest {

    @Test
    void pickRules() {
        KenoGame game = new KenoGame();
        // Both 0 and 71 lie outside 1 to 70, so toggleNumber refuses them and returns false.
        assertFalse(game.toggleNumber(0));
        assertFalse(game.toggleNumber(71));
        assertTrue(game.toggleNumber(70));
        // A second toggle of the same number removes it and returns false, which is why the count
        // is back to zero.
        assertFalse(game.toggleNumber(70));
        assertEquals(0, game.getPlayerCount());
        for (int n = 1; n <= 10; n++) assertTrue(game.toggleNumber(n));
        // Ten picks fill the selection, so an eleventh number is refused and the count stays at
        // 10.
        assertFalse(game.toggleNumber(11));
        assertEquals(10, game.getPlayerCount());
    }

    @Test
    void drawOfFivePicks() {
        KenoGame game = new KenoGame();
        game.setMise(2.0);
        // Picks 7, 14, 21, 28 and 35.
        for (int n = 1; n <= 5; n++) game.toggleNumber(n * 7);
        assertTrue(game.canPlay());

        List<Integer> drawn = game.drawNumbers();
        assertEquals(20, drawn.size());
        assertEquals(20, drawn.stream().distinct().count());
        for (int i = 0; i < drawn.size(); i++) {
            assertTrue(drawn.get(i) >= 1 && drawn.get(i) <= 70);
            if (i > 0) assertTrue(drawn.get(i - 1) < drawn.get(i));
        }
        // retainAll keeps the player's own order, so matched numbers are expected in pick order,
        // not draw order.
        List<Integer> expected = new ArrayList<>(game.getPlayerNumbers());
        expected.retainAll(drawn);
        assertEquals(expected, game.getMatchedNumbers());
        // The gain is the multiplier for five picks and the hit count, times the stake; with 3
        // hits it is getMultiplier(5, 3) * 2.0.
        assertEquals(game.getMultiplier(5, expected.size()) * 2.0, game.getGain());
        assertEquals(KenoGame.GameState.FINISHED, game.getState());
        assertFalse(game.canPlay());

        game.reset();
        assertEquals(0, game.getPlayerCount());
        assertEquals(KenoGame.GameState.WAITING, game.getState());
        // Reset clears the picks and state but keeps the stake of 2.0.
        assertEquals(2.0, game.getMise());
    }

    @Test
    void singlePickPaysNothing() {
        KenoGame game = new KenoGame();
        game.toggleNumber(1);
        // With a single pick canPlay is false, yet drawNumbers still runs and the gain stays 0.0.
        assertFalse(game.canPlay());
        game.drawNumbers();
        assertEquals(0.0, game.getGain());
    }

    @Test
    void setMiseIgnoresZeroAndNegative() {
        KenoGame game = new KenoGame();
        game.setMise(0);
        game.setMise(-5);
        assertEquals(1.0, game.getMise());
    }
}
