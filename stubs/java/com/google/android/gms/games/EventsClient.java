// Stand-in for com.google.android.gms.games.EventsClient (play-services-games v1 is not served):
// keeps the event counts of the account in the process. load lists the game's events in the order
// its Play Console defines them (wins, losses, games played), each 0 until incremented.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.obrilio.batak.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsClient {
    private static final Map<String, Map<String, Long>> countsByAccount = new HashMap<>();
    private final Context context;
    private final Map<String, Long> counts;

    EventsClient(Context context, GoogleSignInAccount account) {
        this.context = context.getApplicationContext();
        counts = countsByAccount.computeIfAbsent(account.getId(), k -> new HashMap<>());
    }

    public void increment(String eventId, int incrementAmount) {
        counts.merge(eventId, (long) incrementAmount, Long::sum);
    }

    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        List<Event> events = new ArrayList<>();
        for (int id : new int[] {R.string.won_event, R.string.lost_event, R.string.total_game_played_event}) {
            events.add(new Event(counts.getOrDefault(context.getString(id), 0L)));
        }
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(events)));
    }
}
