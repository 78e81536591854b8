/*
 * Game message that Gson turns into JSON as UTF-8 bytes or a string and back; the type code marks
 * its kind. It extends the history record with a list of earlier messages, serialized along with
 * it.
 */
package com.obrilio.batak.model;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MessageData extends HistoricalMessageData {

    public static byte[] persist(MessageData messageData) {
        Gson gson = new Gson();
        String json = gson.toJson(messageData);
        return json.getBytes(Charset.forName("UTF-8"));
    }

    public static String persistString(MessageData messageData) {
        Gson gson = new Gson();
        return gson.toJson(messageData);
    }

    public static MessageData unpersist(byte[] bytes) {
        // A null input yields a blank message whose int fields are all 0, so its type reads as
        // BUILD_CARDS_TYPE.
        if (bytes == null) return new MessageData();

        String jsonString = null;
        try {
            jsonString = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Reached only if UTF-8 is unsupported, which the Java platform does not allow;
            // callers would get null.
            return null;
        }
        Gson gson = new Gson();
        // History entries come back as HistoricalMessageData, the list's declared element type.
        MessageData messageData = gson.fromJson(jsonString, MessageData.class);
        return messageData;
    }

    public static final int BUILD_CARDS_TYPE = 0;
    public static final int HAND_PLAYED_TYPE = 1;
    /**
     * Codes 0 to 14 are all distinct; this one takes 13, between NEW_GAME_ACK_TYPE and
     * SEND_HISTORICAL_TYPE.
     */
    public static final int HAND_PLAYED_TYPE2 = 13;
    public static final int BUILD_CARDS_ACK_TYPE = 2;
    public static final int HAND_PLAYED_ACK_TYPE= 3;
    public static final int NEW_HAND_TYPE = 4;
    public static final int NEW_GAME_TYPE = 5;
    public static final int SEND_INFOS_TYPE = 6;
    public static final int BID_COUNT_TYPE = 7;

    public static final int BID_COUNT_ACK_TYPE = 8;
    public static final int TRUMP_CARD_TYPE = 9;
    public static final int TRUMP_CARD_ACK_TYPE = 10;
    public static final int NEW_HAND_ACK_TYPE = 11;
    public static final int NEW_GAME_ACK_TYPE = 12;
    public static final int SEND_HISTORICAL_TYPE = 14;
    public ArrayList<HistoricalMessageData> history = new ArrayList<>();

}
