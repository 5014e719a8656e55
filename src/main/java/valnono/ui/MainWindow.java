/*
 * Swing window for a Keno game: it lays out a 70-button number grid, a control card, session
 * statistics, a payout table, a history log and a footer of drawn-number labels, and sends user
 * actions to a KenoGame and a PlayerStats. Ball clicks and Quick Pick change the game's selection
 * and then redraw the grid, the control card and the payout table from it. JOUER checks the
 * selection and the balance, then startDraw disables the controls, draws, and hands the result to
 * a DrawingAnimator whose callback reveals the numbers one by one. When the draw completes, the
 * stake and gain are recorded and the final result is shown. The refresh methods only read game
 * and stats, so they can run at any time after buildUI has created every label they touch.
 */
package valnono.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import valnono.model.KenoGame;
import valnono.model.PlayerStats;

public class MainWindow extends JFrame {

  // -------------------------------------------------------------------------
  // Design tokens
  // -------------------------------------------------------------------------
  public static final Color BG_DARK = new Color(246, 248, 252);
  public static final Color BG_PANEL = new Color(255, 255, 255);
  public static final Color BG_CARD = new Color(250, 252, 255);
  public static final Color ACCENT_GOLD = new Color(184, 125, 15);
  public static final Color ACCENT_GREEN = new Color(26, 140, 72);
  public static final Color ACCENT_RED = new Color(200, 55, 55);
  public static final Color TEXT_PRIMARY = new Color(32, 42, 62);
  public static final Color TEXT_MUTED = new Color(95, 108, 132);
  public static final Color BALL_NORMAL = new Color(238, 243, 250);
  public static final Color BALL_PLAYER = new Color(255, 211, 86);
  public static final Color BALL_DRAWN = new Color(232, 92, 92);
  public static final Color BALL_MATCH = new Color(42, 166, 96);
  public static final Color BALL_HOVER = new Color(220, 232, 248);
  public static final Color BORDER_LIGHT = new Color(205, 214, 228);

  /**
   * Pattern with a literal euro suffix; digits and separator come from the default locale's
   * symbols, so 1.0 prints as "1.00 €" or "1,00 €" depending on where it runs.
   */
  private static final DecimalFormat FMT_EUR = new DecimalFormat("0.00 €");

  // Taille d'une boule
  private static final int BALL_SIZE = 46;

  // -------------------------------------------------------------------------
  // État
  // -------------------------------------------------------------------------
  private KenoGame game = new KenoGame();
  /**
   * Session wallet starting at 100.0, the same figure the header label shows before its first
   * refresh.
   */
  private PlayerStats stats = new PlayerStats(100.0);

  // -------------------------------------------------------------------------
  // Composants
  // -------------------------------------------------------------------------
  private JButton[] ballButtons; // 70 boutons pour la grille
  private JLabel lblSolde;
  private JLabel lblMise;
  private JLabel lblGain;
  private JLabel lblPartiesJouees;
  private JLabel lblSelectionCount;
  private JLabel lblStatRetour;
  private JLabel lblMeilleurGain;
  private JButton btnJouer;
  private JButton btnQuickPick;
  private JButton btnReset;
  private JButton btnRecharger;
  private JComboBox cmbMise;
  private JTextArea txtHistorique;
  private JPanel pnlTirage; // boules tirées (20)
  /**
   * Slot i shows the i-th number revealed by the animator; the callback's index is used directly
   * as the array position.
   */
  private JLabel[] lblTirages; // 20 labels
  private JProgressBar barAnimation;
  private JLabel lblResultat;
  private JPanel pnlTableGains;

  // Animateur
  private DrawingAnimator animator;

  // -------------------------------------------------------------------------
  // Constructeur
  // -------------------------------------------------------------------------
  public MainWindow() {
    // buildUI must run before refreshUI, because every refresh method writes to labels and buttons
    // that only the build methods create.
    initFrame();
    buildUI();
    refreshUI();
  }

  private void initFrame() {
    setTitle("Sample Studio Keno (FDJ)");
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setMinimumSize(new Dimension(1100, 750));
    setPreferredSize(new Dimension(1200, 820));
    getContentPane().setBackground(BG_DARK);
    setLocationRelativeTo(null);
    // Packs to the preferred size set above; the content built later is placed into this
    // already-sized frame.
    pack();
  }

