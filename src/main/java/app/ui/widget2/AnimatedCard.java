/*
 * Animates a touchable card through numbered states and reports touch results through the base
 * widget's images and colors tables. update runs the state machine only while input is unlocked
 * and the base result is 16777214 or 16777215. State 3 waits for a touch, 4 zooms the card while
 * it is held, and 5 plays the release animation after a hit; then a locked card goes through 6 to
 * 7, while an unlocked one returns through 2 to 3. setState only sets targets, animate moves the
 * current values toward them by a step derived from the frame time, and draw reads the current
 * values.
 */
package app.ui.widget2;

import app.core.state.ActionQueue;
import app.evtanex.EvtaNex;
import app.game.render.util.NinePatchUtil;
import app.graphics.Effects;
import app.screen.TouchInput;
import app.timing.FrameTimer;

// Card button with press and release animations; a locked card fades out after being pressed.
public final class AnimatedCard extends CountBadge {
  /**
   * Fixed-point rates where 65536 is 1.0, combined with the frame-derived dt to give each frame's
   * step.
   */
  public static final int MAX_ZOOM = (int) (10.0f * 65536.0f);
  public static final int MAX_SPEED = (int) (10.0f * 65536.0f);
  private boolean isLocked;
  private int state;
  private int shadowSprite;
  private int normalSprite;
  private int activeSprite;
  private int pressedSprite;
  private int zoomNow;
  private int zoomTarget;
  private int scaleX;
  private int scaleXTarget;
  private int scaleY;
  private int scaleYTarget;
  /**
   * Half scale in fixed point, used as the scaleY target in states 0 and 1.
   */
  private int speedLimit;

  public AnimatedCard(boolean locked, int shadow, int x, int y) {
    super(x, y, 76, 76);
    init(locked, shadow, 4658, 4658, 4658);
  }

  public AnimatedCard(boolean locked, int shadow, int normal, int active, int pressed, int x, int y) {
    super(x, y, Effects.imageWidth(active), Effects.imageHeight(active));
    init(false, shadow, normal, active, pressed);
  }

  private void init(boolean locked, int shadow, int normal, int active, int pressed) {
    // Starts idle in state 3 with every current value equal to its target, so nothing moves until
    // a touch.
    state = 3;
    shadowSprite = shadow;
    normalSprite = normal;
    activeSprite = active;
    pressedSprite = pressed;
    isLocked = locked;
    zoomNow = 65536;
    zoomTarget = 65536;
    scaleX = 65536;
    scaleXTarget = 65536;
    scaleY = 65536;
    scaleYTarget = 65536;
    speedLimit = (int) (0.5f * 65536.0f);
  }

  private boolean isSettled() {
    // States 0, 2, 5 and 6 wait for this before moving on.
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
   * Each state sets targets for the main sprite's zoomNow, the shadow's scaleX and the shared
   * scaleY; states 1 and 3 also snap the current values so they start at rest.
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
        // Pressed: the main sprite grows toward 1.5 while the shadow stays at 1.0.
        scaleYTarget = 65536;
        zoomTarget = (int) (1.5f * 65536.0f);
        scaleXTarget = (int) (1.0f * 65536.0f);
        break;
      case 5:
        // Released on the card: the main sprite returns to 1.0 and the shadow grows toward 1.5.
        scaleYTarget = 65536;
        zoomTarget = (int) (1.0f * 65536.0f);
        scaleXTarget = (int) (1.5f * 65536.0f);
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
    // Any other base result is returned unchanged.
    if (!TouchInput.inputLocked && (action == 16777214 || action == 16777215)) {
      switch (state) {
        case 0:
          animate();
          if (isSettled()) {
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
          if (isSettled()) {
            setState(3);
          }
          // falls through
        case 3:
          if (TouchInput.isTouchStarted() && isHovered(activeSprite)) {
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
            // A release on the card registers images[1] and starts state 5; a release elsewhere
            // returns to rest through state 2 with no result.
            if (isReleaseHit(activeSprite)) {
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
          if (isSettled()) {
            if (isLocked) {
              setState(6);
              actionId = 16777215;
              eventAction = 16777215;
            } else {
              // eventAction keeps its default 1 here, so the frame an unlocked card settles
              // returns colors[1].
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
          if (isSettled()) {
            // The frame the fade settles also returns colors[1]; state 7 then falls to the default
            // branch, which reports nothing.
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
    // The absolute position is the card's center, so drawing happens only when its box overlaps
    // the 960x540 screen.
    if (centerX + (getWidth() >> 1) >= 0
        && centerX - (getWidth() >> 1) < 960
        && centerY + (getHeight() >> 1) >= 0
        && centerY - (getHeight() >> 1) < 540) {
      int alpha = getEffectiveOpacity();
      int sx = EvtaNex.mul(scaleY, 16711680) >> 16;
      // normalSprite shows in states 0 and 1, pressedSprite in 5 to 7, and activeSprite otherwise;
      // an id of -1 falls through to the next choice.
      if (normalSprite != -1 && (state == 1 || state == 0)) {
        sprite = normalSprite;
      } else if (pressedSprite != -1 && (state == 5 || state == 6 || state == 7)) {
        sprite = pressedSprite;
      } else {
        sprite = activeSprite;
      }
      if (sprite != -1) {
        // The main sprite uses zoomNow and the shadow uses scaleX, each combined with the opacity;
        // both take sx, which is computed from scaleY.
        Effects.drawSprite(sprite, centerX, centerY, false, 0, sx, EvtaNex.mul(alpha, zoomNow));
      }
      if (shadowSprite != -1) {
        Effects.drawSprite(shadowSprite, centerX, centerY, false, 0, sx, EvtaNex.mul(alpha, scaleX));
      }
    }
    super.draw();
  }

  @Override
  public final int getDrawX() {
    // Converts the center position to the box's left edge, and getDrawY to its top edge, which
    // CountBadge uses to place its badge.
    return getAbsoluteX() - (getWidth() >> 1);
  }

  @Override
  public final int getDrawY() {
    return getAbsoluteY() - (getHeight() >> 1);
  }
}
