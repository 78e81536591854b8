/*
 * Plain holder for one score total and its played, win and loss counts.
 */
package com.obrilio.batak.model;

public class Scores {
    public long score;
    public long totalPlayedCount;
    public long win;
    public long lose;
}