  // -------------------------------------------------------------------------
  // Construction UI
  // -------------------------------------------------------------------------
  private void buildUI() {
    setLayout(new BorderLayout(8, 8));
    ((JPanel) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
    getContentPane().setBackground(BG_DARK);

    add(buildHeader(), BorderLayout.NORTH);

    JSplitPane center = new JSplitPane(
      JSplitPane.HORIZONTAL_SPLIT,
      buildCenterPanel(),
      buildRightPanel()
    );
    // Gives the ball grid about 730 px on the left; the remaining width goes to the stacked cards
    // on the right.
    center.setDividerLocation(730);
    center.setDividerSize(4);
    center.setBackground(BG_DARK);
    center.setBorder(null);
    add(center, BorderLayout.CENTER);

    add(buildFooter(), BorderLayout.SOUTH);
  }

  // ── En-tête ──────────────────────────────────────────────────────────────
  private JPanel buildHeader() {
    JPanel p = new JPanel(new BorderLayout());
    p.setBackground(BG_PANEL);
    p.setBorder(
      new CompoundBorder(
        new LineBorder(ACCENT_GOLD, 2, true),
        new EmptyBorder(8, 16, 8, 16)
      )
    );

    // Spaced capitals used as the title; the subtitle below it states the 2 to 10 picks out of 70
    // rule that onJouer enforces through canPlay.
    JLabel title = new JLabel("🎱  K E N O");
    title.setFont(new Font("SansSerif", Font.BOLD, 28));
    title.setForeground(ACCENT_GOLD);
    p.add(title, BorderLayout.WEST);

    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 0));
    right.setBackground(BG_PANEL);
    // Placeholder text only; refreshControls overwrites both labels with formatted values from
    // stats and game during construction.
    lblSolde = makeInfoLabel("Solde : 100,00 €", TEXT_PRIMARY, 15);
    lblMise = makeInfoLabel("Mise : 1,00 €", TEXT_MUTED, 13);
    right.add(lblMise);
    right.add(lblSolde);
    p.add(right, BorderLayout.EAST);

