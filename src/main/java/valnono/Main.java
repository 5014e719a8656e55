/*
 * Starts the program by building MainWindow and showing it on the Swing event thread.
 */
package valnono;

import javax.swing.SwingUtilities;

import valnono.ui.MainWindow;

public class Main {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainWindow().setVisible(true);
            }
        });
    }
}
