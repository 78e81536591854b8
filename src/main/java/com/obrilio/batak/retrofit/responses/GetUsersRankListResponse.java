/*
 * Serializable result shared by the rank endpoints: an int index plus a list of users.
 */
package com.obrilio.batak.retrofit.responses;

import com.obrilio.batak.model.User;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUsersRankListResponse implements Serializable {

    public int index;
    public ArrayList<User> userList;

}
