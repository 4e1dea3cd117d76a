package app.bridalix.game;

import app.game.soap.PopstarsMember;
import app.game.soap.ProgressData;
import app.game.tray.WorldView;
import app.geom2.Vector2i;

/**
 * One icon placed at a member position of the current level, drawn
 * through a {@link FrameAnimator}.
 */
public final class IconWidget {
    /** Member index of this icon. */
    public int index;

    /** Animator that draws the icon. */
    public FrameAnimator view;

    /**
     * Places the icon at the member's position offset by the
     * {@link WorldView} base position and builds its animator.
     *
     * <p>Stage frame indices that point past the level's features are
     * reset to 0 along the way.</p>
     *
     * @param slot            member index
     * @param arrivedThisStage flag passed on to the animator
     */
    public IconWidget(int slot, boolean arrivedThisStage) {
        index = slot;
        // slot must be a valid index into BridalixGame.level.members.
        PopstarsMember level = BridalixGame.level.members[slot];
        Vector2i spawn = new Vector2i(level.posX + WorldView.baseScreenWidth, level.posY + WorldView.baseScreenHeight);

        ProgressData[] fc = new ProgressData[BridalixGame.stage.frames.length];
        for (int i = 0; i < fc.length; i++) {
            // Only indices at or past the end are reset. Negative ones are not. The reset is
            // written into BridalixGame.stage and persists for its other readers. An empty features
            // array still throws at index 0.
            if (BridalixGame.stage.frames[i].index >= BridalixGame.level.features.length) {
                BridalixGame.stage.frames[i].index = 0;
            }
            fc[i] = BridalixGame.level.features[BridalixGame.stage.frames[i].index];
        }

        // The animator takes its frames from framesFor(slot), not from fc.
        view = new FrameAnimator(spawn, FrameAnimator.STATE_IDLE, FrameAnimator.framesFor(slot), arrivedThisStage);
    }

    /**
     * Passes the flag on to the animator.
     *
     * @param on {@code true} to show the icon, {@code false} to hide it
     */
    public void setVisible(boolean on) {
        view.setActive(on);
    }
}
