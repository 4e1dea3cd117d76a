/*
 * Shows every sprite frame listed for one category index in a scrolling strip, with a description
 * label below it, all inside an outer scroll panel, plus a back card. Both panels and the row
 * sizes are static and are rebuilt by each constructor. handleInput pops on action 99 or key 4 and
 * then always hands the action to onResult. onResult pops on 100; on 101 it pushes ShopScreen, or
 * pops when vibrationOn is set.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class ItemListScreen extends Screen
{
    private static ScrollBar rootPanel;
    private static ScrollBar spritePanel;
    public static int rowHeight;
    public static int panelTop;
    /**
     * Row 0 is empty, so index 0 shows no sprites and the strip's content height is only 16.
     */
    public static short[][] spriteFrames = {
        {},
        { 16497, 16496 },
        { 16499, 16498 },
        { 16477, 16476 },
        { 16479, 16478 },
        { 16489, 16488 },
        { 16485, 16484 },
        { 16481, 16480 },
        { 16491, 16490 },
        { 16495, 16494 },
        { 16487, 16486 },
        { 16503, 16502 },
        { 16493, 16492 },
        { 16483, 16482 },
        { 16501, 16500 }
    };
    protected int index;

    public ItemListScreen( int index )
    {
        initLayoutWithTitle(StringTable.getString(1376270));
        this.index = index;
        int frameCount;
        int gap;
        int labelHeight;
        String label;
        rowHeight = 375;
        ItemListScreen.panelTop = 240;
        int[] itemCounts = GameState.gameData.itemCounts;
        int index1 = this.index;
        int[] itemTotals = GameState.gameData.itemTotals;
        int index2 = this.index;
        // Calculate list dimensions
        frameCount = spriteFrames[this.index].length;
        gap = rowHeight / 10;
        label = StringTable.getString(1376271);
        // Allows about one 36-pixel line per 40 characters plus two spare lines: a 100-character
        // string gives (2 + 2) * 36 = 144.
        labelHeight = (label.length() / 40 + 2) * 36;
        // The outer panel's content is taller than its visible area by exactly labelHeight, which
        // makes room to scroll down to the label.
        rootPanel = new ScrollBar(0x8, 0x30, ItemListScreen.designWidth - 16, ItemListScreen.designHeight - 48 - 8, ItemListScreen.designHeight - 48 - 8 + labelHeight, true);

        // Main sprite panel with all items
        int panelHeight = frameCount * (rowHeight + gap);
        spritePanel = new ScrollBar(0, 8, ItemListScreen.designWidth - 16, ItemListScreen.panelTop + 8, panelHeight + 16, false);

        // Add all sprites to panel
        for(int i = 0; i < frameCount; i++)
        {
            // Each frame is centred in its own slot of rowHeight + gap after an 8-pixel margin:
            // frame 0 at 214, frame 1 at 626.
            int y = (int)((rowHeight + gap) * (i + 0.5F)) + 8;
            Sprite sprite = new Sprite(spriteFrames[this.index][i]);
            sprite.setTransform(8621);
            spritePanel.addChild(new ModelWidget(sprite, y, ItemListScreen.panelTop / 2, false));
        }

        rootPanel.addChild(spritePanel);
        rootPanel.addChild(new LabelButton(0, ItemListScreen.panelTop,
            ItemListScreen.designWidth - 16, labelHeight, 8, label, 1));
        addElement(rootPanel);

        // Back button
        AnimatedCard backButton = new AnimatedCard(false, 4662, ItemListScreen.designWidth, 0);
        backButton.setColor(1, 99);
        addElement(backButton);
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();
        if(action == 99 || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }
        this.onResult(action);
        return action;
    }

    @Override
    protected final void onResult( int result )
    {
        switch(result)
        {
            case 100:
                ScreenManager.pop();
                break;

            case 101:
                if(!GameState.vibrationOn)
                {
                    ScreenManager.push(new ShopScreen());
                    break;
                }
                ScreenManager.pop();
        }
    }
}
