/*
 * Pairs a card count with whether a trump card may be dropped.
 */
package com.obrilio.batak.model;

public class CardCount {
    public int count;
    public boolean canDropTrumpCard;
}
