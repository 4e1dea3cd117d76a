package com.gameanalytics;

/**
 * Stand-in for the GameAnalytics bridge, which can't be had: it takes the game's events and
 * prints them to standard output. Nothing is sent anywhere.
 */
public final class RFGameAnalytics {

    public static void LogEvent(String eventName) {
        System.out.println("GameAnalytics event: " + eventName);
    }

    /** amount is in the currency's smallest unit, e.g. cents. */
    public static void LogBusinessDataEvent(String productId, String currency, int amount) {
        System.out.println("GameAnalytics business event: " + productId + " " + amount + " " + currency);
    }
}
