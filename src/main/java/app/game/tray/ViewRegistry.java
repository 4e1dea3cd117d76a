/*
 * Keeps the list of IconWidgets that WorldView fills and draws. Hit tests return the first widget
 * whose view contains the point. clearView reapplies default frames by widget index. views must be
 * assigned before any call.
 */
package app.game.tray;

import ItemList.ObjectList;
import app.geom2.Vector2i;
import app.bridalix.game.FrameAnimator;
import app.bridalix.game.IconWidget;

public final class ViewRegistry
{
  public static ObjectList views;

  public static IconWidget findView(Vector2i pos)
  {
    int count = views.getSize();

    IconWidget iconWidget;
    // Scans in insertion order, so when views overlap the earlier-added widget wins; null entries
    // are skipped.
    for (int index = 0; index < count; ++index)
    {
      iconWidget = (IconWidget)views.get(index);
      if (iconWidget != null &&
          iconWidget.view.hitTest(pos))
        return iconWidget;
    }

    return null;
  }

  public static void clearView(int id)
  {
    for (int i = 0; i < views.getSize(); ++i)
    {
      IconWidget widget = (IconWidget)views.get(i);
      // Every widget with a matching index is reset, not just the first.
      if (widget != null &&
          widget.index == id)
      {
        widget.view.applyFrames(FrameAnimator.framesFor(widget.index));
      }
    }
  }

  public static void addView(int id, boolean flag)
  {
    views.add(new IconWidget(id, flag));
  }
}
