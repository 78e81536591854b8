// Stand-in for com.google.android.gms.games.Player (play-services-games v1 is not served): the
// player is the signed-in Google account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final String playerId, displayName, hiResImageUrl;

    Player(GoogleSignInAccount account) {
        playerId = account.getId();
        displayName = account.getDisplayName();
        hiResImageUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHiResImageUrl() {
        return hiResImageUrl;
    }
}
