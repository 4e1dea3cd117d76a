/*
 * Builds one row of a friend list from a user profile: the truncated name, a level derived from
 * the score, the score itself, a style number with one of two icons, and up to two action buttons.
 * Row sizes come from static defaults that initSizes halves once when ServiceConfig.paused is set,
 * and the list screen reads them through getItemWidth and getItemHeight. update turns code 1 into
 * a friend visit followed by emptying the scene stack, and code 2 into pushing NameEntryScreen for
 * this row's user.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.webservice.UserProfile;

public final class PetListItem extends Widget
{
    /**
     * Shared by all rows; after class load only initSizes changes these values.
     */
    private static int itemWidth;
    private static int itemHeight;
    public static int rowSpacing;
    private static boolean sizesReady;
    /**
     * Copied from userProfile.userId and used by both button actions in update.
     */
    public int petId;
    public boolean isSpecial;
    
    public PetListItem(final int x, final int y, final UserProfile userProfile, final int index) {
        super(0, y);
        // Sizes must be settled before they are read for this row's width and height.
        initSizes();
        this.setWidth(itemWidth);
        this.setHeight(itemHeight);
        this.petId = userProfile.userId;
        this.isSpecial = userProfile.friendData.special;
        // The level is derived from the profile score by CurrencyTracker.
        final int level = CurrencyTracker.levelForExperience(userProfile.score);
        final Panel panel = new Panel(1, 0, 0, itemWidth, itemHeight);
        // Rows with a negative index, or rows for the current user, get an extra panel of the same
        // size layered inside.
        if (index < 0 || userProfile.userId == ServiceConfig.serviceTable.currentUser.userId) {
            panel.addChild(new Panel(1, 0, 0, itemWidth, itemHeight));
        }
        // The name is truncated to four fifths of the row width.
        final String displayName = HudText.truncate(userProfile.userName, itemWidth * 4 / 5, 1);
        final TextButton textButton = new TextButton(itemWidth / 12, itemHeight / 8, itemWidth * 4 / 5, 35, 0, displayName, 1);
        textButton.shadow = false;
        panel.addChild(textButton);
        // The numbers share one line, rowSpacing + 35 below the top, at 1/14, 4/14 and 8/14 of the
        // row width.
        HudText.drawNumberCentered(panel, itemWidth / 14, rowSpacing + 35, 4711, level);
        HudText.drawNumberCentered(panel, itemWidth * 4 / 14, rowSpacing + 35, 4707, userProfile.score);
        // Whether this user already appears among the pet records
        boolean alreadyListed = false;
        // The loop scans every pet record without stopping early, so duplicate matches give the
        // same result.
        for (int j = 0; j < ServiceConfig.serviceTable.petRecords.length; ++j) {
            if (this.petId == ServiceConfig.serviceTable.petRecords[j].userId) {
                alreadyListed = true;
            }
        }
        // Special friends get a different icon beside the same style number.
        if (!this.isSpecial) {
            HudText.drawNumberCentered(panel, itemWidth * 8 / 14, rowSpacing + 35, 4714, userProfile.friendData.styleId);
        }
        else {
            HudText.drawNumberCentered(panel, itemWidth * 8 / 14, rowSpacing + 35, 4712, userProfile.friendData.styleId);
        }
        // When the code-2 button is left out, the code-1 button moves from 11/14 to 12/14 of the
        // width. For a width of 466 that is 366 or 399.
        int buttonX = itemWidth * 11 / 14;
        if (alreadyListed) {
            buttonX = itemWidth * 12 / 14;
        }
        // The selected user gets no buttons; instead its style id is stored as the table's
        // selectedColor.
        if (userProfile.userId != ServiceConfig.serviceTable.selectedId) {
            // The code-1 button appears only while petIcon is set.
            if (ServiceConfig.serviceTable.petIcon != null) {
                final StateButton widget = new StateButton(false, 4668, -1, 4668, -1, buttonX, itemHeight / 2);
                widget.setPressedColor(1, 1);
                panel.addChild(widget);
            }
            // The code-2 button, at 13/14 of the width, appears only for users not already among
            // petRecords.
            if (!alreadyListed) {
                final StateButton widget2 = new StateButton(false, 4664, -1, 4664, -1, itemWidth * 13 / 14, itemHeight / 2);
                widget2.setPressedColor(1, 2);
                panel.addChild(widget2);
            }
        }
        else {
            ServiceConfig.serviceTable.selectedColor = userProfile.friendData.styleId;
        }
        this.addChild(panel);
    }
    
    public static int getItemWidth() {
        initSizes();
        return itemWidth;
    }
    
    public static int getItemHeight() {
        initSizes();
        return itemHeight;
    }
    
    /**
     * The body runs only on the first call, so paused is read once. With paused set, the defaults
     * become 233 x 48 with a row spacing of 8.
     */
    private static void initSizes() {
        if (!sizesReady) {
            sizesReady = true;
            if (ServiceConfig.paused) {
                itemWidth /= 2;
                itemHeight /= 2;
                rowSpacing /= 2;
            }
        }
    }
    
    @Override
    public final int update() {
        final int result = super.update();
        switch (result) {
            case 1: {
                // The visit request is issued before the stack is emptied.
                NetworkUtils.visitFriend(this.petId);
                while (!SceneManager.isEmpty()) {
                    SceneManager.pop();
                }
                break;
            }
            case 2: {
                SceneManager.push(new NameEntryScreen(this.petId, ServiceConfig.serviceTable.userId));
                break;
            }
        }
        return result;
    }
    
    static {
        PetListItem.itemWidth = 466;
        PetListItem.itemHeight = 96;
        PetListItem.rowSpacing = 16;
        PetListItem.sizesReady = false;
    }
}
