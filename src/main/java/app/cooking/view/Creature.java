package app.cooking.view;

import app.core.state.CurrencyLedger;
import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.hud.panel2.HudLayout;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.synth.table.TableStepper;

/**
 * A creature sprite placed at a random point along a board slot; die() starts a zoom and fade,
 * tick() drives it, and isFinished() reports when that has run out.
 */
public final class Creature {
  /**
   * Static, so every constructor call resets it to 160 for all instances; moveTo pads its bounds
   * by it on each side.
   */
  private static int margin;
  private static int sequenceBase = 311;
  /**
   * Rows are picked by ServerConfig.scrollOffset and columns by the random frameIndex.
   */
  private short[][] animationFramesA = {
    {4965, 4964, 4966},
    {4965, 4964, 4966},
    {4992, 4979, 4987}
  };
  private short[][] animationFramesB = {
    {14608, 14606, 14607},
    {14608, 14606, 14607},
    {14611, 14610, 14612}
  };
  private Rect2 bounds = new Rect2();
  private TableStepper ticker;
  private Interpolator interpolator;
  private int frameIndex;
  private Sprite sprite;
  private Sprite shadow;
  private boolean finished;
  private boolean active;
  private Vector2i lastPosition;

  public Creature(int slot, short xOffset) {
    margin = 160;
    int index = ServerConfig.scrollOffset;
    // Any offset past the last row falls back to row 0, so an offset of 5 uses row 0.
    if (index >= animationFramesA.length) {
      index = 0;
    }
    // The same index also picks the shadow frame below, keeping sprite and shadow matched.
    frameIndex =
        MersenneRandom.nextRange(0, animationFramesA[index].length - 1);
    sprite =
        new Sprite(
            (short) 14605,
            new short[] {4963},
            new short[] {animationFramesA[index][frameIndex]});
    shadow = new Sprite(animationFramesB[index]);
    int x =
        HudLayout.slotPosition(slot, xOffset).x
            + MersenneRandom.nextRange(63, HudLayout.boardTop - 63);
    int y = HudLayout.slotPosition(slot, xOffset).y + HudLayout.boardLeft;
    sprite.setTransform(4963);
    sprite.setPosition(x, y);
    sprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
    shadow.setPosition(x, y);
    // The shadow stays hidden and frozen until die() shows it.
    shadow.visible = false;
    shadow.setFrame(frameIndex);
    shadow.setAnimationSpeed(0);
    ticker = new TableStepper(10);
    interpolator = new Interpolator(0, 20);
    // Alpha starts heading toward 255, so the creature fades in.
    interpolator.setTarget(255);
    finished = false;
    active = false;
    lastPosition = new Vector2i();
  }

  public final void die() {
    ticker.reset(32768);
    interpolator.setTarget(0);
    // Setting active blocks further collisions and lets tick() mark the creature finished.
    active = true;
    ActionQueue.registerDefault(1257);
    final int playerId = ServerConfig.gameData.playerId;
    Vector2i pos = sprite.getPosition();
    // Subtracting the position last passed to moveTo gives the point where the score label is
    // placed.
    pos.x -= lastPosition.x;
    pos.y -= lastPosition.y;
    HudLabels.addScoreLabel(playerId, pos.x, pos.y);
    CurrencyLedger.logCurrencyChange(
        playerId, 0, 0, "");
    shadow.visible = true;
    shadow.setAnimationSpeed(0);
  }

  public final void tick(int elapsed) {
    if (sprite.draw(bounds)) {
      sprite.advance(elapsed);
      shadow.advance(elapsed);
      // die() resets the ticker to 32768, so the zoom then grows from 65536 plus that value.
      sprite.setZoom(65536 + ticker.value);
      sprite.alpha = interpolator.value;
      ticker.advance((long) elapsed);
      interpolator.advance();
      // Before die() active is false, so a creature never finishes on its own.
      if (active && interpolator.value < 5 && shadow.animation.isDone()) {
        finished = true;
      }
    }
  }

  public final void moveTo(Vector2i pos) {
    // Visible area plus a margin on every side
    bounds.left = pos.x - margin;
    bounds.top = pos.y - margin;
    // With margin 160 the box is 1600 by 1088, so pos (0,0) gives left -160 and right 1440.
    bounds.right = bounds.left + 1280 + 2 * margin;
    bounds.bottom = bounds.top + 768 + 2 * margin;
    if (sprite.draw(bounds)) {
      sprite.drawLayers(pos, 0);
      shadow.drawLayers(pos, 0);
    }
    lastPosition.assign(pos);
  }

  public final boolean isFinished() {
    return finished;
  }

  public final boolean collidesWith(Rect2 rect) {
    // sprite.draw doubles as the overlap test; a creature already dying never collides.
    return !active && sprite.draw(rect);
  }
}
