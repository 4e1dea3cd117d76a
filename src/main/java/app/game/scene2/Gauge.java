/*
 * Holds the shared eased value that GameFlow sets and polls as its move gauge.
 */
package app.game.scene2;

import app.anim.curve.EasedValue;

public final class Gauge
{
    public static EasedValue gaugeView;
}//Gauge
