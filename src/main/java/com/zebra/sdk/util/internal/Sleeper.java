package com.zebra.sdk.util.internal;

/**
 * Pauses the current thread.
 */
public class Sleeper {

    private Sleeper() {
    }

    /**
     * Sleeps for the given time; an interrupt ends the sleep early and stays set on the thread.
     *
     * @param milliseconds The time to sleep.
     */
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
