/*
 * Lists every jukebox song as a PetSlotButton row inside a scroll bar, and closes on the back
 * result or a key release. songCards and needsRefresh are static so that JukeboxSongScreen can
 * flag a purchase. The next pollResult then rebuilds every row before handling input.
 */
package app.ui.hotel;

import static app.economy.ServiceConfig.serviceTable;

import app.collections2.ObjectList;
import app.economy.CommandQueue;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.cooking.NetworkUtils;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.MemberInfo;

/**
 * Jukebox list screen.
 */
public final class JukeboxListScreen extends Screen2 {
    /**
     * Rows in song order, replaced each time a list screen is built; pollResult casts each element
     * back to PetSlotButton.
     */
    public static ObjectList songCards;
    static boolean needsRefresh;
    ScrollBar songScroll;

    public JukeboxListScreen() {
        initTitledPanel(StringTable.getString(4587520));
        addElement(new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false));

        StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
        backButton.setPressedColor(1, 99);
        addElement(backButton);

        MemberInfo[] songs = serviceTable.songs;
        if (songScroll != null) removeElement(songScroll);
        int width = screenWidth;
        // The scroll content height is one row height per song, so every row placed at
        // Layout.getRowHeight() * i falls inside it.
        songScroll = new ScrollBar(width / 50, screenHeight * 3 / 20, Layout.getWidth7(), screenHeight - (int) (screenHeight * 3.5f / 20.0f), songs.length * Layout.getRowHeight(), true);
        addElement(songScroll);

        songCards = new ObjectList(songs.length);
        for (int i = 0; i < songs.length; i++) {
            PetSlotButton slot = new PetSlotButton(0, Layout.getRowHeight() * i, i, false);
            songScroll.addChild(slot);
            songCards.add(slot);
        }
        // Cleared here so a flag set before this screen existed does not force a rebuild of the
        // fresh rows.
        needsRefresh = false;
    }

    @Override
    public final int pollResult() {
        if (needsRefresh) {
            for (int i = 0; i < songCards.getSize(); i++) {
                ((PetSlotButton) songCards.get(i)).rebuild();
            }
            needsRefresh = false;
        }
        int result = super.pollResult();
        // 99 is the code the back button was set up with. On leaving, the track is skipped; if a
        // slot is still pending, it is stopped and the current screen is reset to
        // serviceTable.returnPoint before popping.
        if (result == 99 || KeyInput.isReleased(4)) {
            MusicPlayer.skipTrack();
            if (PetSlotButton.isPending()) {
                CommandQueue.stopSlot(PetSlotButton.getActiveId());
                NetworkUtils.setCurrentScreen(serviceTable.returnPoint);
            }
            SceneManager.pop();
        }
        // onStep still runs after a pop, with the same result.
        onStep(result);
        return result;
    }

    @Override
    protected final void onStep(int step) {
        // Results 100 and 101 open the shop, except for guests, whose scene is popped instead.
        switch (step) {
            case 100:
            case 101:
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;
            default:
                break;
        }
    }

}
