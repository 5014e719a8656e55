/*
 * Drives a real MainWindow with Swing clicks and reads its private fields by reflection to check
 * the selection, stake, payout table, round history, balance, reset and recharge. Each step runs
 * on the event thread through onEdt, and a fresh window is opened before each test and disposed
 * after it. The round test polls the history area from the test thread until the animated draw
 * writes to it.
 */
package valnono.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import valnono.model.KenoGame;
import valnono.model.PlayerStats;

/** Drives the real window on the display that xvfb-run gives; without a display it fails. */
class MainWindowTest {

    private MainWindow window;

    @BeforeEach
    void open() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                window = new MainWindow();
                window.setVisible(true);
            }
        });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                window.dispose();
            }
        });
    }

    @Test
    void playARoundThenClearAndRecharge() throws Exception {
        final JButton[] balls = field("ballButtons");
        final JButton btnJouer = field("btnJouer");
        onEdt(new Runnable() {
            public void run() {
                balls[9].doClick();
                // With only one ball chosen the play button stays disabled.
                assertFalse(btnJouer.isEnabled());
                // Four more clicks give five picks, which the count label below confirms.
                for (int i = 19; i < 50; i += 10) balls[i].doClick();
                ((JComboBox<?>) field("cmbMise")).setSelectedItem("2.00 €");
            }
        });
        // A second invokeAndWait lets events queued by the clicks and the combo change be handled
        // before the labels are read.
        onEdt(new Runnable() {
            public void run() {
                assertEquals("Sélection : 5 / 10 numéros", ((JLabel) field("lblSelectionCount")).getText());
                assertTrue(((JLabel) field("lblMise")).getText().matches("Mise : 2[.,]00 €"));
                // For five picks the payout table shows an entry of × 50.
                assertTrue(gainsTableTexts().contains("× 50"));
                btnJouer.doClick();
            }
        });

        final JTextArea historique = field("txtHistorique");
        // The draw is animated, so the history text is polled on the event thread every 50 ms for
        // up to 30 seconds.
        long deadline = System.currentTimeMillis() + 30000;
        final String[] text = { "" };
        while (text[0].isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            onEdt(new Runnable() {
                public void run() {
                    text[0] = historique.getText();
                }
            });
        }
        // The text itself is the failure message, so a wrong history line is shown in the report.
        assertTrue(text[0].startsWith("P1 : joué=5"), text[0]);

        onEdt(new Runnable() {
            public void run() {
                KenoGame game = field("game");
                PlayerStats stats = field("stats");
                // Balance is the starting 100, minus the 2.00 stake, plus this round's gain.
                assertEquals(100.0 - 2.0 + game.getGain(), stats.getSolde());

                ((JButton) field("btnReset")).doClick();
                assertEquals(0, game.getPlayerCount());
                // After reset every draw label shows ?? again.
                for (JLabel tirage : (JLabel[]) field("lblTirages")) assertEquals("??", tirage.getText());

                double solde = stats.getSolde();
                ((JButton) field("btnRecharger")).doClick();
                // Recharge adds 50 to the balance whatever it was.
                assertEquals(solde + 50.0, stats.getSolde());
            }
        });
    }

    @Test
    void quickPickFillsThePayoutTable() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JButton btnQuickPick = field("btnQuickPick");
                // The combo box for the quick-pick count is found among the button's siblings and
                // set to 5.
                for (Component c : btnQuickPick.getParent().getComponents()) {
                    if (c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem("5");
                }
                btnQuickPick.doClick();
                assertEquals("Sélection : 5 / 10 numéros", ((JLabel) field("lblSelectionCount")).getText());
                assertTrue(gainsTableTexts().contains("× 50"));
            }
        });
    }

    private List<String> gainsTableTexts() {
        List<String> texts = new ArrayList<>();
        // Every child of the payout panel is cast to JLabel, so any other component type would
        // throw ClassCastException.
        for (Component c : ((JPanel) field("pnlTableGains")).getComponents()) texts.add(((JLabel) c).getText());
        return texts;
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field f = MainWindow.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(window);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread; an assertion that fails inside r reaches the
        // test wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }
}
