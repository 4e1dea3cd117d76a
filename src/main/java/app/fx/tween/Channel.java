package app.fx.tween;

/**
 * A single visual channel within a {@link Track}.
 *
 * <p>Each channel represents one animated element.
 * Parameters are set by the track's command stream and read during drawing.
 */
public final class Channel {

    short   spriteId;   // Sprite drawn for this channel
    short   offsetX, offsetY; // Position offsets, scaled by the track position
    int     scaleX, scaleY; // Horizontal and vertical scale factors
    short   angle;      // Rotation angle
    short   scaleParam; // Passed to drawEffect after the angle; 255 by default
    boolean flipX;      // Mirror horizontally
    boolean visible;    // False hides the channel

    private int initial; // Base scale set by param 3 (default 4096)

    public Channel()
    {
        reset();
    }

    /** Resets all parameters to their defaults. */
    public final void reset()
    {
        spriteId = offsetX = offsetY = 0;
        // initial also returns to 4096, so a base set by param 3 does not survive reset.
        scaleX = initial = 4096;
        scaleY = initial;
        // Channels are visible by default until a command clears visible.
        angle  = 0; flipX = false; visible = true; scaleParam = 255;
    }

    /**
     * Sets a parameter by its index.
     * @param param  parameter slot (0x0-0xA)
     * @param value  new value
     */
    public final void setParam(int param, short value)
    {
        // Slot 7 is the reorder handled in Track; unknown slots are ignored.
        switch (param)
        {
            case 0x0: spriteId = value;                         break;
            case 0x1: offsetX = value;                          break;
            case 0x2: offsetY = value;                          break;
            // Stores a quarter of the unsigned value: 0xA000 gives 10240, and 0x4000 gives the
            // 4096 default.
            case 0x3: scaleX = scaleY = initial = (value & 0xFFFF) * 1 / 4; break;  // unsigned: always treat 0xa000 as 40960, not -24576
            // Wraps any short into 0..359: -90 gives 270, and 450 gives 90.
            case 0x4: angle   = value < 360 && value >= 0 ? value : (short)((360 * 100 + value) % 360); break;
            case 0x5: flipX   = (value == 0x1);                 break;
            case 0x6: visible = (value == 0x1);                 break;
            case 0x8: scaleParam = value;                       break;
            case 0x9: scaleX = ((value & 0xFFFF) * 1 / 4); break; // unsigned
            case 0xA: scaleY = ((value & 0xFFFF) * 1 / 4); break; // unsigned
        }
    }
}
