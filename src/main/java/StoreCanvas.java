/*
 * Runs the general store screen, where the player steps through the shared store item list, sees
 * each item's price after the loyalty discount next to their money, and buys it through a confirm
 * step. loadImages must run before paint, and reset picks the first item and works out the
 * discount. update moves the two hands that paint draws. paint recomputes price on every frame,
 * and keyPressed charges that value, so a purchase uses the price from the most recent paint. The
 * two flags confirming and purchased pick the screen that paint draws and the meaning that
 * keyPressed gives to each soft key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoreCanvas extends BaseCanvas
{
    private MobilePet                pet                = null;
    private Inventory                inventory          = null;
    private Image                    panelImage;
    private Image                    handLeft;
    private Image                    handRight;
    private int                      handBaseX          = 5;
    /**
     * Horizontal offset of the hands, which update moves back and forth between 0 and 4.
     */
    private int                      handSway           = 0;
    private boolean                  swayingOut         = true;
    /**
     * Height of the box the item image is centred in vertically, starting at y 30.
     */
    private int                      itemHeight         = 84;
    /**
     * Whole-number percent taken off each item's cost, set by reset from the loyalty points.
     */
    private int                      discount           = 0;
    private boolean                  confirming         = false;                   // Confirming purchase
    private boolean                  purchased          = false;                   // Purchase completed
    private StoreItem                currentItem;
    private Image                    moneyIcon;
    private Image                    soldOutImage;
    /**
     * Index into GameUtil.storeItems, also used for the item image file name and for inventory
     * counts.
     */
    private int                      selectedIndex;
    /**
     * Price after discount, written by paint and charged by keyPressed.
     */
    private int                      price;
    private Image                    itemImage;
    private Image                    woodBackground;
    private int                      woodWidth;
    private int                      woodHeight;

    /**
     * Constructor
     */
    public StoreCanvas(MobilePet p_pet, Inventory p_inventory, int p_width, int p_height)
    {
        super(p_width, p_height);

        pet = p_pet;
        inventory = p_inventory;
    }

    /**
     * Moves the hands one pixel per call, so their speed follows the call rate rather than
     * deltaTime, which is not read.
     */
    public final void update(int deltaTime)
    {
        if (swayingOut)
        {
            handSway++;
            // Turns at 4, so handSway runs 0,1,2,3,4,3,2,1,0 and repeats.
            if (handSway == 4)
            {
                swayingOut = false;
            }
        }
        else
        {
            handSway--;
            if (handSway == 0)
            {
                swayingOut = true;
            }
        }
    }

    public final void loadImages()
    {
        woodBackground = GameUtil.loadImage("/notice/wood.png");
        // Tile size is kept for the tiling loops in paint.
        woodWidth = woodBackground.getWidth();
        woodHeight = woodBackground.getHeight();

        panelImage = GameUtil.loadImage("/panel_small.png");
        handLeft = GameUtil.loadImage("/notice/hand_l.png");
        handRight = GameUtil.loadImage("/notice/hand_r.png");
        moneyIcon = GameUtil.loadImage("/games/money.png");
        soldOutImage = GameUtil.loadImage("/store/soldout.png");

        // Loaded, but the result is not kept
        GameUtil.loadImage("/games/topbar.png");

        // Cleared so that paint loads the image for whichever item is selected.
        itemImage = null;
    }

    public final void reset()
    {
        // Starts at 1, not at the field's starting value of 5, so the hands sit closer to the
        // edges after a reset.
        handBaseX = 1;
        handSway = 0;
        swayingOut = true;

        selectedIndex = 0;
        // Index 0 is taken without checking its available flag.
        currentItem = (StoreItem)GameUtil.storeItems.elementAt(selectedIndex);
        price = currentItem.cost;
        // Integer division rounds down: 100000 loyalty points give 7000000 / 1000000 = 7 percent,
        // and anything under about 14286 points gives 0.
        discount = ( inventory.loyaltyPoints * 70 ) / 1000000;
    }

    public final void unloadImages()
    {
        panelImage = null;
        itemImage = null;
        handRight = null;
        handLeft = null;
        moneyIcon = null;
        soldOutImage = null;

        // Requests a collection so that the images released above can be reclaimed.
        System.gc();
        GameUtil.log("~StoreCanvas purged");
    }

    public final void paint(Graphics g, int w, int h)
    {
        // Wooden background
        int yy = 0;
        // Tiles the wood image in rows and columns from the top-left corner until the whole w by h
        // area is covered.
        while (yy < h)
        {
            int xx = 0;
            while (xx < w)
            {
                if (xx < w && xx + woodWidth > 0)
                    g.drawImage(woodBackground, xx, yy, Graphics.TOP | Graphics.LEFT);
                xx += woodWidth;
            }
            yy += woodHeight;
        }

        // The panel is centred horizontally, and its bottom edge sits 25 pixels above the bottom
        // of the screen.
        int panelX = ( w - panelImage.getWidth() ) / 2;
        int panelY = h - panelImage.getHeight() - 25;

        // Loaded lazily, because item navigation and loadImages set itemImage to null.
        if (itemImage == null)
            itemImage = GameUtil.loadImage("/store/item_" + selectedIndex + ".png");

        // Image
        int imageX = ( w - itemImage.getWidth() );
        // Halving the spare width centres the image horizontally.
        imageX = imageX >> 1;

        // Title
        GameUtil.titleFont.drawString(g, "General Store", ( w - GameUtil.titleFont.stringWidth("General Store") ) >> 1, 2);

        // Item imagge
        if (itemImage != null)
            g.drawImage(itemImage, imageX, 30 + ( itemHeight - itemImage.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT);

        // Sold Out
        if (inventory.getItemCount(selectedIndex) > 0 && !currentItem.multiBuy)
        {
            // The sold-out stamp covers the item image when one is owned and the item can be
            // bought only once.
            g.drawImage(soldOutImage, imageX, 30 + ( itemHeight - itemImage.getHeight() ) / 2, Graphics.TOP | Graphics.LEFT);
        }

        // Item name
        GameUtil.bodyFont.drawString(g, currentItem.description, ( w - GameUtil.bodyFont.stringWidth(currentItem.description) ) >> 1, 23);

        // Discount
        if (discount > 0)
        {
            // Multiplying before dividing takes the discount on the whole cost: with cost 250 and
            // discount 10, 250*10/100 = 25, giving a price of 225; a cost of 50 gives 45.
            price = currentItem.cost - ( currentItem.cost * discount / 100 );
        }
        else
        {
            price = currentItem.cost;
        }

        // Price never drops below zero
        if (price < 0)
            price = 0;

        // Cost "CAPTION" [money icon] PRICE
        GameUtil.bodyFont.drawString(g, "Cost    " + price + " (" + discount + "% discount)", panelX + 10, panelY);
        // The money icon fills the gap of spaces after the word Cost in the text.
        g.drawImage(moneyIcon, panelX + 10 + GameUtil.bodyFont.stringWidth("Cost "), panelY - 2, Graphics.TOP | Graphics.LEFT);

        int moneyY = panelY + GameUtil.bodyFont.lineHeight;
        // You Have Money
        GameUtil.bodyFont.drawString(g, "You Have    " + inventory.money, panelX + 10, moneyY);
        g.drawImage(moneyIcon, panelX + 10 + GameUtil.bodyFont.stringWidth("You Have "), moneyY - 2, Graphics.TOP | Graphics.LEFT);

        // The panel image is drawn 10 pixels below the money line, and the text below is placed on
        // top of it.
        moneyY += 10;
        g.drawImage(panelImage, panelX, moneyY, Graphics.TOP | Graphics.LEFT);

        // Browsing shows the item's long description, and the other two states show a message
        // inside the panel.
        boolean showPanel = !purchased && !confirming;
        if (showPanel)
        {
            // Wraps the text to the panel width less 30 pixels, leaving room for the 15 pixel
            // indent on the left.
            String[] caption = StringUtil.split("\n", GameUtil.bodyFont
                    .wrapText(currentItem.longDescription, panelImage.getWidth() - 30));

            for (int c = 0; c < caption.length; c++)
            {
                GameUtil.bodyFont.drawString(g, caption[c], panelX + 15, moneyY + 15);
                moneyY += GameUtil.bodyFont.lineHeight;
            }

            // Back
            GameUtil.drawLeftSoftKey(g, GameUtil.backLabel, this, true);

            // Buy
            if (inventory.money >= price
                    && ( currentItem.multiBuy || inventory.getItemCount(selectedIndex) == 0
                            && !currentItem.multiBuy ))
            {
                // Buy appears only if the player can afford the price and the item is multi-buy or
                // not yet owned, the same test that the right soft key uses in keyPressed.
                GameUtil.drawRightSoftKey(g, GameUtil.buyLabel, this, true);
            }

            // Hands
            g.drawImage(handLeft, handBaseX + handSway, h / 3, Graphics.TOP | Graphics.LEFT);
            // Mirrors the left hand: as handSway grows, the right hand moves left, so both hands
            // move toward the centre together.
            g.drawImage(handRight, w - handBaseX - handRight.getWidth() - handSway, h / 3,
                    Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            String caption = "";

            // purchased is checked first because buying sets it without clearing confirming.
            if (purchased)
            {
                caption = "Thank You!\n" + currentItem.description + " has been added to your Saddle Bag. Walk to your horse in Town to use it.";

                GameUtil.drawRightSoftKey(g, GameUtil.okLabel, this, true);
            }
            else if (confirming)
            {
                // The price here is the discounted value computed just above.
                caption = "Are you sure you want to buy " + currentItem.description + " for $" + price + "?\n";

                if (inventory.getItemCount(selectedIndex) > 0)
                    caption += "(You currently have " + inventory.getItemCount(selectedIndex) + " of these).";

                // In the confirm state, Yes is on the left and Cancel is on the right, the reverse
                // of the browse layout.
                GameUtil.drawLeftSoftKey(g, GameUtil.yesLabel, this, true);

                // Cancel Text
                GameUtil.drawRightSoftKey(g, GameUtil.cancelLabel, this, true);
            }

            // This text is wrapped 10 pixels wider than the description, to go with its smaller 12
            // pixel indent.
            String[] text = StringUtil.split("\n", GameUtil.bodyFont
                    .wrapText(caption, panelImage.getWidth() - 20));

            for (int c = 0; c < text.length; c++)
            {
                GameUtil.bodyFont.drawString(g, text[c], panelX + 12, moneyY + 12);
                moneyY += GameUtil.bodyFont.lineHeight;
            }
        }
    }

    /**
     * Soft keys change state or buy, left and right keys move through the items, and star and
     * pound write debug output.
     */
    public final void keyPressed(int keyCode) 
    {
        if (GameUtil.isLeftSoftKey(keyCode))
        {
            if (purchased)
            {
                // The thank-you screen only offers the right soft key
            }
            else if (confirming)
            {
                // Purchase
                purchased = true;

                // Charges the price that paint last stored, so the cost matches the one shown in
                // the confirm message.
                inventory.buyItem(selectedIndex, price);

                // Buying the item with this exact description also grants the matching award.
                if (currentItem.description.equals("Golden Nugget"))
                {
                    inventory.addAward("Golden Nugget");
                }
            }
            else
            {
                // While browsing, the left soft key is Back and leaves the store.
                pet.returnToMenu();
            }
        }
        else if (GameUtil.isRightSoftKey(keyCode))
        {
            // The right soft key is OK after a purchase, Cancel while confirming, and Buy while
            // browsing.
            if (purchased)
            {
                // Back to shopping
                purchased = false;
                confirming = false;
            }
            else if (confirming)
            {
                // Cancel
                confirming = false;
                purchased = false;
            }
            else if (inventory.money >= price
                    && ( currentItem.multiBuy || inventory.getItemCount(selectedIndex) == 0
                            && !currentItem.multiBuy ))
            {
                // Purchase the item
                confirming = true;
            }
        }
        else 
        {
            int action = getGameAction(keyCode);
            
            // Steps backward and wraps from the first item to the last, skipping items marked
            // unavailable.
            if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT)
            {
                // Disable choice of items if currently purchased
                if (purchased || confirming)
                    return;

                int nextItem = this.selectedIndex;
                boolean done = false;

                // The loop stops only when it lands on an available item; with 3 items and index 0
                // selected, it tries index 2 first.
                while (!done)
                {
                    if (nextItem == 0)
                    {
                        nextItem = GameUtil.storeItems.size() - 1;
                    }
                    else
                    {
                        nextItem--;
                    }

                    // Clearing itemImage makes paint load the new item's picture, and currentItem
                    // is kept in step with every index tried.
                    itemImage = null;
                    currentItem = (StoreItem)GameUtil.storeItems.elementAt(nextItem);

                    if (currentItem.available)
                    {
                        done = true;
                        this.selectedIndex = nextItem;
                    }
                }
            }
            else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT)
            {
                // Disable choice of items if currently purchased
                if (purchased || confirming)
                    return;

                int nextItem = this.selectedIndex;
                boolean done = false;

                while (!done)
                {
                    // Steps forward in the same way, wrapping from the last index to 0.
                    if (nextItem == GameUtil.storeItems.size() - 1)
                    {
                        nextItem = 0;
                    }
                    else
                    {
                        nextItem++;
                    }

                    itemImage = null;
                    currentItem = (StoreItem)GameUtil.storeItems.elementAt(nextItem);

                    if (currentItem.available)
                    {
                        this.selectedIndex = nextItem;
                        done = true;
                    }
                }
            }
            else if (keyCode == Canvas.KEY_STAR)
            {
                // Writes the stats of every store item to the log for debugging.
                for (int c = 0; c < GameUtil.storeItems.size(); c++)
                {
                    StoreItem t = (StoreItem)GameUtil.storeItems.elementAt(c);
                    GameUtil.log("-------" + c + "--------");
                    GameUtil.log("name: " + t.description);
                    GameUtil.log("boredom: " + t.boredom);
                    GameUtil.log("marksmanship: " + t.marksmanship);
                    GameUtil.log("reputation: " + t.reputation);
                    GameUtil.log("strength: " + t.strength);
                    GameUtil.log("wanted: " + t.wanted);
                    GameUtil.log("multi-buy: " + t.multiBuy);
                    GameUtil.log("cost: " + t.cost);
                    GameUtil.log("usable: " + t.usable);
                    GameUtil.log("description: " + t.longDescription);
                }
            }
            else if (keyCode == Canvas.KEY_POUND)
            {
                // Prints the discount percent that reset computed.
                System.out.println("DISCOUNT: " + discount + "%");
            }
        }
    }
    
    /**
     * Key releases are ignored; every action happens on key press.
     */
    public final void keyReleased(int keyCode) {}
}
