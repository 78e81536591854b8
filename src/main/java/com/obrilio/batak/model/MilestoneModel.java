/*
 * Pairs a score with a message string.
 */
package com.obrilio.batak.model;

public class MilestoneModel {

    public int score;
    public String message;
}
