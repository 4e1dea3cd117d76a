package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.EntryInfo;
import app.worker.ObjectArrayResult;

/**
 * Shows a ranked list of entries loaded in two pages.
 * Cached results let the screen swap tabs without refetching.
 */
public final class ItemListScreen extends Screen2 {
    /** Cached result for the first page. */
    ObjectArrayResult firstResult;
    /** Cached result for the second page. */
    ObjectArrayResult secondResult;
    /** In-flight loader for the first page. */
    ObjectArrayResult firstLoader;
    /** In-flight loader for the second page. */
    ObjectArrayResult secondLoader;
    /** Scrollable list region. */
    ScrollBar itemPanel;
    /** Empty state icon shown when there are no items. */
    private TargetMarker emptyIcon;
    /** Empty state label shown when there are no items. */
    private TextButton emptyLabel;
    /** Items shown in the current slot. */
    private static EntryInfo[] currentItems;
    /** Heading shown for the scroll list. */
    private static TextButton heading;
    /** True when the current page has no items. */
    private static boolean listEmpty = false;
    /** Tab whose page is currently shown. */
    private int selectedTab;

    /**
     * Creates the list UI and starts the first load.
     * Set up tabs, heading, and a default scroll list.
     */
    public ItemListScreen() {
        super.initTitledPanel(StringTable.getString(1048576));
        MusicPlayer.switchTrack(22, 0, true, true);
        MusicPlayer.rewind();
        SpriteButton muc = new SpriteButton(4869, screenWidth + (screenWidth >> 4), screenHeight >> 1, false);
        super.addElement(muc);
        // back button
        StateButton x2 = new StateButton(false, 4662, screenWidth, 0);
        x2.setPressedColor(1, 99);
        super.addElement(x2);
        // sub tab A
        StateButton tabBack = new StateButton(false, 466, -1, 4665, -1, (screenWidth * 3) / 32, (screenHeight * 2) / 10);
        tabBack.setPressedColor(1, 12);
        super.addElement(tabBack);
        // sub tab B
        StateButton tabForward = new StateButton(false, 466, -1, 4667, -1, (screenWidth * 7) / 32, (screenHeight * 2) / 10);
        tabForward.setPressedColor(1, 13);
        super.addElement(tabForward);
        // listEmpty is static, so this resets it for every instance; the heading stays hidden
        // until a load comes back empty.
        this.listEmpty = false;
        heading = new TextButton(0, screenHeight / 2, screenWidth, 72, 0, StringTable.getString(1048577), 1);
        heading.setVisible(this.listEmpty);
        super.addElement(heading);
        // Passing true drops all cached pages, so each new screen fetches again.
        reloadItems(0, true);
        buildEmptyView();
    }

    /** Clears the list and shows the cached page or starts loading it. */
    private void reloadItems(int actorSelection, boolean clear) {
        this.selectedTab = actorSelection;
        // Only one list panel may be attached; the old one is removed before switching tabs.
        if (this.itemPanel != null) {
            super.panel.removeChild(this.itemPanel);
            this.itemPanel = null;
        }
        // The empty view shows while a page loads and is cleared only when showItems gets rows.
        this.buildEmptyView();
        this.listEmpty = false;
        if (clear) {
            this.firstLoader = null;
            this.secondLoader = null;
            this.firstResult = null;
            this.secondResult = null;
        }
        if (actorSelection == 0) {
            // A fetch starts only if the page is neither loading nor cached; a page already
            // loading is picked up later by pollResult.
            if (this.firstLoader == null && this.firstResult == null) {
                // Each request asks for 25 entries, with the tab index passed as the selection.
                this.firstLoader = ServiceConfig.petService.request(ServiceConfig.serviceTable.petList, actorSelection, 25);
                this.firstLoader.start();
            } else if (this.firstResult != null) {
                this.showItems((EntryInfo[]) this.firstResult.value);
            }
        }
        if (actorSelection == 1) {
            if (this.secondLoader == null && this.secondResult == null) {
                this.secondLoader = ServiceConfig.petService.request(ServiceConfig.serviceTable.petList, actorSelection, 25);
                this.secondLoader.start();
            } else if (this.secondResult != null) {
                this.showItems((EntryInfo[]) this.secondResult.value);
            }
        }

    }

