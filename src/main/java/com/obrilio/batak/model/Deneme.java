package com.obrilio.batak.model;

/**
 * The display texts of one generated game, as LevelGenerator builds them.
 */
public class Deneme {
    public String s1;
    public String s2;
    public String s3;
    public String s4;
    public String s5;
    public String s6;
    public String s7;
    public String s8;
}
