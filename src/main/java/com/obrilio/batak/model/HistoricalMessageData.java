/*
 * Record of one game message kept for history, built empty or copied field by field from a
 * MessageData.
 */
package com.obrilio.batak.model;

import java.util.ArrayList;

public class HistoricalMessageData {

    public int type;
    public ArrayList<IskambilModel> cards = new ArrayList<>();
    public IskambilModel playedCard;
    public int turnCounter;
    public int turn;
    public int bid;
    public int trumpCardType;
    public String userName;
    public int gameId;
    public long id;
    public int messageIndex;

    public HistoricalMessageData(){

    }

    /**
     * Copies every base field but not the history list, so entries never nest; cards and
     * playedCard are shared references, so later changes through either object show in both, and a
     * null argument throws NullPointerException.
     */
    public HistoricalMessageData(MessageData messageData) {
        this.type = messageData.type;
        this.cards = messageData.cards;
        this.playedCard = messageData.playedCard;
        this.turnCounter = messageData.turnCounter;
        this.turn = messageData.turn;
        this.bid = messageData.bid;
        this.trumpCardType = messageData.trumpCardType;
        this.userName = messageData.userName;
        this.gameId = messageData.gameId;
        this.id = messageData.id;
        this.messageIndex = messageData.messageIndex;
    }
}
