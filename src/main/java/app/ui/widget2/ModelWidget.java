/*
 * Wraps a Sprite model as a widget sized from the model's target position, draws the model at the
 * widget's place and turns touches on its bounds into results. The model's bounds and draw
 * position are offset by FogGrid.originX/originY, so update subtracts the origin before testing
 * touches and draw adds it back.
 */
package app.ui.widget2;

import app.core.state.ActionQueue;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;
import app.media.Sprite;
import app.screen.TouchInput;

// Widget wrapper that binds a model sprite to the widget and reacts to touches on its bounds.
public final class ModelWidget extends Widget {
  public Sprite model;
  private boolean mirrored;

  public ModelWidget(Sprite model, int x, int y) {
    super(x, y, model.getTargetPosition().x, model.getTargetPosition().y);
    this.model = model;
    this.mirrored = true;
  }

  public ModelWidget(Sprite model, int x, int y, boolean mirrored) {
    super(x, y, model.getTargetPosition().x, model.getTargetPosition().y);
    this.model = model;
    this.mirrored = false;
  }

  @Override
  public final int update() {
    int action = super.update();
    // Only the 16777214 base result is tested: a touch that starts inside the bounds registers
    // images[0] and returns colors[0]; otherwise a swipe inside them registers images[1] and
    // returns colors[1].
    if (action == 16777214) {
      boolean hit = false;
      Rect2 bounds = model.bounds;
      hit = TouchInput.isStartInRect(
          bounds.left - FogGrid.originX,
          bounds.top - FogGrid.originY,
          bounds.right - FogGrid.originX,
          bounds.bottom - FogGrid.originY);
      int actionId;
      if (hit) {
        actionId = images[0];
        if (actionId != -1) {
          ActionQueue.registerDefault(actionId);
        }
        action = colors[0];
      } else if (TouchInput.isSwipeInRect(
          bounds.left - FogGrid.originX,
          bounds.top - FogGrid.originY,
          bounds.right - FogGrid.originX,
          bounds.bottom - FogGrid.originY)) {
        actionId = images[1];
        if (actionId != -1) {
          ActionQueue.registerDefault(actionId);
        }
        action = colors[1];
      }
    }
    return action;
  }

  @Override
  protected final void draw() {
    model.updateTime();
    // Adding the origin converts the widget's screen position into the model's coordinate space
    // before rendering.
    model.setPosition(FogGrid.originX + getAbsoluteX(), FogGrid.originY + getAbsoluteY());
    model.setZoom(getEffectiveOpacity());
    model.render();
    super.draw();
  }


  @Override
  public final int getAnchorX() {
    return model.getCurrentPosition().x;
  }

  @Override
  public final int getAnchorY() {
    return model.getCurrentPosition().y;
  }
}
