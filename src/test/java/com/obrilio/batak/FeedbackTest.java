package com.obrilio.batak;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FeedbackTest {

    private static Map<?, ?> feedbacks() {
        Map<?, ?>[] read = new Map<?, ?>[1];
        FirebaseDatabase.getInstance().getReference().child("Feedbacks").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot.exists() ? snapshot.getValue(Map.class) : new HashMap<>();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRunner.idle(100);
        return read[0];
    }

    private static void send(Activity feedback, String message) {
        ((EditText) feedback.findViewById(R.id.mailET)).setText("oyuncu@example.com");
        ((EditText) feedback.findViewById(R.id.titleET)).setText("Öneri");
        ((EditText) feedback.findViewById(R.id.messageET)).setText(message);
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        AppRunner.idle(500);
    }

    @Test
    public void shortFeedbackWarnsAndLongOneIsStoredAndCloses() {
        GameMenuActivity menu = AppRunner.launch();
        shadowOf(menu).clickMenuItem(R.id.action_feedback);
        FeedbackActivity feedback = AppRunner.next(menu, FeedbackActivity.class).get();
        Map<?, ?> before = feedbacks();

        send(feedback, "Çok güzel bir oyun.");
        assertTrue(AppRunner.find(feedback.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("Lütfen, en az 20 karakter giriniz.")));
        assertEquals(before, feedbacks());
        assertFalse(feedback.isFinishing());

        String message = "Eşli oyunda ortağın kartları daha büyük olsun.";
        send(feedback, message);
        assertTrue(feedback.isFinishing());
        Map<?, ?> stored = null;
        for (Object value : feedbacks().values()) {
            if (message.equals(((Map<?, ?>) value).get("message"))) {
                stored = (Map<?, ?>) value;
            }
        }
        assertEquals("oyuncu@example.com", stored.get("mail"));
        assertEquals("Öneri", stored.get("title"));
        assertTrue(Math.abs(System.currentTimeMillis() - (Long) stored.get("time")) < 60000);
    }
}
