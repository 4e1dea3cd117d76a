/*
 * Builds a card for one LevelInfo slot: a 96-pixel square panel whose icon is chosen by the
 * attraction the slot holds. A locked slot also gets either a column of nest costs or a lock
 * overlay. A click routes by the slot's state. A locked slot opens the nest screen. A slot with
 * attractionNr of 0 or more completes its shop entry or opens a charge confirmation, depending on
 * the matching animal's timestamp. Any other slot opens the animal shop. The static base size and
 * gap are halved once per class when ServiceConfig.pendingSync is set, and getBaseWidth and
 * getBaseHeight apply the same halving before returning.
 */
package game.ui.cards;

import app.game.hud.panel.ShopList;
import app.game.ranch.GameData;
import app.game.ranch.RanchLotView;
import app.geometry.Point;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.LevelInfo;
import app.ellatec.soap.NestSlot;
import app.sprite.AnimatedActor;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.ellatec.AnimalShopScreen;
import app.ui.ellatec.ChargeConfirmScreen;
import app.ui.ellatec.NestScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class EquipmentCardPanel extends Widget
{
    private static int baseWidth = 90 * 2;
    private static int baseHeight = 100 * 2;
    private static int gap = 25 * 2;
    private static int scales[] = {1 * 0x10000};
    private static int widths[] = {96};
    private static int heights[] = {96};
    private static int widthPercent[] = {50};
    private static int heightPercent[] = {50};
    /**
     * This is indexed by the attractionType found for the slot, so that type must be below 19.
     */
    public static short iconIds[] =
    {
        16586,
        16587,
        16588,
        16589,
        16590,
        16591,
        16592,
        16593,
        16594,
        16595,
        16596,
        16597,
        16598,
        16600,
        16599,
        16601,
        16602,
        16603,
        16604
    };
    private static boolean scalingApplied = false;
    private boolean interactive;
    private LevelInfo equipment;
    private AnimalInfo cardData;
    private int slot;
    private int iconIndex;

    public EquipmentCardPanel(int x, int y, int slot, LevelInfo equipment, AnimalInfo cardData, boolean interactive)
    {
        super(x, y);

        applyScaling();

        setWidth(baseWidth);
        setHeight(baseHeight);
        this.equipment = equipment;
        this.cardData = cardData;
        this.slot = slot;
        this.interactive = interactive;

        // Clamps a negative animalType to 0 in the caller's own LevelInfo. update later matches
        // this value against the ranch animals.
        this.equipment.animalType = (short) Math.max(0, this.equipment.animalType);

        // Looks up the slot's attraction by attractionNr. With no match, iconIndex keeps its
        // default of 0 and the first icon is shown.
        for (int i = 0; i < GameData.ranch.attractions.length; i++)
        {
            if (GameData.ranch.attractions[i].attractionNr == this.equipment.attractionNr)
            {
                this.iconIndex = GameData.ranch.attractions[i].attractionType;
                break;
            }
        }

        // 96 is already a multiple of 16, so the portrait is 96 by 96. The widget is 180 + 96 =
        // 276 wide, or 90 + 96 = 186 when halved.
        int width = widths[0] / 16 * 16;
        int height = heights[0] / 16 * 16;

        Panel card = new Panel(1, 0, 0, width, height);

        setWidth(baseWidth + width);

        AnimatedActor actor = new AnimatedActor(iconIds[iconIndex]);
        actor.setTarget(width, height);
        actor.setOrigin(width / 2, height);

        if (this.interactive == false)
        {
            SimpleButton button = new SimpleButton(0, 0, width, height);
            button.setColor(1, 1);
            card.addChild(button);
        }

        // The sprite sits at the portrait's centre, (48, 48).
        Widget sprite = new ObjectSprite(actor, (widthPercent[0] * width) / 100, (heightPercent[0] * height) / 100, false);
        sprite.scale = scales[0];
        card.addChild(sprite);

        // A locked slot shows costs when interactive and a lock overlay otherwise. An unlocked
        // slot shows neither.
        if (this.equipment.isLocked == true)
        {
            if (interactive)
            {
                int _x = gap / 5;
                int _y, _x2, _y2;
                int crownCost, rubyCost, sapphireCost;

                // Costs come from the nest template at equipment.nestNr rather than from cardData,
                // so nestNr must be a valid index into GameData.template.nests.
                crownCost = GameData.template.nests[this.equipment.nestNr].crownCost;
                rubyCost = GameData.template.nests[this.equipment.nestNr].rubyCost;
                sapphireCost = GameData.template.nests[this.equipment.nestNr].sapphireCost;

                _y = _x;
                _x2 = _x;
                _y2 = _y;

                // Stat icons run downwards to the right of the icon
                if (crownCost > 0)
                {
                    TextDraw.addIconCountToElement(this, (width + _x), _y, 4603, crownCost);
                    // Rows step by gap + _y, 60 at full size, starting at y 10. With no crown
                    // cost, the ruby row starts at 10.
                    _y2 = gap + _y + _y;
                }
                else
                {
                    _y2 = _y;
                }

                if (rubyCost > 0)
                {
                    TextDraw.addIconCountToElement(this, width + _x, _y2, 4602, rubyCost);
                    _y2 += gap + _y;
                }
                if (sapphireCost > 0)
                {
                    TextDraw.addIconCountToElement(this, _x + width, _y2, 4601, sapphireCost);
                    _y2 += gap + _y;
                }
            }
            else
            {
                // Centres a 46 by 63 area on the portrait: (96 - 46) / 2 = 25 and (96 - 63) / 2 =
                // 16.
                Point center = new Point((width - 46) / 2, (height - 63) / 2);

                card.addChild(new Panel(1, 0, 0, width, height));
                card.addChild(new Icon(475, center.x, center.y));
            }
        }
        addChild(card);
    }

    /**
     * This is static so callers can size a layout before any card exists. The halving runs here
     * too, so the value matches cards built later.
     */
    public static int getBaseWidth()
    {
        applyScaling();
        return baseWidth;
    }

    public static int getBaseHeight()
    {
        applyScaling();
        return baseHeight;
    }

    /**
     * Runs once per class. ServiceConfig.pendingSync is read only on the first call, and the halving
     * never repeats.
     */
    private static void applyScaling()
    {
        if (!scalingApplied)
        {
            scalingApplied = true;
            if (ServiceConfig.pendingSync)
            {
                baseWidth /= 2;
                baseHeight /= 2;
                gap /= 2;
            }
        }
    }

    @Override
    public final int update()
    {
        int retFlags = super.update();

        if (retFlags == 1)
        {
            // Order matters: a locked slot opens its nest even when attractionNr is set.
            if (this.equipment.isLocked == true)
            {
                ScreenManager.push(new NestScreen(this.equipment.nestNr));
            }
            else if (this.equipment.attractionNr >= 0)
            {
                RanchLotView lot;
                NestSlot nestSlot = new NestSlot();
                // Takes the first ranch animal with the same type and attraction. If none matches,
                // the newly created NestSlot is used as it is.
                for (int i = 0; i < GameData.ranch.animals.length; i++)
                {
                    if (GameData.ranch.animals[i].animalType == this.equipment.animalType && GameData.ranch.animals[i].attractionNr == this.equipment.attractionNr)
                    {
                        nestSlot = GameData.ranch.animals[i];
                        break;
                    }
                }

                // Once the elapsed seconds reach the animal's timestamp, the shop entry at this
                // slot is completed. Before that, a charge confirmation opens only if ShopList has
                // an entry for that attraction and type; otherwise nothing happens.
                if (CurrencyTracker.getElapsedSeconds() >= nestSlot.timestamp)
                {
                    ShopList.completeEntry(this.slot);
                }
                else if ((lot = ShopList.findEntry(nestSlot.attractionNr, nestSlot.animalType)) != null)
                {
                    ScreenManager.push(new ChargeConfirmScreen(lot));
                }
            }
            else
            {
                // attractionNr is below 0 here, so this opens the animal shop for this slot and
                // nest.
                ScreenManager.push(new AnimalShopScreen(this.slot, this.cardData, this.equipment.nestNr));
            }
        }

        return retFlags;
    }
}
