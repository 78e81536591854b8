package com.obrilio.batak;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/**
 * The app's Application as Robolectric runs it for each test (its "Test" + name convention): before
 * each test the stand-ins' in-process stores (database, Play Games) are emptied, so that every test
 * starts as a fresh install does, whatever ran before it.
 */
public class TestBatakApplication extends BatakApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        try {
            for (Class<?> store : List.of(FirebaseDatabase.class, AchievementsClient.class, EventsClient.class, LeaderboardsClient.class)) {
                for (Field field : store.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        clear(field.get(null));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Empties a store map, or the maps that a store's single instance holds. */
    private static void clear(Object value) throws IllegalAccessException {
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (value instanceof FirebaseDatabase) {
            for (Field field : FirebaseDatabase.class.getDeclaredFields()) {
                field.setAccessible(true);
                clear(Modifier.isStatic(field.getModifiers()) ? null : field.get(value));
            }
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
