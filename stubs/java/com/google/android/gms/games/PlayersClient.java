// Stand-in for com.google.android.gms.games.PlayersClient (play-services-games v1 is not served).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        // Completes at once, while the real task completes asynchronously.
        return Tasks.forResult(new Player(account));
    }
}
