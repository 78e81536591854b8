/*
 * Playing card holding a suit code in type, a value in number, an image int, a dropped flag and a
 * turn.
 */
package com.obrilio.batak.model;

public class IskambilModel {

    public int image;
    public static final int CLUB = 0; // sinek
    public static final int DIAMOND = 1; // karo
    public static final int SPADE = 2; // maca
    public static final int HEART = 3; // kupa

    /**
     * Named values for number run from 11 to 14.
     */
    public static final int AS = 14;
    public static final int KING = 13;
    public static final int QUEEN = 12;
    public static final int JOKER = 11;
    public int type;
    public int number;
    public boolean isDroppedCard = false;
    public int turn;

}
