package valnono.ui;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Gestionnaire d'animation du tirage des numeros.
 * Utilise un SwingWorker pour reveler les numeros un par un.
 */
public class DrawingAnimator {

    private final List<Integer> drawn;
    private final List<Integer> matched;       // null pour le mode sans matching
    private final Callback      callback;
    private SwingWorker<Void, int[]> worker;
    private boolean cancelled = false;
    private static final int DELAY_MS = 120;

    public interface Callback {
        /** Appele apres chaque numero revele. positionInDrawn = index dans la liste tiree */
        void onNumberRevealed(int positionInDrawn, int number, boolean isHit);
        /** Appele quand toute l'animation est terminee. */
        void onDrawingComplete();
    }

    /** Mode complet (avec matching). */
    public DrawingAnimator(List<Integer> drawn, List<Integer> matched, Callback callback) {
        this.drawn    = drawn;
        this.matched  = matched;
        this.callback = callback;
    }

    /** Mode simple (sans matching). */
    public DrawingAnimator(List<Integer> drawn, Callback callback) {
        this.drawn    = drawn;
        this.matched  = null;
        this.callback = callback;
    }

    public void start() {
        worker = new SwingWorker<Void, int[]>() {
            @Override
            protected Void doInBackground() throws Exception {
                // At 120 ms per number, a 20-number draw takes about 2.4 seconds.
                for (int i = 0; i < drawn.size() && !cancelled && !isCancelled(); i++) {
                    int    num  = drawn.get(i);
                    // Always false in simple mode, because matched is null there.
                    boolean hit = matched != null && matched.contains(num);
                    // Position, number, and hit flag as 1 or 0.
                    publish(new int[]{ i, num, hit ? 1 : 0 });
                    Thread.sleep(DELAY_MS);
                }
                return null;
            }

            @Override
            protected void process(List<int[]> chunks) {
                for (int[] chunk : chunks) {
                    callback.onNumberRevealed(chunk[0], chunk[1], chunk[2] == 1);
                }
            }

            @Override
            protected void done() {
                // done also runs after cancel, so the flag keeps a cancelled draw from reporting
                // completion.
                if (!cancelled) callback.onDrawingComplete();
            }
        };
        worker.execute();
    }

    public void cancel() {
        this.cancelled = true;
        // Interrupting wakes the worker from its sleep, which ends the loop early.
        if (worker != null) worker.cancel(true);
    }
}
