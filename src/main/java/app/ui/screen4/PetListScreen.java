/*
 * Shows a list of players loaded in the background. The constructor switches the music, adds back
 * controls, starts the loader and shows a placeholder portrait and text. handleInput polls the
 * loader on each call. When the loader finishes successfully, it removes the placeholders and
 * builds either an empty-list message or a ScrollBar of PetListItem rows. Once finished, the
 * loader is set to null so this work runs once. Code 99 or a key-4 release pops the screen, and
 * dispose returns the music to the main track.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.UserProfile;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectArrayTask;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class PetListScreen extends Screen {
    /**
     * Static, so it keeps the last non-empty result across instances. listPosition is reset to 0
     * by each constructor.
     */
    private static UserProfile[] pets;
    private static int listPosition;
    ScrollBar petList;
    ObjectArrayTask loader;
    private ModelWidget portrait;
    private LabelButton titleLabel2;

    public PetListScreen() {
        super.initLayoutWithTitle(StringTable.getString(917504));
        MusicSequencer.switchTrack(29, 0, true, true);
        MusicSequencer.stopMusic();
        
        // ID: 4870
        ImageButton closeBtn = new ImageButton(4870, super.designWidth + super.designWidth / 16, super.designHeight / 2, false);
        super.addElement(closeBtn);
        
        // ID: 4662
        AnimatedCard backBtn = new AnimatedCard(false, 4662, super.designWidth, 0);
        backBtn.setColor(1, 99);
        super.addElement(backBtn);
        
        // The loader is created for the current profile and started at once. Its value is only
        // read from handleInput.
        this.loader = ServerConfig.sbvService.createPetLoader(ServerConfig.gameData.profileId);
        this.loader.start3();
        
        listPosition = 0;
        // Both fields are still null here, so nothing is removed; the placeholders are added just
        // after.
        this.clearWidgets();
        
        int cx = super.designWidth / 2;
        int cy = super.designHeight / 2;
        
        // ID: 14572
        this.portrait = new ModelWidget(new Sprite((short) 14572), cx, cy - 71, false);
        super.addElement(this.portrait);
        
        // ID: 3670031
        this.titleLabel2 = new LabelButton(super.designWidth / 8, cy, super.designWidth - super.designWidth / 4, 288, 0, StringTable.getString(3670031), 0);
        this.titleLabel2.filled = true;
        this.titleLabel2.bordered = false;
        super.addElement(this.titleLabel2);
    }

    private void clearWidgets() {
        if (this.portrait != null) {
            super.removeElement(this.portrait);
        }
        if (this.titleLabel2 != null) {
            super.removeElement(this.titleLabel2);
        }
        this.portrait = null;
        this.titleLabel2 = null;
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // If the load finished but failed, the placeholders stay on screen and only the loader is
        // dropped.
        if (this.loader != null && this.loader.isFinished()) {
            if (this.loader.isSucceeded()) {
                UserProfile[] data = (UserProfile[]) this.loader.value;
                this.clearWidgets();
                
                // A null result and an empty array both show the empty-list message.
                if (data == null || data.length == 0) {
                    // ID: 1245208 (Empty list)
                    LabelButton emptyText = new LabelButton(super.designWidth / 16, super.designHeight * 6 / 8, super.designWidth - super.designWidth / 8, 72, 0, StringTable.getString(1245208), 1);
                    emptyText.filled = false;
                    emptyText.bordered = true;
                    super.addElement(emptyText);
                } else {
                    pets = data;
                    // Width is the cell width plus a tenth of the screen. Content height is the
                    // row count times the cell height, for example 5 rows × 96 = 480, or × 48
                    // after halving.
                    this.petList = new ScrollBar(super.designWidth / 10, super.designHeight / 8, PetListItem.getCellWidth() + super.designWidth / 10, super.designHeight * 8 / 10, data.length * PetListItem.getCellHeight(), true);
                    super.addElement(this.petList);
                    
                    for (int i = 0; i < data.length; i++) {
                        // Each row sits at i × cell height. Its rank is i + 1, so ranks start at 1
                        // and are never negative here.
                        PetListItem item = new PetListItem(0, PetListItem.getCellHeight() * i, data[i], i + 1);
                        this.petList.addChild(item);
                    }
                }
            }
            this.loader = null;
        }
        
        // Back works even while the load is still running.
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        return result;
    }

    /**
     * Restores the main music track after the switch made in the constructor.
     */
    public final void dispose() {
        MusicSequencer.returnToMain();
    }
}
