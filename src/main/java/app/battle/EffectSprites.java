package app.battle;

/**
 * Sprite ids of the platformer's moving strips (WaveformEffect, DualTrackEffect). No copy of the
 * program holds these tables, so the ids are placeholders: every sprite id of the bank is drawn as
 * one solid shape (tools/assets/make_assets.py).
 */
public final class EffectSprites {
    /** Strip pieces: 0 and 2 start a strip, 1 and 3 end it, 4 and 5 fill its inside. */
    public static short[] tiles = {280, 281, 282, 283, 284, 285};
    /** Marks of a looping strip: 0 on the first piece, 1 on the last, 2 to 5 inside. */
    public static short[] overlays = {286, 287, 288, 289, 290, 291};
    /** The middle piece between the two ends of a DualTrackEffect. */
    public static short[] fillers = {292};
}
