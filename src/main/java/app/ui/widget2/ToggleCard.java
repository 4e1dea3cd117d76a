/*
 * Runs the same press, release and settle state machine as AnimatedCard, and also keeps a flipped
 * flag that picks which of two icons is drawn over the card. Entering state 5 after a release on
 * the card toggles the flag, and setFlipped can change it from outside. The card face is drawn
 * with zoomNow and the chosen icon with scaleX, both combined with opacity. Because locked is only
 * ever assigned false, a settled release returns through 2 to 3.
 */
package app.ui.widget2;

import app.core.state.ActionQueue;
import app.evtanex.EvtaNex;
import app.game.render.util.NinePatchUtil;
import app.graphics.Effects;
import app.screen.TouchInput;
import app.timing.FrameTimer;

// Toggle button card that switches between two icons when pressed.
public final class ToggleCard extends CountBadge {
  /**
   * Fixed-point rates where 65536 is 1.0, combined with the frame-derived dt to give each frame's
   * step.
   */
  public static final int MAX_ZOOM = (int) (10.0f * 65536.0f);
  public static final int MAX_SPEED = (int) (10.0f * 65536.0f);
  private boolean flipped;
  private int state;
  private int flipSpriteA;
  private int flipSpriteB;
  private int normalSprite;
  private int pressedSprite;
  private int hoverSprite;
  private boolean locked;
  private int zoomNow;
  private int zoomTarget;
  private int scaleX;
  private int scaleXTarget;
  private int scaleY;
  private int scaleYTarget;
  private int speedLimit;

  public ToggleCard(boolean flag, int spriteA, int spriteB, boolean flipped, int x, int y) {
    super(x, y, 76, 76);
    this.flipped = flipped;
    // Starts idle in state 3 with every value at its target, so nothing moves until a touch.
    state = 3;
    flipSpriteA = 4659;
    flipSpriteB = 4660;
    normalSprite = 4658;
    pressedSprite = 4658;
    hoverSprite = 4658;
    locked = false;
    zoomNow = 65536;
    zoomTarget = 65536;
    scaleX = 65536;
    scaleXTarget = 65536;
    scaleY = 65536;
    scaleYTarget = 65536;
    speedLimit = (int) (0.5f * 65536.0f);
  }

  private boolean isFlipped() {
    // True once zoomNow, scaleX and scaleY all equal their targets; it does not read the flipped
    // flag.
    return zoomNow == zoomTarget && scaleX == scaleXTarget && scaleY == scaleYTarget;
  }

  private void animate() {
    // Negative frame steps are clamped to zero before conversion.
    int dt = EvtaNex.div(Math.max(0, FrameTimer.getStep()), 65536000);
    int zoomStep = EvtaNex.mul(MAX_ZOOM, dt);
    int spinStep = EvtaNex.mul(MAX_SPEED, dt);
    zoomNow = NinePatchUtil.stepTowards(zoomNow, zoomStep, zoomTarget);
    scaleX = NinePatchUtil.stepTowards(scaleX, zoomStep, scaleXTarget);
    scaleY = NinePatchUtil.stepTowards(scaleY, spinStep, scaleYTarget);
  }

  private void snapToTarget() {
    zoomNow = zoomTarget;
    scaleX = scaleXTarget;
    scaleY = scaleYTarget;
  }

  /**
   * States 1 and 3 snap the current values to the new targets at once; the other states let
   * animate move them.
   */
  private void setState(int next) {
    switch (next) {
      case 0:
      case 1:
        scaleYTarget = speedLimit;
        zoomTarget = (int) (1.0f * 65536.0f);
        scaleXTarget = (int) (1.0f * 65536.0f);
        if (next == 1) {
          snapToTarget();
        }
        break;
      case 4:
        scaleYTarget = 65536;
        zoomTarget = (int) (1.5f * 65536.0f);
        scaleXTarget = (int) (1.0f * 65536.0f);
        break;
      case 5:
        scaleYTarget = 65536;
        zoomTarget = (int) (1.0f * 65536.0f);
        scaleXTarget = (int) (1.5f * 65536.0f);
        // The flag flips as the release animation begins, so draw swaps the icon while scaleX
        // grows toward 1.5.
        flipped = !flipped;
        break;
      case 6:
        scaleYTarget = 0;
        zoomTarget = (int) (1.0f * 65536.0f);
        scaleXTarget = (int) (1.5f * 65536.0f);
        break;
      case 2:
      case 3:
        scaleYTarget = 65536;
        zoomTarget = (int) (1.0f * 65536.0f);
        scaleXTarget = (int) (1.0f * 65536.0f);
        if (next == 3) {
          snapToTarget();
        }
        break;
      default:
        break;
    }
    state = next;
  }

