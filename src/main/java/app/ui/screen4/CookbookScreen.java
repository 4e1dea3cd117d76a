/*
 * Shows a vertical scrolling list with one AvatarProfileScreen row per Trophy returned by
 * SyncManager.getDevices, each labelled with the trophy's string and the detail string at the same
 * position in cookbookIds. Completed trophies get a tier from their points, and closing restores
 * the main music before popping the screen.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.input3.KeyState;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;
import app.ui.widget2.ScrollBar;

public final class CookbookScreen extends Screen {
    /**
     * Paired with trophies by position and holding 31 ids, so the trophy array must not be longer
     * than this table.
     */
    public static final int[] cookbookIds = new int[]{1179650, 1179652, 1179654, 1179656, 1179658, 1179660, 1179662, 1179664, 1179666, 1179668, 1179670, 1179672, 1179674, 1179676, 1179678, 1179680, 1179682, 1179684, 1179686, 1179688, 1179690, 1179692, 1179694, 1179696, 1179698, 1179700, 1179702, 1179704, 1179706, 1179708, 1179710};
    private static short[] sfxIds = new short[]{13137, 14595, 13136};
    ScrollBar itemList;
    Trophy[] entries;

    public CookbookScreen() {
        this.initLayoutWithTitle(StringTable.getString(1179648));
        MusicSequencer.rememberAndStart(sfxIds.length, sfxIds, 2, 0, 3);
        MusicSequencer.switchTrack(1, 0, true, true);
        MusicSequencer.stopMusic();
        // Scroll length comes from this table's size, not from the number of trophies.
        int count = cookbookIds.length;
        // The list starts a tenth of the way down and fills the rest less an 8-pixel margin.
        int ry = designHeight / 10;
        int rh = designHeight - ry - 8;
        int ySpacing = AvatarProfileScreen.getMaxHeight() / 7;
        int xOffset = AvatarProfileScreen.getMaxWidth() / 12;
        // Scroll range is total row extent minus visible height; 31 rows of height 140 with
        // spacing 20 give 4960 - rh.
        this.itemList = new ScrollBar(8, ry, designWidth - 16, rh, count * (AvatarProfileScreen.getMaxHeight() + ySpacing) - rh, true);
        this.entries = SyncManager.getDevices();

        for (int i = 0; i < this.entries.length; ++i) {
            Trophy device = this.entries[i];
            String label = StringTable.getString(device.id);
            String detail = StringTable.getString(cookbookIds[i]);
            int entryType = -1;
            // Tier stays -1 for incomplete trophies; otherwise under 30 points gives 0, 30 to 40
            // inclusive gives 1, above 40 gives 2, so 35 points yields 1.
            if (device.isComplete()) {
                if (device.points < 30) {
                    entryType = 0;
                }

                if (device.points >= 30 && device.points <= 40) {
                    entryType = 1;
                }

                if (device.points > 40) {
                    entryType = 2;
                }
            }

            // Rows start at ySpacing and step by the row height plus spacing. With height 140 and
            // spacing 20, row 2 sits at 20 + 320 = 340.
            AvatarProfileScreen entry = new AvatarProfileScreen(xOffset, ySpacing + (AvatarProfileScreen.getMaxHeight() + ySpacing) * i, label, detail, entryType);
            this.itemList.addChild(entry);
        }

        this.addElement(this.itemList);
        this.addElement(new ImageButton(4865, designWidth + designWidth / 16, designHeight / 2, false));
        AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
        closeCard.setAction(1, 99);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // Restores the main music and resets the sequencer before popping, undoing the sequencer
        // setup done in the constructor.
        if (action == 99 || KeyState.wasJustReleased(4)) {
            MusicSequencer.returnToMain();
            MusicSequencer.reset();
            ScreenManager.pop();
        }

        return action;
    }

    @Override
    protected final void onResult(int action) {
        switch (action) {
            case 10:
                int choice = this.popup.getChoice();
            default:
        }
    }
}
