/*
 * Provides one shared sun.misc signal handler whose handle method ignores every signal passed to
 * it.
 */
package app.signal;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Singleton signal handler.
 */
public final class SignalHandlerSingleton implements SignalHandler {
    public static final SignalHandlerSingleton INSTANCE = new SignalHandlerSingleton();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private SignalHandlerSingleton() {
    }

    @Override
    public void handle(Signal signal) {
    }
}
