package game.actor;

import app.anim.curve.EasedValue;

/**
 * Holds a shared eased value.
 */
public final class ScrollHolder
{
    /** Data holder — accessed directly by external code. */
    public static EasedValue scrollState;
}
