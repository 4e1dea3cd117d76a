/*
 * An animated sprite effect spawns at a random offset from a HUD slot, fades in, and after start()
 * fades out while a second, hidden-until-start sprite plays. Each frame the caller passes the view
 * position to moveTo, which sets the visible rectangle and draws, and calls update, which animates
 * only while the sprite overlaps that rectangle. isHitBy tests hits only before start, and
 * isFinished turns true once fade-out and the second sprite's frames are complete.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.GameState;
import app.economy.MersenneTwister;
import app.economy.ScreenRenderer;
import app.game.board3.HudLayout;
import app.geometry2.Point2D;
import app.ease.Interpolator;
import app.ramp.WavetableReader;

public final class SkillEffect
{
    private static int margin;
    private static int duration = 311;
    private short[][] frameIds = {
        {4965, 4964, 4966},
        {4965, 4964, 4966},
        {4992, 4979, 4987}
    };
    private short[][] altFrameIds = {
        {14608, 14606, 14607},
        {14608, 14606, 14607},
        {14611, 14610, 14612}
    };
    private Rect2 hitBox;
    private int variant;
    private SpritePlayer sprite;
    private SpritePlayer shadow;
    private WavetableReader timer;
    private Interpolator animator;
    private boolean finished;
    private boolean active;
    private Point2D lastPosition;

    public SkillEffect(int slot, short kind)
    {
        super();
        // margin is static, so each new instance resets it for all instances.
        margin = 160;
        hitBox = new Rect2();
        int index = GameState.errorCount;
        // The GameState.errorCount value picks a row of both frame tables; values past the last
        // row fall back to row 0.
        if(index >= frameIds.length) index = 0;
        // The same random variant picks the main sprite's frame here and the shadow's frame below.
        variant = MersenneTwister.nextIntInRange(0, frameIds[index].length - 1);
        short[] initialFrames = {4963};
        short[] altFrames = {frameIds[index][variant]};
        sprite = new SpritePlayer((short)14605, initialFrames, altFrames);
        shadow = new SpritePlayer(altFrameIds[index]);
        // The random x offset stays 63 units in from each end of HudLayout.layoutHeight.
        int spawnX = HudLayout.positionFor(slot, kind).x + MersenneTwister.nextIntInRange(63, HudLayout.layoutHeight - 63);
        int spawnY = HudLayout.positionFor(slot, kind).y + HudLayout.layoutWidth;
        sprite.setFromPacked((short)4963);
        sprite.setPosition(spawnX, spawnY);
        sprite.setOpacity(MersenneTwister.nextIntInRange(0, 500));
        shadow.setPosition(spawnX, spawnY);
        shadow.visible = false;
        shadow.setFrame(variant);
        shadow.setOpacity(0);
        timer = new WavetableReader(10);
        animator = new Interpolator(0, 20);
        // Alpha climbs from 0 toward 255 until start() retargets it.
        animator.setTarget(255);
        finished = false;
        active = false;
        lastPosition = new Point2D();
    }

    public final void start()
    {
        timer.reset(32768);
        // Retargeting to 0 makes the alpha fade out.
        animator.setTarget(0);
        active = true;
        CommandQueue.releaseSlot(1257);
        int currentLayer = GameState.serviceTable.layer;
        Point2D pos = sprite.getPosition();
        // Subtracting the last moveTo position places the floating text relative to the view.
        pos.x -= lastPosition.x;
        pos.y -= lastPosition.y;
        FloatingTextLayer.addText(currentLayer, pos.x, pos.y);
        ScreenRenderer.logCurrencyChange(currentLayer, 0, 0, "");
        shadow.visible = true;
        shadow.setOpacity(0);
    }

    public final void update(int delta)
    {
        // Off-screen effects freeze, so they cannot finish until visible again.
        if(sprite.overlaps(hitBox))
        {
            sprite.advance(delta);
            shadow.advance(delta);
            sprite.setScale(65536 + timer.value);
            sprite.alpha = animator.value;
            timer.advance((long)delta);
            animator.advance();
            if(active)
            {
                // Both conditions are needed: alpha under 5 and the shadow's frames done.
                if(animator.value < 5 && shadow.frames.isDone())
                    finished = true;
            }
        }
    }

    public final void moveTo(Point2D position)
    {
        hitBox.left = position.x - margin;
        hitBox.top = position.y - margin;
        // With margin 160, the rectangle spans 1600 by 1088 units, extending 160 units past a 1280
        // by 768 area on every side.
        hitBox.right = hitBox.left + 1280 + margin * 2;
        hitBox.bottom = hitBox.top + 768 + margin * 2;
        if(sprite.overlaps(hitBox))
        {
            sprite.draw(position, 0);
            shadow.draw(position, 0);
        }
        lastPosition.copyFrom(position);
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final boolean isHitBy(Rect2 hitBox)
    {
        // Once started, the effect no longer counts as hit.
        return(!active && sprite.overlaps(hitBox));
    }
}
