/*
 * Serializable user record: rank, score, win and loss counts, level, overall value, identity
 * fields, times and avatar index.
 */
package com.obrilio.batak.model;

import java.io.Serializable;

public class User implements Serializable {
    public long rank;
    public long score;
    public long win;
    public long lose;
    public long level;
    public double overall;
    public String userId, name, image;
    public long lastGameTry, lastUpdateTime;
    public int avatarIndex;
}
