/*
 * Holds the settings of one game entry (level, star, score, mode, hand count and conditions)
 * alongside static option tables. Each option array lines up by index with a multiplier array of
 * the same length, so an option's position picks its factor.
 */
package com.obrilio.batak.model;

public class Game {
    public String s1;
    public String s2;
    public String s3;
    public String s4;
    public String s5;
    public String s6;
    public String s7;
    public String s8;
    public String s9;
    public int level;
    public int star;
    public int score;
    public int index;
    public int handCount;
    public int gameMode;
    public int pointDifference;
    public boolean kozKesilmeli;
    public int type;

    public int totalBidCount;
    /**
     * needBidCount starts at the first needBidCountArray entry; order and bid start at -1, which
     * matches no entry in orderArray or bidArray.
     */
    public int needBidCount = 1;
    public int order = -1;
    public int bid = -1;

    public double value;

    public static int BID_TYPE = 1;
    public static int POINT_DIFF_TYPE = 2;
    public static int BID_COUNT_TYPE = 3;

    public static int ORDER_TYPE = 0;
    public static int ORDER_AND_BID_TYPE = 4;
    public static int ORDER_AND_BID_COUNT_TYPE = 5;
    public static int POINT_DIFF_AND_BID_TYPE = 6;
    public static int POINT_DIFF_AND_BID_COUNT_TYPE = 7;
    public static int ORDER_AND_BID_AND_BID_COUNT_TYPE = 8;
    public static int POINT_DIFF_AND_BID_AND_BID_COUNT_TYPE = 9;

    public static int[] typeArray = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    public static int[] bidArray = new int[] { 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

    /**
     * Every bid row has twelve entries, one per bidArray position; for bid 7 (index 4) this row
     * gives 2.5, Tekli 1.8, and Esli and Gommeli 0.
     */
    public static double[] bidMultiplexerForKozMAcaArray = new double[] { 2, 1.3, 1.6, 1.9, 2.5, 3.5, 6, 12, 0, 0, 0, 0 };
    public static double[] bidMultiplexerForTekliArray = new double[] { 0, 0, 0, 1.4, 1.8, 2.8, 4.5, 7, 10, 0, 0, 0 };
    public static double[] bidMultiplexerForEsliArray = new double[] { 0, 0, 0, 0, 0, 0, 1.4, 1.8, 3.2, 8, 20, 0 };
    public static double[] bidMultiplexerForGommeliArray = new double[] { 0, 0, 0, 0, 0, 0, 1.3, 1.6, 2.8, 3.5, 5, 10 };

    /**
     * Row i lines up with mode constant i for modes 0 to 3.
     */
    public static double[][] bidMultiplexerArray = new double[][] { bidMultiplexerForTekliArray, bidMultiplexerForEsliArray, bidMultiplexerForKozMAcaArray, bidMultiplexerForGommeliArray };

    /**
     * Both difference arrays share pointDiffMultiplexerArray by index: 30 here and 20 in
     * newPointDiffArray both sit at index 3, factor 6.
     */
    public static int[] pointDiffArray = new int[] { 10, 15, 20, 30, 50 };
    public static int[] newPointDiffArray = new int[] { 5, 10, 15, 20, 35 };
    public static double[] pointDiffMultiplexerArray = new double[] { 3, 3.4, 3.8, 6, 10 };

    public static int[] bidCountArray = new int[] { 1, 2, 3, 5 };
    public static double[] bidCountMultiplexerArray = new double[] { 1.1, 1.7, 3, 8 };

    public static int[] needBidCountArray = new int[] { 1, 2, 3};
    public static double[] needBidCountMultiplexerArray = new double[] { 1,1.7, 2.5 };

    public static int[] orderArray = new int[] { 1, 2, 3 };
    public static double[] orderMultiplexerArray = new double[] { 2.4, 1.8, 1.2};

    public static final int SINGLE_MODE = 0;
    public static final int ESLI_MODE = 1;
    public static final int KOZ_MACA = 2;
    public static final int GOMMELI_MODE = 3;
    public static final int GOMMELI_358_MODE = 4;
    /**
     * Repeats the mode constants 0 to 4, each matched to a factor, such as 1 for ESLI_MODE.
     */
    public static int[] gameModeArray = new int[] { 0, 1, 2, 3, 4 };
    public static double[] gameModeMultiplexerArray = new double[] { 1.3, 1, 1.3, 1.1, 1.1 };

    /**
     * Fewer hands line up with larger factors: 3 hands with 1.5, 9 with 1.
     */
    public static int[] handCountArray = new int[] { 3, 5, 7, 9 };
    public static double[] handCountMultiplexerArray = new double[] { 1.5,1.3, 1.1, 1 };

    public static boolean[] kozKesilmeliArray = new boolean[] { true, false };
    public static double[] kozKesilmeliMultiplexerArray = new double[] { 1.2, 1 };

    public static int SINK_COMP_TYPE = 10;
    public static int SINK_COMP_AND_POINT_DIFF_TYPE = 11;

}
