/*
 * Keeps a player's balance and running totals across rounds. enregistrerPartie debits the stake,
 * credits the gain and updates the counts, totals, best gain and per-round net history all in one
 * step. rechargeSolde changes only the balance, so the net profit and the return rate reflect
 * rounds played, not deposits.
 */
package valnono.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerStats {

    private double solde;
    private double soldeInitial;
    private int partiesJouees;
    private int partiesGagnees;
    private double totalMises;
    private double totalGains;
    private double meilleurGain;
    private List<Double> historiqueGains;

    public PlayerStats(double soldeInitial) {
        this.soldeInitial = soldeInitial;
        this.solde = soldeInitial;
        this.historiqueGains = new ArrayList<>();
    }

    public void enregistrerPartie(double mise, double gain) {
        solde -= mise;
        solde += gain;
        partiesJouees++;
        totalMises += mise;
        totalGains += gain;
        // Stores the net result per round; for example, a stake of 2 and a gain of 6 records 4.0.
        historiqueGains.add(gain - mise);
        if (gain > meilleurGain) meilleurGain = gain;
        // Any positive gain counts as a win, even one below the stake, such as a gain of 1 on a
        // stake of 2.
        if (gain > 0) partiesGagnees++;
    }

    public void rechargeSolde(double montant) {
        solde += montant;
    }

    public double getSolde() { return solde; }
    public double getSoldeInitial() { return soldeInitial; }
    public int getPartiesJouees() { return partiesJouees; }
    public int getPartiesGagnees() { return partiesGagnees; }
    public double getTotalMises() { return totalMises; }
    public double getTotalGains() { return totalGains; }
    public double getMeilleurGain() { return meilleurGain; }
    public double getProfitNet() { return totalGains - totalMises; }
    public double getTauxRetour() {
        // Gives the percentage of stakes paid back, such as 8 won on 10 staked giving 80.0, and 0
        // before any stake to avoid dividing by zero.
        return totalMises > 0 ? (totalGains / totalMises) * 100.0 : 0.0;
    }
    public List<Double> getHistoriqueGains() { return Collections.unmodifiableList(historiqueGains); }
    /**
     * A balance exactly equal to the stake is enough to play.
     */
    public boolean peutJouer(double mise) { return solde >= mise; }
}