    /**
     * Shows one row per item and hides the empty state.
     */
    private void showItems(EntryInfo[] aliasNubArray) {
        // Null or empty arrays leave the current view unchanged.
        if (aliasNubArray != null && aliasNubArray.length != 0) {
            if (this.itemPanel != null) {
                super.panel.removeChild(this.itemPanel);
                this.itemPanel = null;
            }
            this.clearEmptyView();
            currentItems = aliasNubArray;
            int x = screenWidth / 50;
            int y = screenHeight * 6 / 20;
            int width = ServerListItem.getRowWidth();
            // The list starts at 6/20 of the height and fills down to 6.5/20 above the bottom; at
            // 752 it starts at y 225 and is 508 px tall.
            int height = screenHeight - (int) (screenHeight * 6.5F / 20.0F);
            int maxVisibleHeight = aliasNubArray.length * ServerListItem.getRowHeight();
            this.itemPanel = new ScrollBar(x, y, width, height, maxVisibleHeight, true);
            super.addElement(this.itemPanel);
            for (int i = 0; i < aliasNubArray.length; ++i) {
                int rowPosY = ServerListItem.getRowHeight() * i;
                // Ranks are 1-based.
                ListRowPanel itemRow = new ListRowPanel(0, rowPosY, aliasNubArray[i], i + 1);
                this.itemPanel.addChild(itemRow);
            }
        }
    }

    /** Creates the empty-list icon and label elements. */
    private void buildEmptyView() {
        // Clears any previous icon and label first, so only one set is ever attached.
        this.clearEmptyView();
        int centerX = screenWidth / 2;
        int i_height = screenHeight / 2;
        this.emptyIcon = new TargetMarker(new SpritePlayer((short) 14572), centerX, i_height - 71, false);
        super.addElement(this.emptyIcon);
        int labelX = screenWidth / 8;
        int i_width = screenWidth - screenWidth / 4;
        this.emptyLabel = new TextButton(labelX, i_height, i_width, 288, 0, StringTable.getString(3670031), 0);
        this.emptyLabel.shadow = true;
        this.emptyLabel.centered = false;
        super.addElement(this.emptyLabel);
    }

    /** Removes the empty-list icon and label elements. */
    private void clearEmptyView() {
        if (this.emptyIcon != null) {
            super.removeElement(this.emptyIcon);
        }
        if (this.emptyLabel != null) {
            super.removeElement(this.emptyLabel);
        }
        this.emptyIcon = null;
        this.emptyLabel = null;
    }

    @Override
    /** Updates loaders and handles navigation. */
    public final int pollResult() {
        int state = super.pollResult();

        // A ready loader that is not running is started again; one that is ready and running has
        // its value consumed, and is then dropped.
        if (this.firstLoader != null && this.firstLoader.isReady()) {
            if (this.firstLoader.isRunning()) {
                EntryInfo[] x = (EntryInfo[]) this.firstLoader.value;
                if (x != null && x.length > 0) {
                    if (this.selectedTab == 0) {
                        showItems(x);
                    }
                    // Only non-empty results are cached, so an empty page is fetched again on the
                    // next tab switch.
                    this.firstResult = this.firstLoader;
                } else if (this.selectedTab == 0) {
                    // empty list: show the heading instead
                    if (this.itemPanel != null) {
                        super.panel.removeChild(this.itemPanel);
                        this.itemPanel = null;
                    }
                    // An empty result hides both the list and the empty view and shows the heading
                    // instead.
                    this.listEmpty = true;
                    this.clearEmptyView();
                }
                this.firstLoader = null;
            } else {
                this.firstLoader.start();
            }
        }

        if (this.secondLoader != null && this.secondLoader.isReady()) {
            if (this.secondLoader.isRunning()) {
                EntryInfo[] x = (EntryInfo[]) this.secondLoader.value;
                if (x != null && x.length > 0) {
                    if (this.selectedTab == 1) {
                        showItems(x);
                    }
                    this.secondResult = this.secondLoader;
                    this.secondLoader = null;
                } else if (this.selectedTab == 1) {
                    // empty list: show the heading instead
                    if (this.itemPanel != null) {
                        super.panel.removeChild(this.itemPanel);
                        this.itemPanel = null;
                    }
                    this.listEmpty = true;
                    this.clearEmptyView();
                }
                this.secondLoader = null;
            } else {
                this.secondLoader.start();
            }
        }

        // Tab switches pass false, so cached pages are reused without a new fetch.
        switch (state) {
            case 12: {
                reloadItems(0, false);
                break;
            }
            case 13: {
                reloadItems(1, false);
                break;
            }
            case 99: {
                SceneManager.pop();
                break;
            }
        }

        // Excludes 99, which has already popped in the switch above.
        if (state != 99 && KeyInput.isReleased(4)) {
            SceneManager.pop();
        }

        // Heading visibility is synced with listEmpty on every poll.
        this.heading.setVisible(this.listEmpty);
        return state;
    }

    @Override
    /** Skips the music track when the screen is disposed. */
    public final void dispose() {
        // Skips the track started in the constructor.
        MusicPlayer.skipTrack();
    }
}