    JLabel sub = new JLabel(
      "Choisissez entre 2 et 10 numéros parmi 70 — 20 numéros tirés"
    );
    sub.setFont(new Font("SansSerif", Font.ITALIC, 11));
    sub.setForeground(TEXT_MUTED);
    sub.setHorizontalAlignment(SwingConstants.CENTER);
    p.add(sub, BorderLayout.SOUTH);
    return p;
  }

  // ── Panneau central : grille 70 boules ───────────────────────────────────
  private JPanel buildCenterPanel() {
    JPanel outer = new JPanel(new BorderLayout(0, 8));
    outer.setBackground(BG_DARK);

    // Titre section
    JLabel lbl = new JLabel(
      "  VOTRE GRILLE  —  Cliquez pour sélectionner vos numéros"
    );
    lbl.setFont(new Font("SansSerif", Font.BOLD, 13));
    lbl.setForeground(ACCENT_GOLD);
    outer.add(lbl, BorderLayout.NORTH);

    // Grille 70 boutons (10 colonnes × 7 lignes)
    JPanel grid = new JPanel(new GridLayout(7, 10, 5, 5));
    grid.setBackground(BG_DARK);
    grid.setBorder(new EmptyBorder(4, 4, 4, 4));

    ballButtons = new JButton[KenoGame.TOTAL_NUMBERS];
    for (int i = 0; i < KenoGame.TOTAL_NUMBERS; i++) {
      // Copied into a final local so each listener keeps its own number instead of the shared loop
      // counter.
      final int num = i + 1;
      JButton btn = new JButton(String.valueOf(num));
      btn.setFont(new Font("SansSerif", Font.BOLD, 12));
      btn.setForeground(TEXT_PRIMARY);
      btn.setBackground(BALL_NORMAL);
      btn.setBorder(new LineBorder(BORDER_LIGHT, 1, true));
      btn.setFocusPainted(false);
      btn.setPreferredSize(new Dimension(BALL_SIZE, BALL_SIZE));
      btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      btn.setOpaque(true);
      btn.addMouseListener(
        new MouseAdapter() {
          public void mouseEntered(MouseEvent e) {
            // Hover tint only while the game is waiting for a selection and only on numbers not
            // already picked, so a yellow pick is never overwritten.
            if (
              MainWindow.this.game.getState() ==
              KenoGame.GameState.WAITING &&
              !MainWindow.this.game.getPlayerNumbers().contains(num)
            ) btn.setBackground(BALL_HOVER);
          }

          public void mouseExited(MouseEvent e) {
            // Restores the neutral colour on exit, but leaves picked and drawn numbers alone so
            // their yellow, red or green state survives the mouse passing over them.
            if (
              !MainWindow.this.game.getPlayerNumbers().contains(num) &&
              !MainWindow.this.game.getDrawnNumbers().contains(num)
            ) btn.setBackground(BALL_NORMAL);
          }
        }
      );
      btn.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            MainWindow.this.onBallClick(num);
          }
        }
      );
      ballButtons[i] = btn;
      grid.add(btn);
    }

    // Both scrollbars are disabled, so the pane only clips the grid rather than letting it scroll.
    JScrollPane scrollGrid = new JScrollPane(
      grid,
      JScrollPane.VERTICAL_SCROLLBAR_NEVER,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    );

    outer.add(scrollGrid, BorderLayout.CENTER);

    // Légende
    outer.add(buildLegend(), BorderLayout.SOUTH);
    return outer;
  }

  private JPanel buildLegend() {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 4));
    p.setBackground(BG_DARK);
    addLegendItem(p, BALL_NORMAL, "Non sélectionné");
    addLegendItem(p, BALL_PLAYER, "Votre choix");
    addLegendItem(p, BALL_DRAWN, "Tiré");
    addLegendItem(p, BALL_MATCH, "Trouvé !");
    return p;
  }

  private void addLegendItem(JPanel p, Color color, String text) {
    JLabel dot = new JLabel("●");
    dot.setForeground(color);
    dot.setFont(new Font("SansSerif", Font.PLAIN, 16));
    JLabel lbl = new JLabel(text);
    lbl.setForeground(TEXT_MUTED);
    lbl.setFont(new Font("SansSerif", Font.PLAIN, 11));
    p.add(dot);
    p.add(lbl);
  }

  // ── Panneau droit ────────────────────────────────────────────────────────
  private JPanel buildRightPanel() {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBackground(BG_DARK);

    // Cards stack top to bottom in this order, separated by 8 px struts.
    p.add(buildControlsPanel());
    p.add(Box.createVerticalStrut(8));
    p.add(buildStatsPanel());
    p.add(Box.createVerticalStrut(8));
    p.add(buildGainsTablePanel());
    p.add(Box.createVerticalStrut(8));
    p.add(buildHistoriquePanel());
    return p;
  }

  // ── Contrôles ────────────────────────────────────────────────────────────
  private JPanel buildControlsPanel() {
    JPanel p = createCard("CONTRÔLES");
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

    // Ligne mise
    JPanel miseRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
    miseRow.setBackground(BG_CARD);
    miseRow.add(makeLabel("Mise :"));
    // Stake labels use a dot decimal separator; onMiseChanged strips the " €" suffix before
    // parsing them.
    String[] mises = { "0.50 €", "1.00 €", "2.00 €", "5.00 €", "10.00 €" };
    cmbMise = new JComboBox(mises);
    // Selects "1.00 €". The listener is attached afterwards, so this preset does not call
    // onMiseChanged, and the game keeps its own starting stake until the user picks another entry.
    cmbMise.setSelectedIndex(1);
    cmbMise.setBackground(BG_PANEL);
    cmbMise.setForeground(TEXT_PRIMARY);
    cmbMise.setFont(new Font("SansSerif", Font.BOLD, 13));
    cmbMise.setPreferredSize(new Dimension(110, 30));
    cmbMise.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          MainWindow.this.onMiseChanged();
        }
      }
    );
    miseRow.add(cmbMise);
    p.add(miseRow);

    // Ligne quick pick
    JPanel qpRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 4));
    qpRow.setBackground(BG_CARD);
    qpRow.add(makeLabel("Quick Pick :"));
    String[] counts = { "2", "3", "4", "5", "6", "7", "8", "9", "10" };
    final JComboBox cmbQP = new JComboBox(counts);
    // Index 3 preselects "4" numbers for Quick Pick.
    cmbQP.setSelectedIndex(3);
    cmbQP.setBackground(BG_PANEL);
    cmbQP.setForeground(TEXT_PRIMARY);
    cmbQP.setPreferredSize(new Dimension(60, 28));
    qpRow.add(cmbQP);

    btnQuickPick = makeButton("🎲 Quick Pick", ACCENT_GOLD, BG_DARK);
    btnQuickPick.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The combo only holds the strings "2" to "10", so parseInt always gets a plain integer.
          int n = Integer.parseInt((String) cmbQP.getSelectedItem());
          // Lets the game choose n numbers, then runs the same three refreshes as a manual ball
          // click so the grid, counter and payout table stay in step.
          MainWindow.this.game.quickPick(n);
          MainWindow.this.refreshBalls();
          MainWindow.this.refreshControls();
          MainWindow.this.refreshGainsTable(MainWindow.this.game.getPlayerCount());
        }
      }
    );
    qpRow.add(btnQuickPick);
    p.add(qpRow);

    // Ligne boutons principaux
    JPanel btnRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 6));
    btnRow.setBackground(BG_CARD);

    btnJouer = makeButton("▶  JOUER", ACCENT_GREEN, BG_DARK);
    btnJouer.setFont(new Font("SansSerif", Font.BOLD, 15));
    btnJouer.setPreferredSize(new Dimension(130, 38));
    btnJouer.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          MainWindow.this.onJouer();
        }
      }
    );

    btnReset = makeButton("🔄 Effacer", ACCENT_RED, BG_DARK);
    btnReset.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          MainWindow.this.onReset();
        }
      }
    );

    btnRecharger = makeButton("💳 +50 €", new Color(80, 160, 255), BG_DARK);
    btnRecharger.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Adds 50.0 to the balance and runs a full refresh, so the balance label and the JOUER
          // enablement reflect the new funds at once.
          MainWindow.this.stats.rechargeSolde(50.0);
          MainWindow.this.refreshUI();
        }
      }
    );

    btnRow.add(btnJouer);
    btnRow.add(btnReset);
    btnRow.add(btnRecharger);
    p.add(btnRow);

    // Compteur de sélection
    lblSelectionCount =
      new JLabel(
        "Sélection : 0 / 10 numéros"
      );
    lblSelectionCount.setForeground(ACCENT_GOLD);
    lblSelectionCount.setFont(new Font("SansSerif", Font.BOLD, 12));
    lblSelectionCount.setAlignmentX(Component.CENTER_ALIGNMENT);
    p.add(Box.createVerticalStrut(4));
    p.add(lblSelectionCount);

    return p;
  }

  // ── Statistiques ─────────────────────────────────────────────────────────
  private JPanel buildStatsPanel() {
    JPanel p = createCard("STATISTIQUES SESSION");
    // Four label/value rows in two columns, filled row by row in the order the components are
    // added.
    p.setLayout(new GridLayout(4, 2, 6, 4));
    p.add(makeLabel("Parties jouées :"));
    lblPartiesJouees = makeInfoLabel("0", TEXT_PRIMARY, 13);
    p.add(lblPartiesJouees);
    p.add(makeLabel("Gain de la partie :"));
    lblGain = makeInfoLabel("—", ACCENT_GREEN, 14);
    p.add(lblGain);
    p.add(makeLabel("Taux de retour :"));
    lblStatRetour = makeInfoLabel("— %", TEXT_MUTED, 12);
    p.add(lblStatRetour);
    p.add(makeLabel("Meilleur gain :"));
    lblMeilleurGain = makeInfoLabel("0,00 €", ACCENT_GOLD, 12);
    p.add(lblMeilleurGain);
    return p;
  }

  // ── Table des gains ───────────────────────────────────────────────────────
  private JPanel buildGainsTablePanel() {
    JPanel outer = createCard("TABLE DES GAINS (× mise)");
    outer.setLayout(new BorderLayout());

    pnlTableGains = new JPanel(new GridBagLayout());
    pnlTableGains.setBackground(BG_CARD);
    // Fills the table before it is wrapped in the scroll pane. With no numbers picked, it takes
    // the hint branch as long as MIN_PICK is above zero.
    refreshGainsTable(0);

    JScrollPane scroll = new JScrollPane(pnlTableGains);
    scroll.setBackground(BG_CARD);
    scroll.setBorder(null);
    // The zero width leaves the width to the layout, while the height of 140 px caps the visible
    // rows; taller tables scroll.
    scroll.setPreferredSize(new Dimension(0, 140));
    outer.add(scroll, BorderLayout.CENTER);
    return outer;
  }

  // ── Historique ────────────────────────────────────────────────────────────
  private JPanel buildHistoriquePanel() {
    JPanel p = createCard("HISTORIQUE");
    p.setLayout(new BorderLayout());
    // Read-only log; showResult inserts new lines at the top.
    txtHistorique = new JTextArea(4, 20);
    txtHistorique.setEditable(false);
    txtHistorique.setBackground(BG_DARK);
    txtHistorique.setForeground(TEXT_MUTED);
    txtHistorique.setFont(new Font("Monospaced", Font.PLAIN, 11));
    txtHistorique.setBorder(new EmptyBorder(4, 6, 4, 6));
    JScrollPane scroll = new JScrollPane(txtHistorique);
    scroll.setBorder(null);
    p.add(scroll, BorderLayout.CENTER);
    return p;
  }

  // ── Footer (résultat du tirage) ───────────────────────────────────────────
  private JPanel buildFooter() {
    JPanel p = new JPanel(new BorderLayout(8, 0));
    p.setBackground(BG_PANEL);
    p.setBorder(
      new CompoundBorder(
        new LineBorder(BORDER_LIGHT, 1),
        new EmptyBorder(8, 10, 8, 10)
      )
    );

    // Message principal
    lblResultat =
      new JLabel(
        "Sélectionnez vos numéros et cliquez sur JOUER",
        SwingConstants.CENTER
      );
    lblResultat.setFont(new Font("SansSerif", Font.BOLD, 15));
    lblResultat.setForeground(TEXT_MUTED);
    p.add(lblResultat, BorderLayout.NORTH);

    // Boules tirées (20 labels)
    pnlTirage = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 4));
    pnlTirage.setBackground(BG_PANEL);
    lblTirages = new JLabel[KenoGame.DRAWN_COUNT];
    // One placeholder label per drawn number, shown as "??" until the animator reveals its slot.
    for (int i = 0; i < KenoGame.DRAWN_COUNT; i++) {
      lblTirages[i] = new JLabel("??");
      lblTirages[i].setFont(new Font("SansSerif", Font.BOLD, 11));
      lblTirages[i].setForeground(TEXT_MUTED);
      lblTirages[i].setPreferredSize(new Dimension(38, 28));
      lblTirages[i].setHorizontalAlignment(SwingConstants.CENTER);
      lblTirages[i].setOpaque(true);
      lblTirages[i].setBackground(BALL_NORMAL);
      lblTirages[i].setBorder(new LineBorder(BORDER_LIGHT, 1, true));
      pnlTirage.add(lblTirages[i]);
    }
    p.add(pnlTirage, BorderLayout.CENTER);

    // Barre de progression tirage
    barAnimation = new JProgressBar(0, 100);
    barAnimation.setStringPainted(false);
    barAnimation.setBackground(BG_PANEL);
    barAnimation.setForeground(ACCENT_GOLD);
    // Hidden until startDraw shows it; it is hidden again on completion and on reset.
    barAnimation.setVisible(false);
    p.add(barAnimation, BorderLayout.SOUTH);

    return p;
  }

  // =========================================================================
  // LOGIQUE UI
  // =========================================================================

  private void onBallClick(int num) {
    // Selection changes are ignored outside the WAITING state, so a click during or after a draw
    // cannot alter the numbers the payout is computed from.
    if (game.getState() != KenoGame.GameState.WAITING) return;
    game.toggleNumber(num);
    refreshBalls();
    refreshControls();
    refreshGainsTable(game.getPlayerCount());
  }

  private void onMiseChanged() {
    String s = (String) cmbMise.getSelectedItem();
    // Turns the combo text into a number: "0.50 €" becomes "0.50" and then 0.5. The comma
    // replacement also accepts strings written with a comma separator.
    double v = Double.parseDouble(s.replace(" €", "").replace(",", "."));
    game.setMise(v);
    // Only the control card changes with the stake: the balance check for JOUER and the stake
    // label both depend on it.
    refreshControls();
  }

  private void onJouer() {
    // The selection is checked before the balance, so an invalid pick reports the selection error
    // even when funds are also short.
    if (!game.canPlay()) {
      JOptionPane.showMessageDialog(
        this,
        "Choisissez entre 2 et 10 numéros !",
        "Sélection invalide",
        JOptionPane.WARNING_MESSAGE
      );
      return;
    }
    // Only tests whether the balance covers the stake; the stake is recorded later by
    // onDrawingComplete, not here.
    if (!stats.peutJouer(game.getMise())) {
      JOptionPane.showMessageDialog(
        this,
        "Solde insuffisant ! Rechargez votre compte.",
        "Solde insuffisant",
        JOptionPane.WARNING_MESSAGE
      );
      return;
    }
    startDraw();
  }

  private void onReset() {
    // Asks any running animator to stop before the game is reset, so no reveal from the old draw
    // lands on the cleared display.
    if (animator != null) animator.cancel();
    game.reset();
    // Puts every footer label back to "??" before refreshUI repaints the grid and panels from the
    // reset game.
    resetTirageDisplay();
    refreshUI();
    lblResultat.setForeground(TEXT_MUTED);
    lblResultat.setText(
      "Sélectionnez vos numéros et cliquez sur JOUER"
    );
    barAnimation.setVisible(false);
  }

  private void startDraw() {
    // Disables the grid and controls first, so nothing can change the selection or the stake while
    // numbers are being revealed.
    setControlsEnabled(false);
    barAnimation.setValue(0);
    barAnimation.setVisible(true);
    lblResultat.setForeground(ACCENT_GOLD);
    lblResultat.setText("⏳  Tirage en cours...");

    // Clears the labels from the previous round, because reveals only overwrite the slots they
    // reach.
    resetTirageDisplay();

    // Tirage
    List<Integer> drawn = new ArrayList<>(game.drawNumbers());

    animator = new DrawingAnimator(
      drawn,
      game.getMatchedNumbers(),
      new DrawingAnimator.Callback() {
        public void onNumberRevealed(
          int index,
          int number,
          boolean isMatch
        ) {
          // Index runs over the draw order, so slot index in the footer shows the index-th
          // revealed number.
          JLabel lbl = lblTirages[index];
          lbl.setText(String.valueOf(number));
          lbl.setForeground(isMatch ? BALL_MATCH : TEXT_PRIMARY);
          lbl.setBackground(
            isMatch
              ? new Color(221, 246, 231)
              : new Color(255, 232, 232)
          );
          lbl.setBorder(
            new LineBorder(
              isMatch ? BALL_MATCH : BALL_DRAWN,
              1,
              true
            )
          );

          // Colorier le bouton de la grille
          ballButtons[number - 1].setBackground(
            game.getMatchedNumbers().contains(number)
              ? BALL_MATCH
              : BALL_DRAWN
          );

          // Progress as a share of DRAWN_COUNT; with 20 draws, index 0 gives 5, index 9 gives 50
          // and index 19 gives 100.
          int pct = (int) ((index + 1) * 100.0 / KenoGame.DRAWN_COUNT);
          barAnimation.setValue(pct);
        }

        public void onDrawingComplete() {
          // Enregistrer la partie dans PlayerStats
          stats.enregistrerPartie(
            game.getMise(),
            game.getGain()
          );
          barAnimation.setValue(100);

          // Afficher le résultat final
          SwingUtilities.invokeLater(
            new Runnable() {
              public void run() {
                showResult();
                refreshUI();
                // Re-enables the controls. JOUER still depends on game.canPlay(), and refreshUI
                // has already applied the balance check to it.
                setControlsEnabled(true);
                barAnimation.setVisible(false);
              }
            }
          );
        }
      }
    );
    animator.start();
  }

  private void showResult() {
    double gain = game.getGain();
    int matched = game.getMatchedCount();
    int played = game.getPlayerCount();

    // Any positive gain counts as a win. A gain of zero gives the red message, even when some
    // numbers matched but the table pays nothing for that count.
    if (gain > 0) {
      lblResultat.setForeground(ACCENT_GREEN);
      lblResultat.setText(
        String.format(
          "🎉  GAGNÉ ! %d trouvé(s) sur %d — Gain : %s",
          matched,
          played,
          FMT_EUR.format(gain)
        )
      );
    } else {
      lblResultat.setForeground(ACCENT_RED);
      lblResultat.setText(
        String.format(
          "❌  %d trouvé(s) sur %d — Aucun gain cette fois.",
          matched,
          played
        )
      );
    }

    // Ajout à l'historique
    String line = String.format(
      "P%d : joué=%d trouvé=%d mise=%s gain=%s net=%s%n",
      stats.getPartiesJouees(),
      played,
      matched,
      FMT_EUR.format(game.getMise()),
      FMT_EUR.format(gain),
      FMT_EUR.format(gain - game.getMise())
    );
    txtHistorique.insert(line, 0);
  }

  // =========================================================================
  // REFRESH
  // =========================================================================
  private void refreshUI() {
    // Runs every refresh in one pass; each reads the current game and stats, so the order among
    // them does not matter.
    refreshBalls();
    refreshControls();
    refreshStats();
    refreshGainsTable(game.getPlayerCount());
  }

  private void refreshBalls() {
    List<Integer> player = game.getPlayerNumbers();
    List<Integer> drawn = game.getDrawnNumbers();
    List<Integer> matched = game.getMatchedNumbers();
    // Drawn numbers that did not match turn red only once the game is FINISHED, so the grid gives
    // nothing away before the result is final.
    boolean finished = game.getState() == KenoGame.GameState.FINISHED;

    for (int i = 0; i < KenoGame.TOTAL_NUMBERS; i++) {
      int num = i + 1;
      JButton btn = ballButtons[i];
      boolean isPlayer = player.contains(num);
      boolean isDrawn = drawn.contains(num);
      boolean isMatched = matched.contains(num);

      // Priority is matched (green), then drawn with the game finished (red), then picked
      // (yellow), then neutral. A matched number is both picked and drawn, so it must be tested
      // first.
      if (isMatched) {
        btn.setBackground(BALL_MATCH);
        btn.setForeground(Color.WHITE);
      } else if (isDrawn && finished) {
        btn.setBackground(BALL_DRAWN);
        btn.setForeground(Color.WHITE);
      } else if (isPlayer) {
        btn.setBackground(BALL_PLAYER);
        btn.setForeground(TEXT_PRIMARY);
      } else {
        btn.setBackground(BALL_NORMAL);
        btn.setForeground(TEXT_PRIMARY);
      }
      // Buttons are only clickable in WAITING; onBallClick repeats the same check as a guard.
      btn.setEnabled(game.getState() == KenoGame.GameState.WAITING);
    }
  }

  private void refreshControls() {
    int count = game.getPlayerCount();
    lblSelectionCount.setText(
      "Sélection : " + count + " / " + KenoGame.MAX_PICK + " numéros"
    );
    // Turns green once the count reaches MIN_PICK; the upper bound is kept by the game, not
    // checked here.
    lblSelectionCount.setForeground(count >= KenoGame.MIN_PICK ? ACCENT_GREEN : ACCENT_GOLD);

    lblSolde.setText("Solde : " + FMT_EUR.format(stats.getSolde()));
    // Below 5 the balance shows in red, whatever the current stake is.
    lblSolde.setForeground(
      stats.getSolde() < 5 ? ACCENT_RED : TEXT_PRIMARY
    );

    lblMise.setText("Mise : " + FMT_EUR.format(game.getMise()));

    // JOUER needs both a valid pick count and enough balance for the stake; the muted colours mark
    // the disabled state.
    boolean canPlay = game.canPlay() && stats.peutJouer(game.getMise());
    btnJouer.setEnabled(canPlay);
    btnJouer.setBackground(canPlay ? ACCENT_GREEN : new Color(210, 224, 214));
    btnJouer.setForeground(canPlay ? Color.WHITE : TEXT_MUTED);
  }

  private void refreshStats() {
    lblPartiesJouees.setText(String.valueOf(stats.getPartiesJouees()));
    // The gain only counts once the game is FINISHED. Otherwise g is 0, the label shows "—", and
    // the colour falls to the red branch.
    double g = game.getState() == KenoGame.GameState.FINISHED
      ? game.getGain()
      : 0;
    lblGain.setText(
      game.getState() == KenoGame.GameState.FINISHED
        ? FMT_EUR.format(g)
        : "—"
    );
    lblGain.setForeground(g > 0 ? ACCENT_GREEN : ACCENT_RED);
    lblStatRetour.setText(
      String.format("%.1f %%", stats.getTauxRetour())
    );
    lblMeilleurGain.setText(FMT_EUR.format(stats.getMeilleurGain()));
  }

  private void refreshGainsTable(int played) {
    // Rebuilt from scratch on each call, so the grid rows always match the current pick count and
    // no old rows remain.
    pnlTableGains.removeAll();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(1, 3, 1, 3);
    gbc.gridy = 0;

    // Outside the pickable range, a single hint replaces the table. revalidate and repaint are
    // needed because the components changed after layout.
    if (played < KenoGame.MIN_PICK || played > KenoGame.MAX_PICK) {
      gbc.gridx = 0;
      JLabel hint = new JLabel("Sélectionnez 2 à 10 numéros pour voir les gains");
      hint.setForeground(TEXT_MUTED);
      hint.setFont(new Font("SansSerif", Font.ITALIC, 11));
      pnlTableGains.add(hint, gbc);
      pnlTableGains.revalidate();
      pnlTableGains.repaint();
      return;
    }

    // En-tête
    gbc.gridx = 0;
    pnlTableGains.add(makeTableHdr("Trouvés"), gbc);
    gbc.gridx = 1;
    pnlTableGains.add(makeTableHdr("Cote"), gbc);
    gbc.gridx = 2;
    pnlTableGains.add(makeTableHdr("Gain (mise 1€)"), gbc);
    gbc.gridy++;

    // Set to -1 while no game is finished, a value the loop variable never takes, so no row is
    // highlighted before a result exists.
    int matched = game.getState() == KenoGame.GameState.FINISHED
      ? game.getMatchedCount()
      : -1;
    // Lists every hit count from 0 to played but skips non-paying counts above zero. The 0 row
    // always stays, shown as "—" when it pays nothing. For example, with 5 played and 3 found
    // after the draw, row 3 is drawn in green.
    for (int t = 0; t <= played; t++) {
      double mult = game.getMultiplier(played, t);
      if (mult <= 0 && t > 0) continue;
      boolean highlight = (t == matched) && (game.getState()== KenoGame.GameState.FINISHED);
      Color fg = highlight
        ? ACCENT_GREEN
        : (mult > 0 ? TEXT_PRIMARY : TEXT_MUTED);
      gbc.gridx = 0;
      pnlTableGains.add(
        makeTableCell(String.valueOf(t), fg, highlight),
        gbc
      );
      gbc.gridx = 1;
      pnlTableGains.add(
        makeTableCell(
          mult > 0 ? "× " + (int) mult : "—",
          fg,
          highlight
        ),
        gbc
      );
      gbc.gridx = 2;
      pnlTableGains.add(
        makeTableCell(
          mult > 0 ? FMT_EUR.format(mult) : "—",
          fg,
          highlight
        ),
        gbc
      );
      gbc.gridy++;
    }
    pnlTableGains.revalidate();
    pnlTableGains.repaint();
  }

  private void resetTirageDisplay() {
    // Clears all DRAWN_COUNT slots back to the same look that buildFooter gives them.
    for (int i = 0; i < KenoGame.DRAWN_COUNT; i++) {
      lblTirages[i].setText("??");
      lblTirages[i].setForeground(TEXT_MUTED);
      lblTirages[i].setBackground(BALL_NORMAL);
      lblTirages[i].setBorder(new LineBorder(BORDER_LIGHT, 1, true));
    }
  }

  private void setControlsEnabled(boolean b) {
    // Turning controls back on re-enables JOUER only if the selection is still valid; the balance
    // is not checked here.
    btnJouer.setEnabled(b && game.canPlay());
    btnReset.setEnabled(b);
    btnQuickPick.setEnabled(b);
    cmbMise.setEnabled(b);
    // Enables or disables every grid button together; refreshBalls later re-applies the WAITING
    // rule per button.
    for (JButton btn : ballButtons) btn.setEnabled(b);
  }

  // =========================================================================
  // HELPERS UI
  // =========================================================================

  private JPanel createCard(String title) {
    // The layout is left to the caller, and every card caller sets its own after creation.
    JPanel p = new JPanel();
    p.setBackground(BG_CARD);
    TitledBorder border = BorderFactory.createTitledBorder(
      new LineBorder(BORDER_LIGHT, 1, true),
      title
    );
    border.setTitleColor(ACCENT_GOLD);
    border.setTitleFont(new Font("SansSerif", Font.BOLD, 11));
    // The title border sits outside and the padding inside, so the padding separates the content
    // from the titled frame.
    p.setBorder(new CompoundBorder(border, new EmptyBorder(4, 6, 6, 6)));
    return p;
  }

  private JLabel makeLabel(String text) {
    JLabel l = new JLabel(text);
    l.setForeground(TEXT_MUTED);
    l.setFont(new Font("SansSerif", Font.PLAIN, 12));
    return l;
  }

  private JLabel makeInfoLabel(String text, Color color, int size) {
    JLabel l = new JLabel(text);
    l.setForeground(color);
    l.setFont(new Font("SansSerif", Font.BOLD, size));
    return l;
  }

  private JButton makeButton(String text, Color fg, Color bg) {
    JButton b = new JButton(text);
    b.setForeground(fg);
    b.setBackground(bg);
    b.setFont(new Font("SansSerif", Font.BOLD, 12));
    b.setFocusPainted(false);
    // The outline uses a darker shade of the text colour, so each button's frame matches its
    // label.
    b.setBorder(
      new CompoundBorder(
        new LineBorder(fg.darker(), 1, true),
        new EmptyBorder(5, 12, 5, 12)
      )
    );
    // Opaque so the background colour set here, and later by refreshControls for JOUER, is
    // actually painted.
    b.setOpaque(true);
    b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    return b;
  }

  private JLabel makeTableHdr(String text) {
    JLabel l = new JLabel(text, SwingConstants.CENTER);
    l.setFont(new Font("SansSerif", Font.BOLD, 11));
    l.setForeground(ACCENT_GOLD);
    // Fixed 90×18 cells keep the three GridBag columns aligned between the header and the data
    // rows.
    l.setPreferredSize(new Dimension(90, 18));
    return l;
  }

  private JLabel makeTableCell(
    String text,
    Color fg,
    boolean highlight
  ) {
    JLabel l = new JLabel(text, SwingConstants.CENTER);
    l.setFont(
      new Font("SansSerif", Font.PLAIN, 11)
    );
    l.setForeground(fg);
    // Only highlighted cells are opaque, so the green tint is painted for the matching row while
    // the other cells show the panel behind them.
    l.setOpaque(highlight);
    if (highlight) l.setBackground(new Color(221, 246, 231));
    l.setPreferredSize(new Dimension(90, 18));
    return l;
  }

}
