/*
 * Shows a scrollable list of 22 chapter names, each a button whose code is its row index. Picking
 * a row pushes a preview ChallengeDialog for the stage this menu was opened with, using the picked
 * row as the dialog's stage. The back button (99) or key 4 pops the menu. previewStage and the
 * user name are only passed through to that dialog.
 */
package app.postcard.ui;

import app.currency.tracking.MusicPlayer;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ChapterMenu extends Screen {
    /**
     * These are consecutive string ids. Their count sets the number of rows and the range of codes
     * handleInput treats as a chapter pick.
     */
    public static int[] stringIds = {3866624, 3866625, 3866626, 3866627, 3866628, 3866629, 3866630, 3866631, 3866632, 3866633, 3866634, 3866635, 3866636, 3866637, 3866638, 3866639, 3866640, 3866641, 3866642, 3866643, 3866644, 3866645};
    private int input_previewStage;
    private String input_userName;
    public int selectedStage;
    public int selectedChapter;
    public String[] chapterLabels;

    ScrollPanel list;

    public ChapterMenu(int previewStage, String userName, int stage) {
        this.input_previewStage = previewStage;
        this.input_userName = userName;
        super.initWithTitle(StringTable.getString(3801093));
        MusicPlayer.switchTrack(43, 0, true, true);
        MusicPlayer.setChannelParam(0, 2);
        MusicPlayer.stopAll();
        this.selectedStage = stage;
        // It stays -1 while the menu is open and becomes -2 when the menu is left through back.
        this.selectedChapter = -1;
        this.chapterLabels = new String[stringIds.length];
        for (int i = 0; i < stringIds.length; i++) {
            this.chapterLabels[i] = StringTable.getString(stringIds[i]);
        }
        // Each row is a sixteenth of the content height plus 12 tall, and rows are spaced at twice
        // the row height plus 12.
        int rowHeight = super.contentHeight / 16;
        int offsetY = 0;
        Icon icon = new Icon(4872, super.contentWidth + super.contentWidth / 16, super.contentHeight / 2, false);
        this.addElement(icon);
        // The scroll content reserves one row slot more than the label count. With 22 labels and
        // rowHeight 30, that is 23 × 72 = 1656.
        this.list = new ScrollPanel(((int)(super.contentWidth * 0.025f)), super.contentHeight / 6, ((int)(super.contentWidth * 0.95f)), ((int)(super.contentHeight * 0.7f)), (this.chapterLabels.length + 1) * (rowHeight * 2 + 12), true);
        for (int i = 0; i < this.chapterLabels.length; i++) {
            // A label that resolves to null is skipped without moving offsetY, so it leaves no
            // gap.
            if (this.chapterLabels[i] != null) {
                Panel row = new Panel(1, 0, offsetY, ((int)(super.contentWidth * 0.92f)), rowHeight + 12);
                TextButton button = new TextButton(0, 0, ((int)(super.contentWidth * 0.92f)), rowHeight + 12, 2, this.chapterLabels[i], 2);
                // The button code is the label index. Indices 0 to 21 stay clear of the back code
                // 99.
                button.setColor(1, i);
                row.addChild(button);
                this.list.addChild(row);
                offsetY += rowHeight * 2 + 12;
            }
        }
        this.addElement(this.list);
        TowerSprite backButton = new TowerSprite(false, 4662, super.contentWidth, 0);
        backButton.setColor(1, 99);
        this.addElement(backButton);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        MusicPlayer.initRandom();
        // A chapter pick becomes the dialog's stage argument, while the stage this menu was opened
        // with becomes its level.
        if ((result >= 0) && (result < stringIds.length)) {
            ScreenManager.push(new ChallengeDialog(this.input_previewStage, this.input_userName, "", this.selectedStage, result, true));
        }
        // This is not an else, so back or key 4 still pops in the same pass as a pick.
        if ((result == 99) || (KeyInput.isKeyReleased(4))) {
            this.selectedChapter = -2;
            ScreenManager.pop();
        }
        return result;
    }

    @Override
    public final void close() {

    }
}
