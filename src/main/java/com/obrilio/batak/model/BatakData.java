/*
 * Mutable, Serializable snapshot of one game's state: bidding and turn counters, per-player and
 * per-hand point lists, player entries and the lists of dropped, hidden and selected cards.
 */
package com.obrilio.batak.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BatakData implements Serializable {

    public String name;
    public int bid;
    public int totalHandCount;
    public int whoBid;
    public int turn;
    public int trumpCardType;
    public int handCount;
    public ArrayList<Integer> totalPoints = new ArrayList<>();
    public ArrayList<Integer> handPoints = new ArrayList<>();
    /**
     * Both counters start at zero and every list starts empty, so a newly built instance holds no
     * null lists.
     */
    public int droppedCardsCount = 0;
    public int bidCounter = 0;
    public boolean isBidResultFaied = false;
    public ArrayList<PlayerData> playerDatas = new ArrayList<>();
    public ArrayList<IskambilModel> allDroppedCards = new ArrayList<>();
    public ArrayList<IskambilModel> invisibleCards = new ArrayList<>();
    public ArrayList<IskambilModel> selectedDroppedCards = new ArrayList<>();
    public ArrayList<Integer> selectedCardIndexes = new ArrayList<>();
    public int gameMode;

}
