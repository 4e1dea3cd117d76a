package app.platformer.player;

import app.flow.CameraFollow;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;

/**
 * Draws a spell-casting unit according to its render state:
 * <ul>
 *   <li><b>state 0</b> — effect 285</li>
 *   <li><b>state 1</b> — effect 286</li>
 *   <li><b>state 2</b> — effect 287</li>
 *   <li><b>state 3</b> — track 12839</li>
 *   <li><b>state 4</b> — track 12840; entering this state sets {@code finished}</li>
 * </ul>
 */
public final class ChannelController {

    /** Current render state (0–4 as documented on the class). */
    public int state;

    /** Set when state 4 is entered. */
    public boolean finished;

    /** Shared model — provides world position and facing. */
    protected UnitContext context;

    /** Track 12839, drawn in state 3. */
    public Track castEffect;

    /** Track 12840, drawn in state 4. */
    public Track channelEffect;

    /**
     * @param context the shared data model used to compute screen positions
     */
    public ChannelController(UnitContext context) {
        this.context = context;
        // Each track is loaded and reset once here. After that, only setState rewinds it.
        this.castEffect = Track.load((short) 12839);
        this.castEffect.reset();
        this.channelEffect = Track.load((short) 12840);
        this.channelEffect.reset();
    }

    /**
     * Changes the render state and rewinds both tracks.
     * Setting {@code state = 4} also sets {@code finished = true}.
     *
     * @param state  new render state (0–4)
     */
    public final void setState(int state) {
        this.state = state;
        // Both tracks are rewound on every state change, including states 0–2, which draw neither.
        this.castEffect.seek(0);
        this.channelEffect.seek(0);
        switch(state) {
        case 4:
            // Only state 4 sets finished; setState for any other state leaves it unchanged.
            this.finished = true;
        }
    }

    /**
     * Draws the current state's visual at the unit's position relative to the camera,
     * mirrored according to the unit's facing, if the area is on screen.
     *
     * @param camera  camera position subtracted from the unit's position
     */
    public final void playEffects(Vec2 camera) {
        boolean enabled = true;
        Vec2 position = this.context.position;
        Vec2 origin = this.context.origin;
        // Fixed point to pixels: multiply by 4 as a long, then shift by 16, so large coordinates
        // do not overflow int.
        int worldX = (int)(position.x * 4L >> 16);
        int worldY = (int)(position.y * 4L >> 16);
        int cameraX = (int)(camera.x * 4L >> 16);
        int cameraY = (int)(camera.y * 4L >> 16);
        int screenX = worldX - cameraX;
        int screenY = worldY - cameraY;
        boolean mirrored;
        // Facing 0 gives mirrored true and flipSprite false; any other facing gives the opposite.
        // Effects take flipSprite while the tracks take mirrored, so the two kinds of visual get
        // opposite flags for the same facing.
        if(this.context.state == 0) {
            mirrored = enabled;
        } else {
            mirrored = false;
        }
        boolean flipSprite;
        if(mirrored) {
            flipSprite = false;
        } else {
            flipSprite = enabled;
        }
        // The test box is 64 wide and 128 tall, with screenX at its centre and screenY at its
        // bottom edge. A render state outside 0–4 draws nothing.
        if(CameraFollow.isOnScreen(screenX - 32, screenY - 128, 64, 128)) {
            switch(this.state) {
            case 0:
                Effects.draw(285, screenX, screenY, flipSprite, 0);
                return;
            case 1:
                Effects.draw(286, screenX, screenY, flipSprite, 0);
                return;
            case 2:
                Effects.draw(287, screenX, screenY, flipSprite, 0);
                return;
            case 3:
                this.castEffect.drawChannelsFlipped(screenX, screenY, mirrored);
                return;
            case 4:
                this.channelEffect.drawChannelsFlipped(screenX, screenY, mirrored);
                return;
            }
        }

    }
}
