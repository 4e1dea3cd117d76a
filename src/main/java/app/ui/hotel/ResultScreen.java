/*
 * Searches for users by a key and lists them. The constructor decides whether the key is a phone
 * number, an email or a name, starts the request and shows a placeholder icon and waiting text.
 * pollResult waits for the request, then replaces the placeholders with a scrolling list of
 * ItemRow entries or an empty-result message, and clears request so the results are built once.
 * Result 100 opens a dialog whose close arrives in onStep(1); 99 or a release of key 4 pops the
 * screen.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.loader.Achievement;
import app.loader.TaskRunner;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.UserProfile;
import app.worker.ObjectArrayResult;
import c.a.a.a.d.KeyInput;

public final class ResultScreen extends Screen2
{

    private TargetMarker iconView;
    private TextButton textView;
    ScrollBar resultGroup;
    ObjectArrayResult request;
    boolean fromMenu = false;

    public ResultScreen(String searchKey, boolean fromMenu)
    {
        super();
        this.initTitledPanel(StringTable.getString(1245197));
        this.fromMenu = fromMenu;
        StateButton closeBtn;
        int closeX = this.screenWidth;
        int closeY = 0;
        closeBtn = new StateButton(false, 4662, closeX, closeY);
        closeBtn.setPressedColor(1, 99);
        this.addElement(closeBtn);
        String phone = "";
        String email = "";
        String name = "";
        int listType = 20;
        // Exactly one of phone, email and name carries the key, tested in that order; a string
        // that passes both tests counts as a phone number.
        if( CurrencyTracker.isValidPhoneNumber(searchKey)){
            phone=searchKey;
        }else if( CurrencyTracker.isValidEmail(searchKey)){
            email=searchKey;
        }else{
            name=searchKey;
        }
        this.request = ServiceConfig.sbvService.createRequest(ServiceConfig.serviceTable.defaultContext, 0, name, phone,email, listType);

        this.request.start5();
        this.refreshViews();
        this.iconView = new TargetMarker(new SpritePlayer((short)14572), this.screenWidth / 2, (this.screenHeight / 2) - 71, false);
        this.addElement(this.iconView);
        String prompt = StringTable.getString(3670031);
        this.textView = new TextButton(this.screenWidth / 8, this.screenHeight / 2, this.screenWidth - (this.screenWidth / 4), 8 * 36, 0, prompt, 0);
        this.textView.shadow = true;
        this.textView.centered = false;
        this.addElement(this.textView);
    }

    /**
     * Removes the placeholder icon and text if present and nulls them, so later calls do nothing.
     */
    private void refreshViews()
    {
        // Remove existing view objects to clean up
        if (this.iconView != null)
        {
            this.removeElement(this.iconView);
        }

        if (this.textView != null)
        {
            this.removeElement(this.textView);
        }
        this.iconView = null;
        this.textView = null;
    }

    @Override
    public int pollResult()
    {
        int result = super.pollResult();
        MusicPlayer.reseed();
        if (this.request != null && this.request.isReady())
        {
            UserProfile[] entries = (UserProfile[])this.request.value;
            // Remove existing view objects to clean up
            this.refreshViews();
            // A null and an empty array both lead to the empty-result text.
            if (entries != null && entries.length > 0)
            {
                // Create a panel for entries 
                        this.resultGroup = new ScrollBar((this.screenWidth - ItemRow.getRowWidth()) / 2, this.screenHeight / 8, ItemRow.getRowWidth(), (this.screenHeight * 8) / 10, entries.length * ItemRow.getRowHeight(), true);
                        // Content height is one row height per entry: three entries at 96 px give
                        // 288 px, with rows at y 0, 96 and 192.
                        for (int j = 0; j < entries.length; ++j)
                        {
                            ItemRow row = new ItemRow(0, ItemRow.getRowHeight() * j, entries[j].userName, entries[j].score, entries[j].friendData.value, entries[j].friendData.kind, entries[j].friendData.selected, entries[j].userId);
                            this.resultGroup.addChild(row);
                        }
                this.panel.addChild(this.resultGroup);
            }
            else
            {
                TextButton emptyText = new TextButton(this.screenWidth / 10, this.screenHeight / 8, (this.screenWidth * 8) / 10, (this.screenHeight * 8) / 10, 0, StringTable.getString(1245202), 1);
                this.panel.addChild(emptyText);
                if (this.fromMenu)
                {
                    MusicPlayer.switchTrack(10, 0, true, true);
                    MusicPlayer.rewind();
                }
            }
            // Cleared so the list is not built again on later polls.
            this.request = null;
        }
        // Nulling request on leaving stops a late reply from building rows on a popped screen.
        if (result != 99 && KeyInput.isReleased(4))
        {
            SceneManager.pop();
            this.request = null;
        }
        switch (result)
        {
        case 99:
            SceneManager.pop();
            this.request = null;
            break;
            // 100 is the code ItemRow.update reports after starting a post request; the track
            // switch applies only when opened from the menu.
            case 100:
                if (this.fromMenu)
                {
                    MusicPlayer.switchTrack(6, 0, true, true);
                    MusicPlayer.rewind();
                }
                 {
                    Dialog box = new Dialog("", StringTable.getString(1245203), 4661, -1);
                    showDialog(box);
                }
                    this.request = null;
                break;
        }
        return result;
    }

    @Override
    protected void onStep(int message)
    {
        // Message 1 dismisses the dialog, completes the task group named by entry 17 of
        // TaskRunner.getGroups() unless it is already complete, and pops two entries off the scene
        // stack.
        if (message == 1)
        {
            this.dismissDialog();

                    Achievement[] taskList=TaskRunner.getGroups();
                    Achievement group=TaskRunner.findGroup(taskList[17].className);
                    if(!group.isComplete()){
                        TaskRunner.finishGroup(taskList[17].className);
                    }

            SceneManager.pop();
            SceneManager.pop();
        }
    }

}
