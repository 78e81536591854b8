/*
 * Holds the game's point constants: fixed amounts for named achievements, streak and placement
 * points, and the score bounds of the twelve levels. The levelPoints table is what
 * UserProfileDialog scans to find a level. The named MIN and MAX constants repeat the same bounds
 * one by one.
 */
package com.obrilio.batak.constants;

public class ScoreConstants {

	public static final int WELCOME_BATAK_BONUS = 2;
	public static final int WELCOME_ONLINE_BATAK_BONUS = 50;

	public static final int TEKLI_BATAK_12 = 100;
	public static final int TEKLI_BATAK_11 = 50;
	public static final int ESLI_BATAK_11 = 10;
	public static final int GOMMELI_BATAK_11 = 5;
	public static final int TEKLI_BATAK_10 = 30;
	public static final int ESLI_BATAK_10 = 5;
	public static final int KOZ_MACA_10 = 40;
	public static final int TEKLI_BATAK_8 = 10;
	public static final int KOZ_MACA_8 = 5;

	public static final int ESLI_BATAK_13 = 100;
	public static final int GOMMELI_BATAK_13 = 20;
	public static final int ESLI_BATAK_12 = 40;
	public static final int GOMMELI_BATAK_14 = 40;

	public static final int BATAK_BENIM_ISIM = 40;
	public static final int TEKLI_BATAK_BENIM_ISIM = 60;
	public static final int IHALE_BENIM_ISIM = 20;

	public static final int BUGUN_BENIM_GUNUM = 50;
	public static final int ESLI_BATAK_BENIM_ISIM = 100;
	public static final int KOZ_MACA_BENIM_ISIM = 160;

	public static final int ONLINE_TEKLI_BATAK_11 = 60;
	public static final int ONLINE_TEKLI_BATAK_10 = 35;
	public static final int ONLINE_TEKLI_BATAK_8 = 20;

	public static final int ONLINE_TEKLI_BATAK_BENIM_ISIM = 200;

	public static final int ESLI_BATAK_EFENDISI = 400;
	public static final int TEKLI_BATAK_EFENDISI = 240;
	public static final int KOZ_MACA_EFENDISI = 1000;
	public static final int ONLINE_TEKLI_BATAK_EFENDISI = 500;
	public static final int HASTASIYIZ_DEDE_BONUS = 100;
	public static final int HASTASIYIZ_DEDE_BONUS_2 = 500;

	/**
	 * Each BONUS_n_BONUS value is half the number in its name, e.g. BONUS_500_BONUS is 250 and
	 * BONUS_50000_BONUS is 25000.
	 */
	public static final int BONUS_10_BONUS = 5;
	public static final int BONUS_100_BONUS = 50;
	public static final int BONUS_500_BONUS = 250;
	public static final int BONUS_1000_BONUS = 500;

	public static final int BONUS_5000_BONUS = 2500;

	public static final int BONUS_10000_BONUS = 5000;
	public static final int BONUS_50000_BONUS = 25000;

	public static final int THREE_GAME_STRIKE_BONUS = 15; // 3 et yapanlara
	public static final int FIVE_GAME_STRIKE_BONUS = 40;
	public static final int TEN_GAME_STRIKE_BONUS = 100;

	/**
	 * Placement points fall 5, 2, 1 from first to third.
	 */
	public static final int FIRST_ORDER_POINT = 5;
	public static final int SECOND_ORDER_POINT = 2;
	public static final int THIRD_ORDER_POINT = 1;

	// level point ranges, from er (level 1) to maresal (level 12)

	public static final int[][] levelPoints = { { 0, 79 }, { 80, 399 }, { 400, 899 }, { 900, 1669 }, { 1670, 2869 },
			{ 2870, 4469 }, { 4470, 6569 }, { 6570, 20069 }, { 20070, 50069 }, { 50070, 100069 }, { 100070, 500069 },
			{ 500070, 1000069 } };

	/**
	 * Bounds are inclusive, and every minimum is the previous maximum plus one, so levelPoints has
	 * no gaps from 0 to 1000069; row i is level i + 1. These named pairs repeat the table, and
	 * UserProfileDialog hardcodes 1000069, so a bound change must be made in all three places.
	 */
	public static final int ER_MIN_POINT = 0;
	public static final int ER_MAX_POINT = 79;
	public static final int ASSUBAY_MIN_POINT = 80;
	public static final int ASSUBAY_MAX_POINT = 399;
	public static final int SUBAY_MIN_POINT = 400;
	public static final int SUBAY_MAX_POINT = 899;
	public static final int YUZBASI_MIN_POINT = 900;
	public static final int YUZBASI_MAX_POINT = 1669;
	public static final int BINBASI_MIN_POINT = 1670;
	public static final int BINBASI_MAX_POINT = 2869;
	public static final int YARBAY_MIN_POINT = 2870;
	public static final int YARBAY_MAX_POINT = 4469;
	public static final int ALBAY_MIN_POINT = 4470;
	public static final int ALBAY_MAX_POINT = 6569;
	public static final int TUGGENERAL_MIN_POINT = 6570;
	public static final int TUGGENERAL_MAX_POINT = 20069;
	public static final int TUMGENERAL_MIN_POINT = 20070;
	public static final int TUMGENERAL_MAX_POINT = 50069;
	/**
	 * ORGENERAL and KORGENERAL are declared out of ascending order: KORGENERAL's 50070–100069
	 * matches the tenth table row, and ORGENERAL's 100070–500069 matches the eleventh.
	 */
	public static final int ORGENERAL_MIN_POINT = 100070;
	public static final int ORGENERAL_MAX_POINT = 500069;
	public static final int KORGENERAL_MIN_POINT = 50070;
	public static final int KORGENERAL_MAX_POINT = 100069;
	public static final int MARESAL_MIN_POINT = 500070;
	public static final int MARESAL_MAX_POINT = 1000069;

}
