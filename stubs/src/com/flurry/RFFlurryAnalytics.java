package com.flurry;

/**
 * Stand-in for the Flurry analytics bridge, which can't be had: it takes the game's events and
 * prints them to standard output. Nothing is sent anywhere.
 */
public final class RFFlurryAnalytics {

    public static void LogEvent(String eventName) {
        System.out.println("Flurry event: " + eventName);
    }

    /** params holds key, value pairs one after the other. */
    public static void LogEvent(String eventName, String[] params) {
        StringBuilder line = new StringBuilder("Flurry event: ").append(eventName);

        for (int i = 0; i + 1 < params.length; i += 2)
            line.append(' ').append(params[i]).append('=').append(params[i + 1]);

        System.out.println(line);
    }
}
