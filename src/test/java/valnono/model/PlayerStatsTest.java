/*
 * Checks PlayerStats bookkeeping: how enregistrerPartie changes the balance, counters, history and
 * best gain, the return rate, and the threshold that peutJouer uses.
 */
package valnono.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlayerStatsTest {

    @Test
    void losingThenWinningRound() {
        PlayerStats stats = new PlayerStats(100.0);
        stats.enregistrerPartie(2.0, 0.0);
        stats.enregistrerPartie(2.0, 10.0);
        // Each round adds gain minus stake, so -2 then +8 give 100 - 2 + 8 = 106.
        assertEquals(106.0, stats.getSolde());
        assertEquals(2, stats.getPartiesJouees());
        assertEquals(1, stats.getPartiesGagnees());
        assertEquals(List.of(-2.0, 8.0), stats.getHistoriqueGains());
        assertEquals(10.0, stats.getMeilleurGain());
        // The rate is total gains over total stakes as a percentage: 10 / 4 = 250.
        assertEquals(250.0, stats.getTauxRetour());
    }

    @Test
    void returnRateWithNothingStaked() {
        // With nothing staked the rate is reported as 0.0.
        assertEquals(0.0, new PlayerStats(100.0).getTauxRetour());
    }

    @Test
    void peutJouerAtAndBelowTheStake() {
        PlayerStats stats = new PlayerStats(5.0);
        // A balance equal to the stake is enough to play.
        assertTrue(stats.peutJouer(5.0));
        assertFalse(stats.peutJouer(5.5));
    }
}
