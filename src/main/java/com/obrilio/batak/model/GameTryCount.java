/*
 * An index with four long counters: tries one to three and others.
 */
package com.obrilio.batak.model;

public class GameTryCount {
    public long index;

    public long try1;
    public long try2;
    public long try3;
    public long tryOther;

}
