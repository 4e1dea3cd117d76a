/*
 * Keeps the tray's ProgressButtons ordered by ascending slot. addSprite wraps a TimeRecord and its
 * LevelStats in a new ProgressButton and appends it. It then re-sorts the whole list with adjacent
 * swaps and replaces the list with a new one. getSprites returns a fresh array in that order.
 */
package app.game.tray;

import ItemList.ObjectList;
import app.game.soap.LevelStats;
import app.game.soap.TimeRecord;
import app.bridalix.game.ProgressButton;

public final class SpriteSorter
{
  public static ObjectList sprites;

  public static void addSprite(TimeRecord button, LevelStats progressButton)
  {
    short x = button.itemType;
    short y = button.itemId;
    long z = button.finishTime;
    sprites.add(new ProgressButton(button, progressButton));
    ProgressButton[] buttonList = new ProgressButton[sprites.getSize()];
    int i;
    for (i = 0; i < sprites.getSize(); ++i)
      buttonList[i] = (ProgressButton)sprites.get(i);

    // after each swap the scan restarts from the end of the array
    for (i = buttonList.length - 1; i > 0; --i)
      if (buttonList[i].slot < buttonList[i - 1].slot)
      {
        ProgressButton swap = buttonList[i];
        buttonList[i] = buttonList[i - 1];
        buttonList[--i] = swap;
        i = buttonList.length;
      }

    ObjectList sortedList = new ObjectList(buttonList.length);

    for (int j = 0; j < sprites.getSize(); ++j)
      sortedList.add(buttonList[j]);

    // The field now points at a new list, so references taken before the call still see the old,
    // unsorted list.
    sprites = sortedList;
  }

  public static ProgressButton[] getSprites()
  {
    ProgressButton[] buttons = new ProgressButton[sprites.getSize()];

    for (int i = 0; i < buttons.length; ++i)
      buttons[i] = (ProgressButton)sprites.get(i);

    return buttons;
  }
}
