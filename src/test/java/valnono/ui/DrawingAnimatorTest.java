/*
 * Checks that DrawingAnimator sends each drawn number to its Callback in order with its hit flag,
 * then signals completion once, and that cancel stops the completion signal. Events are stored as
 * strings, and a latch lets the test thread wait for onDrawingComplete.
 */
package valnono.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DrawingAnimatorTest {

    private final List<String> events = new ArrayList<>();
    private final CountDownLatch complete = new CountDownLatch(1);

    private final DrawingAnimator.Callback recorder = new DrawingAnimator.Callback() {
        public void onNumberRevealed(int positionInDrawn, int number, boolean isHit) {
            events.add(positionInDrawn + ":" + number + ":" + isHit);
        }

        public void onDrawingComplete() {
            events.add("complete");
            complete.countDown();
        }
    };

    @Test
    void fullModeReportsEachNumberThenCompletesOnce() throws Exception {
        // Numbers 3, 7 and 12 are drawn and 7 is the only hit.
        new DrawingAnimator(List.of(3, 7, 12), List.of(7), recorder).start();
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        // An empty task on the event thread runs after any callbacks already queued, so events is
        // read only once they have finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { }
        });
        assertEquals(List.of("0:3:false", "1:7:true", "2:12:false", "complete"), events);
    }

    @Test
    void cancelledDrawNeverCompletes() throws Exception {
        DrawingAnimator animator = new DrawingAnimator(List.of(1, 2, 3, 4, 5), recorder);
        animator.start();
        // Cancels right after start, before the draw can run to its end.
        animator.cancel();
        // SwingWorker hands done() to the event thread through a timer of about 33 ms; let it run.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { }
        });
        assertFalse(events.contains("complete"));
    }
}
