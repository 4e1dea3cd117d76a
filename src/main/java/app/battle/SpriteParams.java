/*
 * Holds a sprite's path, variant, parent id and a scale that starts at 0x10000.
 */
package app.battle;

public final class SpriteParams {
    SequenceState body;
    public static int frameSizeSmall;
    public static int frameSizeMedium;
    public static int frameSizeLarge;
    int variant;
    int parentId;
    int scale;

    public SpriteParams(SequenceState body, int variant, int parentId) {
        // These statics are shared by all instances and read as 0 until the first instance is
        // constructed.
        this.frameSizeSmall  = 64;
        this.frameSizeMedium = 96;
        this.frameSizeLarge  = 128;
        this.body    = body;
        this.parentId  = parentId;
        this.variant = variant;
        this.scale   = 0x10000;
    }
}
