/*
 * Per-chapter tallies for each star count from one to five, plus level and game positions.
 */
package com.obrilio.batak.model;

public class Chapter {
    public int star1Count;
    public int star2Count;
    public int star3Count;
    public int star4Count;
    public int star5Count;
    public int levelIndex;
    public int gameCount;
    public int lastGameIndex;
}
