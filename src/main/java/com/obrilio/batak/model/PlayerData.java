/*
 * Serializable copy of a Player's hand, per-suit counts, bid, decision, turn and trick fields,
 * without any game or context reference.
 */
package com.obrilio.batak.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerData implements Serializable {

    public int turn, decison = 0, bid, selectedType = 0, compPoint, trumpCradType;
    public ArrayList<IskambilModel> cards = new ArrayList<IskambilModel>();
    public HashMap<Integer, CardCount> cardsCounts = new HashMap<Integer, CardCount>();
}
