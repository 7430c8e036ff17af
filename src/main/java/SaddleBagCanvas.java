/*
 * Shows the saddle bag one item at a time over a tiled wood background, with the item's icon,
 * descriptions and quantity, and animated hands when more than one item can be browsed. paint
 * reads the entry at selectedIndex from the inventory and stores it in selectedItem, which
 * keyPressed later reads to open the use prompt. usingItem and itemUsed step from browsing to a
 * prompt, then to a done message, then back to browsing. update animates the hands, and loadImages
 * must run before paint, which draws the wood, panel and hand images directly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaddleBagCanvas extends BaseCanvas {

	public int viewHeight;

	public MobilePet pet;

	public Inventory inventory;

	private Image panelImage, handLeftImage, handRightImage;

	private int arrowMargin = 5, arrowOffset = 0;

	private boolean arrowsOut = true;

	/**
	 * Height of the band, starting at y = 30, in which the item icon is centered vertically.
	 */
	private int detailY = 84;

	/**
	 * usingItem is set while the prompt is open and stays set alongside itemUsed while the done
	 * message shows; both clear together when that message is dismissed.
	 */
	private boolean usingItem = false, itemUsed = false;

	/**
	 * Set by paint to the current entry, or to null when the bag is empty, so keyPressed sees the
	 * entry from the last painted frame.
	 */
	private StoreItem selectedItem;

	private int selectedIndex;

	/**
	 * Loaded lazily by paint and cached; set to null whenever the selection changes so that the
	 * next paint loads the new icon.
	 */
	private Image itemImage;

	private Image woodImage;

	private int woodWidth, woodHeight;

	/**
	 * Captured at use time so the done message names the used item even though selectedIndex may
	 * reset to 0.
	 */
	private String usedItemName;

	public SaddleBagCanvas(MobilePet pet, Inventory inventory, int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
		this.pet = pet;
		this.inventory = inventory;
		viewHeight = screenHeight;
	}

	/**
	 * The tile size is cached because paint tiles the background with it every frame; the icon is
	 * cleared so the first paint loads it.
	 */
	public final void loadImages() {
		woodImage = GameUtil.loadImage("/notice/wood.png");
		woodWidth = woodImage.getWidth();
		woodHeight = woodImage.getHeight();
		panelImage = GameUtil.loadImage("/panel_small.png");
		handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
		handRightImage = GameUtil.loadImage("/notice/hand_r.png");
		itemImage = null;
	}

	public final void unloadImages() {
		woodImage = panelImage = handLeftImage = handRightImage = itemImage = null;
		GameUtil.log("~SaddleCanvas purged");
		// Dropping the references before System.gc lets the image memory be reclaimed while this
		// screen is not shown.
		System.gc();
	}

	public final void paint(Graphics g, int w, int h) {
		for (int yp = 0; yp < h; yp += woodHeight) {
			for (int xp = 0; xp < w; xp += woodWidth) {
				if (xp < w && xp + woodWidth > 0) {
					g.drawImage(woodImage, xp, yp, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Centers the panel horizontally and places it 15 pixels above the bottom edge.
		int panelX = (w - panelImage.getWidth()) / 2;
		int panelY = h - panelImage.getHeight() - 15;

		// 1: draw screen header
		String title = "Saddle Bag";
		PixelFont headerFont = GameUtil.titleFont;
		headerFont.drawString(g, title, (w - headerFont.stringWidth(title)) >> 1, 3);

		String miscMsg;
		int numCount = inventory.size();
		if (numCount > 0) {
			// 2: draw item icon
			StoreItem currentItem;
			int itemId = inventory.idAt(selectedIndex);
			currentItem = inventory.itemAt(selectedIndex);
			selectedItem = currentItem;
			if (itemImage == null) {
				itemImage = GameUtil.loadImage("/store/item_" + itemId + ".png");
			}
			int itemX = (w - itemImage.getWidth()) >> 1, itemY = 0;

			// Centers the icon in the detailY band; for example, a 40-pixel icon gives 30 + ((84 -
			// 40) >> 1) = 52.
			itemY = 30 + ((detailY - itemImage.getHeight()) >> 1);
			if (itemImage != null) {
				g.drawImage(itemImage, itemX, itemY, Graphics.TOP | Graphics.LEFT);
			}

			// 3: draw details panel
			g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
			// 4: draw short description
			if (!usingItem && !itemUsed) {
				miscMsg = currentItem.description;
				GameUtil.bodyFont.drawString(g, miscMsg, (w - GameUtil.bodyFont.stringWidth(miscMsg)) >> 1, 20);

				// 5: draw quantity
				miscMsg = "Quantity:    " + inventory.getItemCount(itemId);
				GameUtil.bodyFont.drawString(g, miscMsg, panelX + 10, panelY - 10);

				// 6: draw long description
				miscMsg = currentItem.longDescription;
				// Wraps to the panel width minus 30 pixels. panelY is advanced only here, and this
				// block is skipped while a dialog is open, so the dialog panel is drawn at the
				// original position.
				String[] descLines = StringUtil.split("\n", GameUtil.bodyFont.wrapText(miscMsg, panelImage.getWidth() - 30));
				for (int i = 0; i < descLines.length; i++) {
					GameUtil.bodyFont.drawString(g, descLines[i], panelX + 15, panelY + 12);
					panelY += GameUtil.bodyFont.lineHeight;
				}

				GameUtil.drawLeftSoftKey(g, GameUtil.backLabel, this, true);
				if (currentItem.usableFromBag) {
					GameUtil.drawRightSoftKey(g, GameUtil.useLabel, this, true);
				}

				if (numCount > 1) {
					// draw arrows
					g.drawImage(handLeftImage, arrowMargin + arrowOffset, h / 3, Graphics.TOP | Graphics.LEFT);
					g.drawImage(handRightImage, w - arrowMargin - handRightImage.getWidth() - arrowOffset, h / 3, Graphics.TOP | Graphics.LEFT);
				}
			}

		} else {
			selectedItem = null;
			// 7: draw bag empty message
			miscMsg = "Your Saddle Bag is empty.";
			GameUtil.bodyFont.drawString(g, miscMsg, (w - GameUtil.bodyFont.stringWidth(miscMsg)) >> 1, (h - GameUtil.bodyFont.lineHeight) >> 1);
		}

		// 8: draw dialogs or notifications
		if (usingItem) {
			g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
			// draw item confirmation dialog
			miscMsg = "";
			if (itemUsed) {
				miscMsg = usedItemName + " has been used!";
				GameUtil.drawRightSoftKey(g, GameUtil.okLabel, this, true);
			} else {
				if (usingItem) {
					miscMsg = "Are you sure you want to use " + selectedItem.description + "?";
					GameUtil.drawLeftSoftKey(g, GameUtil.yesLabel, this, true);
					GameUtil.drawRightSoftKey(g, GameUtil.cancelLabel, this, true);
				}
			}
			String[] confLines = StringUtil.split("\n", GameUtil.bodyFont.wrapText(miscMsg, 130));
			// Centers the message in viewHeight at a pitch of lineHeight + 3, then shifts it 50
			// pixels down: viewHeight 208 with two 10-pixel lines gives (208 - 26) >> 1 = 91, so
			// the lines land at 141 and 154.
			int y = (this.viewHeight - ((confLines.length * (GameUtil.bodyFont.lineHeight + 3)))) >> 1;
			for (int i = 0; i < confLines.length; i++) {
				GameUtil.bodyFont.drawString(g, confLines[i], (w - GameUtil.bodyFont.stringWidth(confLines[i])) >> 1, y + 50);
				y += (GameUtil.bodyFont.lineHeight + 3);
			}
		} else {
			// draw soft key labels
			GameUtil.drawLeftSoftKey(g, GameUtil.backLabel, this, true);
		}
	}

	public final void resetState() {
		arrowMargin = 1;
		arrowOffset = 0;
		arrowsOut = true;
		selectedIndex = 0;
	}

	/**
	 * Moves the hands one pixel per call, whatever delta is: the offset climbs from 0 to 4, falls
	 * back to 0, and repeats.
	 */
	public final void update(int delta) {
		if (arrowsOut) {
			arrowOffset++;
			if (arrowOffset == 4) {
				arrowsOut = false;
			}
		} else {
			arrowOffset--;
			if (arrowOffset == 0) {
				arrowsOut = true;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (GameUtil.isLeftSoftKey(keyCode)) {
			// The done message only takes OK, so Select cannot use another one from it.
			if (itemUsed) {
				return;
			}
			if (usingItem) {
				// use selected item
				itemUsed = true;
				usedItemName = selectedItem.description;
				// When useAt returns 0, the selection returns to the first entry; usingItem stays
				// set, so paint shows the done message.
				if (inventory.useAt(selectedIndex) == 0) {
					selectedIndex = 0;
				}
			} else {
				stopLoop();
				pet.returnToMenu();
			}
			return;
		}

		if (GameUtil.isRightSoftKey(keyCode)) {
			// Back unwinds the done message, then the prompt. With no dialog open, Back opens the
			// use prompt only for an item usable from the bag.
			if (itemUsed) {
				itemUsed = false;
				usingItem = false;
				// The next paint reloads the icon for whatever entry is now at selectedIndex.
				itemImage = null;
				return;
			}
			if (usingItem) {
				usingItem = false;
				return;
			}
			if (selectedItem == null) {
				return;
			}
			// Both flags are required; otherwise the key has no effect.
			if (selectedItem.usable) {
				if (selectedItem.usableFromBag) {
					usingItem = true;
					return;
				}
			}
			return;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if (usingItem || itemUsed) {
					return;
				}
				// The selection wraps: with 3 items, RIGHT from index 2 goes to 0 and LEFT from 0
				// goes to 2.
				selectedIndex++;
				if (selectedIndex >= inventory.size()) {
					selectedIndex = 0;
				}
				itemImage = null;
				break;
			case Canvas.LEFT:
			case Canvas.UP:
				if (usingItem || itemUsed) {
					return;
				}
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = inventory.size() - 1;
				}
				itemImage = null;
		}
	}

	public final void keyReleased(int keyCode) {
		// ignore
	}

}
