/*
 * Shows a ranked list of user profiles for two tabs, each fetched once through requestRewards and
 * polled every input frame until the task finishes. reload swaps tabs and reuses a finished task's
 * result, buildList turns the profiles into LevelEntryView rows inside a scroll panel, and the
 * header shown during loading is removed once a list is built. Events 10 and 11 start a music
 * track and set a static phase; when the sequencer is no longer active, a profile near the top of
 * the list is chosen at random, selected, and the whole screen stack is emptied. Event 99 or the
 * back key leaves the screen.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.media.Sprite;
import app.screen.Screen;
import app.task.ObjectArrayTask;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class LevelSelectScreen extends Screen {
  private boolean headerShown;
  app.task.ObjectArrayTask loadedSecond;
  app.task.ObjectArrayTask pendingFirstLoad;
  app.task.ObjectArrayTask pendingSecondLoad;
  ScrollBar listPanel;
  ObjectArrayTask loadedFirst;
  private static app.game.soap.UserProfile[] entries;
  /**
   * Handed to MusicSequencer together with its length when the screen opens.
   */
  private static short[] labelCodes = new short[]{13137, 14589, 14590, 14591, 14592, 13136};
  /**
   * 0 until event 10 or 11 sets it to 1 or 2; any nonzero value starts the random pick once the
   * music stops.
   */
  private static int phase;
  private ModelWidget headerLabel;
  private LabelButton footerLabel;

  public LevelSelectScreen() {
   MusicSequencer.rememberAndStart(labelCodes.length, labelCodes, 5, 0, 3);
   this.initLayoutWithTitle(StringTable.getString(851968));
   MusicSequencer.switchTrack(1, 0, true, true);
   MusicSequencer.stopMusic();
   ImageButton pauseButton = new ImageButton(4868, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
   this.addElement(pauseButton);
   AnimatedCard buttonCard1 = new AnimatedCard(false, 4662, this.designWidth, 0);
   buttonCard1.setColor(1, 99);
   this.addElement(buttonCard1);
   AnimatedCard buttonCard2 = new AnimatedCard(false, 466, -1, 4665, -1, this.designWidth * 3 / 32, this.designHeight * 2 / 10);
   buttonCard2.setColor(1, 12);
   this.addElement(buttonCard2);
   AnimatedCard buttonCard3 = new AnimatedCard(false, 466, -1, 4666, -1, this.designWidth * 7 / 32, this.designHeight * 2 / 10);
   buttonCard3.setColor(1, 13);
   this.addElement(buttonCard3);
   AnimatedCard buttonCard4 = new AnimatedCard(false, 4720, this.designWidth * 30 / 40, this.designHeight * 3 / 16);
   buttonCard4.opacity = 43691;
   buttonCard4.setColor(1, 10);
   this.addElement(buttonCard4);
   AnimatedCard buttonCard5 = new AnimatedCard(false, 4721, this.designWidth * 36 / 40, this.designHeight * 3 / 16);
   buttonCard5.opacity = 43691;
   buttonCard5.setColor(1, 11);
   this.addElement(buttonCard5);
   this.reload(0, true);
   this.buildHeader();
   // phase and entries are static, so each new screen resets them here.
   phase = 0;
   entries = null;
  }

  /**
   * tab must be 0 or 1; any other value only rebuilds the header. With freshSession every pending
   * and finished task is dropped, so both tabs fetch again. Otherwise a tab with a pending task
   * waits, and a tab with a finished task rebuilds its list from that task's value.
   */
  private void reload(final int tab, final boolean freshSession) {
   if(this.listPanel != null) {
    this.root.removeChild(this.listPanel);
    this.listPanel = null;
   }

   this.buildHeader();
   if(freshSession) {
    this.pendingFirstLoad = null;
    this.pendingSecondLoad = null;
    this.loadedFirst = null;
    this.loadedSecond = null;
   }

   if(tab == 0) {
    if(this.pendingFirstLoad == null && this.loadedFirst == null) {
     // The request takes the shared reward ids, the tab index and 25.
     this.pendingFirstLoad = app.core.state.ServerConfig.sbvService.requestRewards(app.core.state.ServerConfig.gameData.rewardIds, tab, 25);
     this.pendingFirstLoad.start3();
    } else if(this.loadedFirst != null) {
     // A finished task may have failed; a null or empty value makes buildList do nothing, so the
     // header stays.
     this.buildList((app.game.soap.UserProfile[])this.loadedFirst.value);
    }
   }

   if(tab == 1) {
    if(this.pendingSecondLoad == null && this.loadedSecond == null) {
     this.pendingSecondLoad = app.core.state.ServerConfig.sbvService.requestRewards(app.core.state.ServerConfig.gameData.rewardIds, tab, 25);
     this.pendingSecondLoad.start3();
    } else if(this.loadedSecond != null) {
     this.buildList((app.game.soap.UserProfile[])this.loadedSecond.value);
    }
   }

  }

  /**
   * Null or empty input is ignored. The array is cloned so that overwriting its last row leaves
   * the task's own array untouched, and the clone is stored statically for the random pick.
   */
  private void buildList(app.game.soap.UserProfile[] entries) {
   if(entries != null && entries.length != 0) {
    entries = entries.clone();
    if(this.listPanel != null) {
     this.root.removeChild(this.listPanel);
     this.listPanel = null;
    }

    this.clearHeader();
    LevelSelectScreen.entries = entries;
    boolean found = false;
    int i;
    // With no signed-in user name, found stays false and no row is replaced.
    if(app.core.state.ServerConfig.gameData.currentUser.userName != null && app.core.state.ServerConfig.gameData.currentUser.userName.length() > 0) {
     found = false;

     for(i = 0; i < entries.length; ++i) {
      if(entries[i].userId == app.core.state.ServerConfig.gameData.currentUser.userId) {
       found = true;
      }
     }

     // The current user replaces the last row when not already listed
     if(!found) {
      app.game.soap.UserProfile ownProfile = new app.game.soap.UserProfile();
      ownProfile.userId = app.core.state.ServerConfig.gameData.currentUser.userId;
      ownProfile.userName = app.core.state.ServerConfig.gameData.currentUser.userName;
      ownProfile.score = app.core.state.ServerConfig.gameData.currentUser.score;
      ownProfile.friendData = app.core.state.ServerConfig.gameData.currentUser.friendData;
      // With 25 entries and no match, index 24 becomes the signed-in user.
      entries[entries.length - 1] = ownProfile;
     }
    }

    // The viewport is the screen height minus 6.5/20 of it; the content height is rows times row
    // height, for example 25 rows of 96 give 2400.
    this.listPanel = new ScrollBar(this.designWidth / 50, this.designHeight * 6 / 20, LevelEntryView.getItemWidth(), this.designHeight - (int)((float)this.designHeight * 6.5F / 20.0F), entries.length * LevelEntryView.getItemHeight(), true);
    this.addElement(this.listPanel);

    for(i = 0; i < entries.length; ++i) {
     // Rows matching the signed-in user get rank -1, so LevelEntryView shows no rank for them; the
     // rest get i + 1, starting at 1.
     boolean isCurrent = !found && entries[i].userId == app.core.state.ServerConfig.gameData.currentUser.userId;
     LevelEntryView cell = new LevelEntryView(0, i * LevelEntryView.getItemHeight(), entries[i], isCurrent?-1:i + 1);
     this.listPanel.addChild(cell);
    }

   }
  }

  private void buildHeader() {
   this.clearHeader();
   int cx = this.designWidth / 2;
   int cy = this.designHeight / 2;
   this.headerShown = true;
   this.headerLabel = new ModelWidget(new Sprite((short)14572), cx, cy - 71, false);
   this.addElement(this.headerLabel);
   this.footerLabel = new LabelButton(this.designWidth / 8, cy, this.designWidth - this.designWidth / 4, 288, 0, StringTable.getString(3670031), 0);
   this.footerLabel.filled = true;
   this.footerLabel.bordered = false;
   this.addElement(this.footerLabel);
  }

  /**
   * Can be called with nothing shown; both fields are nulled afterwards so a later call does
   * nothing.
   */
  private void clearHeader() {
   if(this.headerLabel != null) {
    this.removeElement(this.headerLabel);
   }

   if(this.footerLabel != null) {
    this.removeElement(this.footerLabel);
   }

   this.headerLabel = null;
   this.footerLabel = null;
  }

  @Override
  public final int handleInput() {
   int event = super.handleInput();
   // A finished task moves to the loaded slot even if it failed, so that tab is not requested
   // again until a fresh session.
   if(this.pendingFirstLoad != null && this.pendingFirstLoad.isFinished()) {
    if(this.pendingFirstLoad.isSucceeded()) {
     this.buildList((app.game.soap.UserProfile[])this.pendingFirstLoad.value);
    }

    this.loadedFirst = this.pendingFirstLoad;
    this.pendingFirstLoad = null;
   }

   if(this.pendingSecondLoad != null && this.pendingSecondLoad.isFinished()) {
    if(this.pendingSecondLoad.isSucceeded()) {
     this.buildList((app.game.soap.UserProfile[])this.pendingSecondLoad.value);
    }

    this.loadedSecond = this.pendingSecondLoad;
    this.pendingSecondLoad = null;
   }

   switch(event) {
   default:
    break;
   case 10:
    // Only the first of events 10 and 11 takes effect; once phase is nonzero, later presses are
    // ignored.
    if(phase == 0) {
     MusicSequencer.switchTrack(2, 0, true, true);
     MusicSequencer.stopMusic();
     phase = 1;
    }
    break;
   case 11:
    if(phase == 0) {
     MusicSequencer.switchTrack(3, 0, true, true);
     MusicSequencer.stopMusic();
     phase = 2;
    }
    break;
   case 12:
    this.reload(0, false);
    break;
   case 13:
    this.reload(1, false);
    break;
   case 99:
    MusicSequencer.returnToMain();
    MusicSequencer.reset();
    app.screen.ScreenManager.pop();
   }

   // Skipping event 99 keeps the screen from being popped twice in the same frame.
   if(event != 99 && app.input3.KeyState.wasJustReleased(4)) {
    MusicSequencer.returnToMain();
    MusicSequencer.reset();
    app.screen.ScreenManager.pop();
   }

   int randomPick;
   if(phase != 0 && !MusicSequencer.isActive()) {
    if(entries != null) {
     // The bound is half the list length in phase 1 and a fifth in phase 2; for 25 entries that is
     // 12 or 5.
     randomPick = app.core.state.MersenneRandom.nextRange(0, entries.length / 2);
     if(phase == 2) {
      randomPick = app.core.state.MersenneRandom.nextRange(0, entries.length / 5);
     }

     app.game.soap.UserProfile selectedProfile = entries[randomPick];
     // If the signed-in user is drawn, the next entry is taken, wrapping to index 0 at the end.
     if(selectedProfile.userId == app.core.state.ServerConfig.gameData.currentUser.userId) {
      selectedProfile = entries[(randomPick + 1) % entries.length];
     }

     app.cooking.view.BuffetManager.select(selectedProfile.userId);
    }

    // The stack is emptied even when no list was ever loaded.
    while(!app.screen.ScreenManager.isEmpty()) {
     app.screen.ScreenManager.pop();
    }
   }

   return event;
  }
}
