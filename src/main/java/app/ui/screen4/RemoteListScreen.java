/*
 * Two-tab list of ScoreEntry records fetched from GameState.petService in pages of 25 and shown as
 * EntryRowWidget rows in a scroll panel. Each tab keeps a loader task while its fetch runs and
 * caches the finished task as its result, so switching back to a tab shows cached rows without a
 * new fetch. handleInput polls both loaders every frame and restarts failed ones. It then either
 * shows the rows or, for an empty page, sets loadFailed to reveal loadingLabel. Until rows arrive,
 * showEmptyState and clearEmptyState manage a placeholder portrait and message.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.game.soap.ScoreEntry;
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

public final class RemoteListScreen extends Screen
{

    /**
     * These three are static, so the last list shown, the label and the failure flag are shared
     * across instances.
     */
    private static ScoreEntry[] petRecords;
    private static LabelButton loadingLabel;
    private static boolean loadFailed;
    ObjectArrayTask firstPageLoader;
    private ModelWidget portraitImage;
    ScrollBar listPanel;
    ObjectArrayTask secondPageLoader;
    ObjectArrayTask firstPageResult;
    private LabelButton emptyMessage;
    ObjectArrayTask secondPageResult;
    private int selectedPage;

    public RemoteListScreen()
    {
        initLayoutWithTitle(StringTable.getString(1048576));
        MusicSequencer.switchTrack(22, 0, true, true);
        MusicSequencer.stopMusic();
        addElement(new ImageButton(4869, designWidth + designWidth / 16, designHeight / 2, false));
        AnimatedCard backButton = new AnimatedCard(false, 4662, designWidth, 0);
        backButton.setColor(1, 99);
        addElement(backButton);

        // Page 1 tab
        AnimatedCard firstPageTab = new AnimatedCard(false, 466, -1, 4665, -1, designWidth * 3 / 32, designHeight * 2 / 10);
        firstPageTab.setColor(1, 12);
        addElement(firstPageTab);
        // Page 2 tab
        AnimatedCard secondPageTab = new AnimatedCard(false, 466, -1, 4667, -1, designWidth * 7 / 32, designHeight * 2 / 10);
        secondPageTab.setColor(1, 13);
        addElement(secondPageTab);

        // Label shown when a page comes back empty
        loadFailed = false;
        loadingLabel = new LabelButton(0, designHeight / 2, designWidth, 72, 0, StringTable.getString(1048577), 1);
        loadingLabel.setVisible(loadFailed);
        addElement(loadingLabel);
            selectPage(0, true);

        // showEmptyState clears the placeholder before adding it, so this second call still leaves
        // a single portrait and message.
        showEmptyState();
    }

    private void selectPage( int page, boolean reset )
    {
        // Every tab switch removes the old list and any failure notice; the placeholder then shows
        // until rows for the new tab are ready.
        if(listPanel != null)
        {
            root.removeChild(listPanel);
            listPanel = null;
        }
        showEmptyState();

        selectedPage = page;
        loadFailed = false;
        // reset drops both tabs' loaders and cached results, forcing fresh fetches; only the
        // constructor passes true.
        if(reset)
        {
            firstPageLoader = null;
            secondPageLoader = null;
            firstPageResult = null;
            secondPageResult = null;
        }

        // Page 0: load first set
        if(page == 0)
        {
            // Three cases: with nothing loaded or loading, a fetch starts; a cached result is
            // shown at once; a fetch already in flight is left for handleInput to finish.
            if(firstPageLoader == null && firstPageResult == null)
            {
                firstPageLoader = GameState.petService.fetchPage(GameState.gameData.sessionId, page, 25);
                firstPageLoader.start3();
            }
            else if(firstPageResult != null)
            {
                showEntries((ScoreEntry[])firstPageResult.value);
            }
        }

        // Page 1: load second set
        if(page == 1)
        {
            if(secondPageLoader == null && secondPageResult == null)
            {
                secondPageLoader = GameState.petService.fetchPage(GameState.gameData.sessionId, page, 25);
                secondPageLoader.start3();
            }
            else if(secondPageResult != null)
            {
                showEntries((ScoreEntry[])secondPageResult.value);
            }
        }
    }

    private void showEntries( ScoreEntry[] entries )
    {
        // A null or empty array changes nothing, so the placeholder stays.
        if(entries != null && entries.length != 0)
        {
            if(listPanel != null)
            {
                root.removeChild(listPanel);
                listPanel = null;
            }
            clearEmptyState();
            petRecords = entries;
            // Content height is one item height per entry, so 25 entries give 25 *
            // getItemHeight(); the panel starts 30% down and its visible height is the screen
            // height minus 32.5%.
            listPanel = new ScrollBar(designWidth / 50, designHeight * 6 / 20, LevelEntryView.getItemWidth(),
                designHeight - (int)(designHeight * 6.5F / 20.0F), entries.length * LevelEntryView.getItemHeight(), true);
            addElement(listPanel);
            for(int i = 0; i < entries.length; i++)
            {
                // Rows are stacked one item height apart, and rank numbers start at 1.
                EntryRowWidget row = new EntryRowWidget(0, LevelEntryView.getItemHeight() * i, entries[i], i + 1);
                listPanel.addChild(row);
            }
        }
    }

    private void showEmptyState()
    {
        clearEmptyState();
        int centerX = designWidth / 2;
        int centerY = designHeight / 2;
        // Portrait image
        portraitImage = new ModelWidget(new Sprite((short)14572), centerX, centerY - 71, false);
        addElement(portraitImage);
        // Message shown until entries arrive
        emptyMessage = new LabelButton(designWidth / 8, centerY, designWidth - designWidth / 4, 288, 0,
            StringTable.getString(3670031), 0);
        emptyMessage.filled = true;
        emptyMessage.bordered = false;
        addElement(emptyMessage);
    }

    private void clearEmptyState()
    {
        if(portraitImage != null)
        {
            removeElement(portraitImage);
        }
        if(emptyMessage != null)
        {
            removeElement(emptyMessage);
        }
        portraitImage = null;
        emptyMessage = null;
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();

        // First page loaded
        if(firstPageLoader != null && firstPageLoader.isFinished())
        {
            if(firstPageLoader.isSucceeded())
            {
                ScoreEntry[] entries = (ScoreEntry[])firstPageLoader.value;
                // Only a non-empty page is cached. Its rows appear now only if that tab is still
                // selected; otherwise they wait in firstPageResult until the next switch to it.
                if(entries != null && entries.length > 0)
                {
                    if(selectedPage == 0)
                    {
                        showEntries(entries);
                    }
                    firstPageResult = firstPageLoader;
                }
                else if(selectedPage == 0)
                {
                    if(listPanel != null)
                    {
                        root.removeChild(listPanel);
                        listPanel = null;
                    }
                    loadFailed = true;
                    clearEmptyState();
                }
                firstPageLoader = null;
            }
            else
            {
                // A finished but unsuccessful fetch is restarted and polled again on later frames,
                // with no limit on retries.
                firstPageLoader.start3();
            }
        }

        // Second page loaded
        if(secondPageLoader != null && secondPageLoader.isFinished())
        {
            if(secondPageLoader.isSucceeded())
            {
                ScoreEntry[] entries = (ScoreEntry[])secondPageLoader.value;
                if(entries != null && entries.length > 0)
                {
                    if(selectedPage == 1)
                    {
                        showEntries(entries);
                    }
                    secondPageResult = secondPageLoader;
                    secondPageLoader = null;
                }
                else if(selectedPage == 1)
                {
                    if(listPanel != null)
                    {
                        root.removeChild(listPanel);
                        listPanel = null;
                    }
                    loadFailed = true;
                    clearEmptyState();
                }
                secondPageLoader = null;
            }
            else
            {
                secondPageLoader.start3();
            }
        }

        // Handle actions
        switch(action)
        {
            // Back
            case 99:
                ScreenManager.pop();
                break;

            // Page 1 selected
            case 12:
                selectPage(0, false);
                break;

            // Page 2 selected
            case 13:
                selectPage(1, false);
                break;
        }

        // Handle back navigation (keyboard)
        if(action != 99 && KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }

        // Visibility is re-synced every frame from loadFailed, which the load handling above may
        // have changed.
        loadingLabel.setVisible(loadFailed);
        return action;
    }

    @Override
    public final void dispose()
    {
        MusicSequencer.returnToMain();
    }
  
}
