/*
 * Opens the feedback screen from the menu's options and checks that a too-short message shows a
 * warning, stores nothing under Feedbacks and keeps the screen open. It then checks that a longer
 * message is stored once, with its mail, title, message and send time, before the screen closes.
 */
package com.obrilio.batak;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FeedbackTest {

    private static void send(Activity feedback, String message) {
        ((EditText) feedback.findViewById(R.id.mailET)).setText("oyuncu@example.com");
        ((EditText) feedback.findViewById(R.id.titleET)).setText("Öneri");
        ((EditText) feedback.findViewById(R.id.messageET)).setText(message);
        // The send action is clicked through the options menu, and 500 ms of looper time follow so
        // the database write or the warning has shown up before the checks.
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        AppRunner.idle(500);
    }

    @Test
    public void shortFeedbackWarnsAndLongOneIsStoredAndCloses() {
        GameMenuActivity menu = AppRunner.launch();
        shadowOf(menu).clickMenuItem(R.id.action_feedback);
        FeedbackActivity feedback = AppRunner.next(menu, FeedbackActivity.class).get();

        // This message has 19 characters, one under the 20 the warning asks for.
        send(feedback, "Çok güzel bir oyun.");
        assertTrue(AppRunner.find(feedback.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("Lütfen, en az 20 karakter giriniz.")));
        assertNull(AppRunner.database("Feedbacks"));
        assertFalse(feedback.isFinishing());

        String message = "Eşli oyunda ortağın kartları daha büyük olsun.";
        send(feedback, message);
        assertTrue(feedback.isFinishing());
        // There is one entry under its generated key, since the refused attempt wrote nothing;
        // numbers come back as Long, hence the cast of time below.
        Map<?, ?> feedbacks = (Map<?, ?>) AppRunner.database("Feedbacks");
        assertEquals(1, feedbacks.size());
        Map<?, ?> stored = (Map<?, ?>) feedbacks.values().iterator().next();
        assertEquals(message, stored.get("message"));
        assertEquals("oyuncu@example.com", stored.get("mail"));
        assertEquals("Öneri", stored.get("title"));
        assertTrue(Math.abs(System.currentTimeMillis() - (Long) stored.get("time")) < 60000);
    }
}