  @Override
  public final int update() {
    // Indices into images (sound) and colors (result); 16777215 means none.
    int actionId = 2;
    int eventAction = 1;
    int action = super.update();
    if (!TouchInput.inputLocked && (action == 16777214 || action == 16777215)) {
      switch (state) {
        case 0:
          animate();
          if (isFlipped()) {
            setState(1);
          }
          actionId = 16777215;
          eventAction = 16777215;
          break;
        case 1:
          actionId = 16777215;
          eventAction = 16777215;
          break;
        case 2:
          animate();
          if (isFlipped()) {
            setState(3);
          }
          // falls through
        case 3:
          if (TouchInput.isTouchStarted() && isHovered(pressedSprite)) {
            actionId = 0;
            setState(4);
            eventAction = 0;
          } else {
            actionId = 16777215;
            eventAction = 16777215;
          }
          break;
        case 4:
          animate();
          // While held, actionId keeps its default 2 and eventAction becomes 2, so images[2] is
          // registered and colors[2] returned on every frame of the hold.
          if (TouchInput.isTouchActive()) {
            eventAction = 2;
          } else {
            // A release on the card registers images[1] and enters state 5, which toggles the
            // flag; a release elsewhere returns to rest through state 2.
            if (isReleaseHit(pressedSprite)) {
              setState(5);
              actionId = 1;
              eventAction = 16777215;
            } else {
              setState(2);
              actionId = 16777215;
              eventAction = 16777215;
            }
          }
          break;
        case 5:
          animate();
          if (isFlipped()) {
            if (locked) {
              setState(6);
              actionId = 16777215;
              eventAction = 16777215;
            } else {
              // eventAction keeps its default 1, so the frame the card settles returns colors[1].
              setState(2);
              actionId = 16777215;
            }
          } else {
            actionId = 16777215;
            eventAction = 16777215;
          }
          break;
        case 6:
          animate();
          if (isFlipped()) {
            setState(7);
            actionId = 16777215;
          } else {
            actionId = 16777215;
            eventAction = 16777215;
          }
          break;
        default:
          actionId = 16777215;
          eventAction = 16777215;
          break;
      }
      if (actionId != 16777215) {
        int use = images[actionId];
        if (use != -1) {
          ActionQueue.registerDefault(use);
        }
      }
      if (eventAction != 16777215) {
        action = colors[eventAction];
      }
    }
    return action;
  }

  @Override
  public final void draw() {
    int sprite;
    int centerX = getAbsoluteX();
    int centerY = getAbsoluteY();
    if (centerX + (getWidth() >> 1) >= 0
        && centerX - (getWidth() >> 1) < 960
        && centerY + (getHeight() >> 1) >= 0
        && centerY - (getHeight() >> 1) < 540) {
      int alpha = getEffectiveOpacity();
      int sx = EvtaNex.mul(scaleY, 16711680) >> 16;
      // normalSprite shows in states 0 and 1, hoverSprite in 5 to 7, and pressedSprite otherwise;
      // an id of -1 falls through to the next choice.
      if (normalSprite != -1 && (state == 1 || state == 0)) {
        sprite = normalSprite;
      } else if (hoverSprite != -1 && (state == 5 || state == 6 || state == 7)) {
        sprite = hoverSprite;
      } else {
        sprite = pressedSprite;
      }
      if (sprite != -1) {
        Effects.drawSprite(sprite, centerX, centerY, false, 0, sx, EvtaNex.mul(alpha, zoomNow));
      }
      // The icon is drawn only when both ids are set: flipSpriteA while flipped, flipSpriteB
      // otherwise.
      if (flipSpriteA != -1 && flipSpriteB != -1) {
        if (flipped) {
          Effects.drawSprite(flipSpriteA, centerX, centerY, false, 0, sx, EvtaNex.mul(alpha, scaleX));
        } else {
          Effects.drawSprite(flipSpriteB, centerX, centerY, false, 0, sx, EvtaNex.mul(alpha, scaleX));
        }
      }
    }
    super.draw();
  }

  public final boolean isFlippedState() {
    return flipped;
  }

  public final void setFlipped(boolean flag) {
    // Only a change sets targets, the same ones as state 5, and the state is left as it is; the
    // values move only while the card is in a state that calls animate (2, 4, 5 or 6).
    if (flipped != flag) {
      scaleYTarget = 65536;
      zoomTarget = (int) (1.0f * 65536.0f);
      scaleXTarget = (int) (1.5f * 65536.0f);
      flipped = flag;
    }
  }

  @Override
  public final int getDrawX() {
    // Converts the center position to the box's left edge, and getDrawY to its top edge, for the
    // badge drawn by CountBadge.
    return getAbsoluteX() - (getWidth() >> 1);
  }

  @Override
  public final int getDrawY() {
    return getAbsoluteY() - (getHeight() >> 1);
  }
}
