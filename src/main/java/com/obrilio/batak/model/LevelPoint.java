/*
 * A pair of integer bounds, min and max.
 */
package com.obrilio.batak.model;

public class LevelPoint {
    public int min;
    public int max;
}
