/*
 * Serializable record of an id, a score and a type code; the five type codes run from 0 to 4.
 */
package com.obrilio.batak.model;

import java.io.Serializable;

public class GPGSData implements Serializable {
    public String id;
    public int score;
    public int type; // one of the constants below

    static public final int ACHIVEMENT_UNLOCK = 0;
    static public final int ACHIVEMENT_INCREMENT = 1;
    static public final int ACHIVEMENT_REVEAL = 2;
    static public final int EVENT = 3;
    static public final int SCORE = 4;
}
