/*
 * Runs a three-tab book screen: a help list that opens into a scrollable topic page, a settings
 * list, and an about page. paint and keyPressed both branch on tabIndex; keyPressed only changes
 * fields such as menuIndex, topicScroll and the dialog flags, and the next paint reads them back.
 * Toggle settings live in settingValueIndex, which resetState seeds from GameUtil and
 * activateSetting applies back to GameUtil. Reset and hibernate go through a prompt, run the pet
 * call when the left soft key confirms, show a done message, and close on the right soft key.
 * loadImages must run before paint, which draws its images directly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class pedroX extends BaseCanvas {

	private MobilePet pet = null;

	private Image bookImage, scrollerImage, tabsOnImage, tabsOffImage, arrowsImage, panelImage;

	/**
	 * resetConfirm means the reset prompt is open and resetConfirmed means the reset has run.
	 * hibernateConfirm and hibernating pair the same way for hibernation. Each done flag is
	 * cleared only together with its prompt flag, on Back.
	 */
	private boolean resetConfirm = false;

	private boolean resetConfirmed = false;

	private boolean hibernateConfirm = false;

	private boolean hibernating = false;

	/**
	 * 0 is help, 1 is settings and 2 is about; LEFT and RIGHT keep it within that range.
	 */
	private int tabIndex = 0;

	/**
	 * Index shared by helpTitles and helpTexts, whose entries match by position.
	 */
	private int menuIndex = 0;

	private int settingIndex = 0;

	/**
	 * While a topic is open, tab switching is refused, the right soft key does nothing, and
	 * UP/DOWN scroll topicLines instead of moving menuIndex.
	 */
	private boolean topicOpen = false;

	/**
	 * Rebuilt each time a topic opens and read only while topicOpen is set.
	 */
	private String[] topicLines = null;

	/**
	 * First visible topic line; it stays between 0 and topicLines.length - 14 because DOWN
	 * advances only while more than 14 lines remain from it.
	 */
	private int topicScroll = 0;

	/**
	 * Wrapped once at construction to 140 pixels, so paint only has to center each stored line.
	 */
	private String[] aboutLines = null;

	/**
	 * Each row holds the x, y, width and height of one tab, indexed by tabIndex; paint draws the
	 * whole off strip, clips to that row and draws the on strip, so only the selected tab looks
	 * highlighted.
	 */
	private static final int[][] tabClips = {{ 16, 0, 49, 20 }, { 64, 0, 48, 20 }, { 113, 0, 51, 20 }};

	/**
	 * Its length sets the help list length and the bottom limit for menuIndex; each title heads
	 * the matching helpTexts body on the topic page.
	 */
	private static final String[] helpTitles = {"1. Town Basics", "2. Town Hall", "3. The Saloon", "4. Train Robbery", "5. Rowdy Rodeo", "6. General Store", "7. Sheriff's Office"};

	public static final String[] helpTexts = {
			"Move Pedro around the town of Dawson's Beak using your phone's direction pad or the 2, 4, 6 and 8 keys.\n\nThere are lots of sites in Dawson's Beak, walk up to them and press 'Select' to enter. Site's include the Town Hall, the Saloon, the Station, the Rodeo, the General Store, the Sheriff's Office. The Exit is located at the bottom of Dawson's Beak. Press Pedro Stats at any time to see Pedro's feeling. Look out for bags of money scattered around town.\n\n",

			"The Town Hall let's you change the games settings, such as vibration, sound and whether you wish to receive in game alerts for the train arrivals. You can start Pedro Penguin again with the reset option but note you will lose your items and money.\n\nHere you can also find Help section describing each game's goal and their affects on Pedro.\n\n",

			"Feeling Lucky, Penguin? Try your luck at the Hi-Lo Pedro game. Depending on the day you will have different dealers and prizes up for grabs. Use Up/Down or the 2 and 8 keys to choose your bet amount.\n\nAfter the first card is revealed use Left/Right or the 4 and 6 keys to select whether the next card is higher, lower or the same as current one (Aces are high in Hi Lo).\n\nIf you have the Lucky Charm, you get 3 hints (by pressing the Star key on your phone) as to whether the card is Higher, Lower or the Same, but once it runs out, you're on your own.\n\nWhen you feel you've won enough cash, select Cash Out to collect your winnings. If you lose before selecting Cash Out, you lose all your winnings and the initial bet you placed.\n\nThis game affects Pedro's Reputation, Boredom and Wanted levels. Play well and his Reputation goes up. Play badly and his Reputation goes down. Press the 'Town' to return to Dawson's Beak\n\n",

			"Stick 'em up! Rob the Money Train to give Pedro the greatest amount of cash.\n\nTrain's are available every 10 minutes from the hour for 5 minutes (eg 10:10am to 10:15am, 10:20am to 10:25am).\nOnce aboard, you must get to the front train engine and pull the lever by standing in front of it to stop the train.\n\nBut it won't be easy! Move Pedro using the phone's direction pad or the 2, 4, 6, 8 keys and press Fire or the 5 key to shoot the enemies.\n\nWatch out for armed Train Guards on each carriage and Duck or Jump over the oncoming signal barriers. If you lose all of Pedro's Health, you lose the game.\n\nIf you have the Armour item, enemy bullets can't harm you and if you have the Sheriff's Badge, the Train guards won't shoot you.\n\nYou can get different guns, but you have to either purchase them from the General Store or win them at the Saloon.\n\nIf you have the Six Shooter or the Big Iron Shotgun, you'll get a choice at the beginning of the game. Each of these guns has special ammo too, the Six Shooter can use Golden Bullets and the Big Iron Shotgun can use the special Ammo Belt. You'll have to get these to find out what they do!\n\nThis game affects all of Pedro's stats. Play well and Pedro's Strength Reputation and Marksmanship go up. Play badly and these stats will go down. Press 'Town' to return to Dawson's Beak\n\n",

			"Giddy up Cowboy! Show off Pedro's rodeo skills on those wild Rodeo horses. Pedro rides a wild Rodeo horse as far as he can up the field until his horse's craziness meter runs down. The further you ride the more cash you'll get.\n\nAvoid the obstacles and vultures using your phone's direction pad or 4 and 6 keys and 5 or Fire to jump.\n\nIf you've bought Carrots from the General store, then press the Right Soft Key to get a speed boost. Golden Horse Shoes will speed up your horse and Vulture Repellent will make the Vultures fly away from you.\n\nThe Rodeo is only open 8am to 8pm but for those who hold a Rodeo Membership card, it is open anytime and you can use the fastest horse in the rodeo!\n\nThis game affects Pedro's Reputation, Strength, Boredom and Wanted stats. Play well and his Reputation and Strength go up. Play badly and these stats will go down. Press 'Town' to return to Dawson's Beak.\n\n",

			"Choose from a number of items in the General Store using Left/Right or 4 and 6 keys to scroll through them. Press Buy if you have enough money or press Town to exit the store.\n\nSome items affect Pedro's stats and other help Pedro in certain games. Once you have bought an item, it is stored in the Saddle Bag on Pedro's horse, located near the Town Hall. Here you can check out what items you have bought and use them. Some items can only be won in Hi Lo in the Saloon and these will also be shown here once you win them.\n\nIf you get Pedro's Reputation to a high level, the General Store owner will lower his prices!\n\n",

			"Check out the notice board in the Sheriff's Office to see Pedro's Wanted poster. The higher the Reputation, the higher the reward is for Pedro.\n\nPress Left/Right or 4 and 6 to see the detailed info on each of Pedro's stats and to read the Town News.\n\nThe Town News changes regularly and will tell you when the Train's arrive, who's in the Saloon at which time and day as well as other very useful hints on playing Pedro Penguin. Press 'Town' at any time to exit the Sheriff's Office.\n\n"};

	/**
	 * Row order matters: indices 0 to 2 are the toggles handled by resetState and activateSetting,
	 * 3 is Reset and 4 is Hibernate.
	 */
	private static final String[] settingNames = {"Sound", "Vibration", "Train Alerts", "Reset", "Hibernate"};

	/**
	 * A null row marks an action that opens a prompt rather than a value to cycle; in each
	 * non-null row, index 0 means on.
	 */
	private static final String[][] settingValues = { { "On", "Off" }, { "On", "Off" }, { "On", "Off" }, null, null };

	/**
	 * Current choice per row into settingValues; entries 3 and 4 are never read, because paint and
	 * activateSetting only index rows that have values.
	 */
	private int[] settingValueIndex = { 0, 0, 0, 0, 0 };

	public pedroX(MobilePet pet, Inventory inventory, int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
		this.pet = pet;
		aboutLines = GameUtil.bodyFont.wrapLines("Pedro Pengiun\nAcme Studio\nVersion 1.0.0\n\n" +
				"For more information visit www.games.example or contact us on support@studio.example", 140);
	}

	/**
	 * keyPressed also reloads arrowsImage when a topic opens or closes, swapping between the two
	 * arrow pictures.
	 */
	public final void loadImages() {
		scrollerImage = GameUtil.loadImage("/notice/scroller.png");
		bookImage = GameUtil.loadImage("/townhall/book.png");
		tabsOnImage = GameUtil.loadImage("/townhall/tabs_on.png");
		tabsOffImage = GameUtil.loadImage("/townhall/tabs_off.png");
		arrowsImage = GameUtil.loadImage("/townhall/arrows.png");
		panelImage = GameUtil.loadImage("/panel_small.png");
	}

	public final void unloadImages() {
		bookImage = null;
		scrollerImage = null;
		tabsOffImage = null;
		tabsOnImage = null;
		arrowsImage = null;
		panelImage = null;
		System.gc();
		GameUtil.log("~TownHallCanvas purged");
	}

	/**
	 * Returns to the first tab and row with any topic closed, and copies the live sound, vibration
	 * and train alert states into the toggles, with 0 for on and 1 for off, so the list shows what
	 * is actually set.
	 */
	public final void resetState() {
		topicScroll = 0;
		topicOpen = false;
		tabIndex = 0;
		menuIndex = 0;
		settingIndex = 0;
		if (GameUtil.isSoundOn()) {
			settingValueIndex[0] = 0;
		} else {
			settingValueIndex[0] = 1;
		}
		if (GameUtil.isVibrationOn()) {
			settingValueIndex[1] = 0;
		} else {
			settingValueIndex[1] = 1;
		}
		if (GameUtil.isTrainAlertsOn()) {
			settingValueIndex[2] = 0;
		} else {
			settingValueIndex[2] = 1;
		}
	}

	public final void update(int delta) {
	}

	public final void paint(Graphics g, int w, int h) {

		// draw cover
		g.drawImage(bookImage, 0, 20, Graphics.TOP | Graphics.LEFT);

		// draw arrows
		g.drawImage(arrowsImage, (w - arrowsImage.getWidth()) / 2, h - arrowsImage.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

		// draw tabs
		g.drawImage(tabsOffImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// clip tab
		g.setClip(tabClips[tabIndex][0], tabClips[tabIndex][1], tabClips[tabIndex][2], tabClips[tabIndex][3]);
		// draw highlight
		g.drawImage(tabsOnImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// clear clip
		g.setClip(0, 0, w, h);

		int y, i = 0;
		if (tabIndex == 0) {
			// The topic page shows at most 14 lines starting at topicScroll and returns early, so
			// only the Close soft key is drawn.
			if (topicOpen) {
				y = 30;
				for (i = 0; i < 14; i++) {
					if (topicScroll + i < topicLines.length) {
						GameUtil.bodyFont.drawString(g, topicLines[i + topicScroll], 25, y);
						y += GameUtil.bodyFont.lineHeight;
					}
				}
				// The scrollbar appears only when the topic runs past the 14 visible lines.
				if (topicLines.length > 14) {
					// draw scrollbar bg
					g.setColor(0xffffff);
					g.fillRect(w - 18, 30, 3, 165);
					g.setColor(0x000000);
					g.drawRect(w - 19, 30, 2, 165);

					// draw scrollbar
					int trackLength = 162 - scrollerImage.getHeight(), scrollBarOffset = (trackLength * 10000 / (topicLines.length - 14) * topicScroll) / 10000;

					// The thumb offset scales trackLength by topicScroll over the maximum scroll
					// in fixed point (times 10000). Integer division can land short at the end, so
					// the last position pins it. For example, a track of 155 with 17 lines gives
					// 155 * 10000 / 3 = 516666, times 3 = 1549998, divided by 10000 = 154, which
					// is then pinned to 155.
					if (topicLines.length - topicScroll <= 14) {
						scrollBarOffset = trackLength;
					}
					g.drawImage(scrollerImage, w - 21, 32 + scrollBarOffset, Graphics.TOP | Graphics.LEFT);
				}
				// draw soft keys
				GameUtil.drawLeftSoftKey(g, GameUtil.closeLabel, this);
				return;
			} else {
				// draw help topics
				y = 50;
				g.setColor(0xb6b0a5);
				// Rows sit lineHeight + 5 apart from y = 50; the selected row gets a filled bar
				// that extends one pixel above and below the text.
				for (i = 0; i < helpTitles.length; i++) {
					// draw highlight
					if (i == menuIndex) {
						g.fillRect(22, y - 1, 138, GameUtil.bodyFont.lineHeight + 2);
					}
					// draw topic
					GameUtil.bodyFont.drawString(g, helpTitles[i], 25, y);
					y += GameUtil.bodyFont.lineHeight + 5;
				}
				// draw soft keys
				GameUtil.drawLeftSoftKey(g, GameUtil.selectLabel, this);
			}
		} else if (tabIndex == 1) {
			y = 50;
			// draw settings
			g.setColor(0xb6b0a5);
			for (i = 0; i < settingNames.length; i++) {
				// draw highlight
				if (i == settingIndex) {
					g.fillRect(22, y - 1, 138, GameUtil.bodyFont.lineHeight + 2);
				}
				// Toggle rows show the name and current value, while action rows show only the
				// name.
				if (settingValues[i] != null) {
					GameUtil.bodyFont.drawString(g, settingNames[i] + ": " + settingValues[i][settingValueIndex[i]], 25, y);
				} else {
					GameUtil.bodyFont.drawString(g, settingNames[i], 25, y);
				}
				y += GameUtil.bodyFont.lineHeight + 5;
			}

			// While a prompt or a done message is open, the dialog covers the list and paint
			// returns before the Back soft key, so only the dialog's own soft keys show.
			if (resetConfirm || hibernateConfirm) {
				// draw reset confirmation dialog
				int panelX = (w - panelImage.getWidth()) / 2;
				int panelY = (h - panelImage.getHeight()) / 2;
				g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);

				// draw safe label
				String confMsg = null;
				// The message follows the flags in this order: finished reset, finished
				// hibernation, hibernate prompt, and otherwise the reset prompt.
				if (resetConfirmed) {
					confMsg = "Your pet has been reset.";
					GameUtil.drawRightSoftKey(g, GameUtil.okLabel, this);
				} else {
					if (hibernating) {
						confMsg = "Your pet has gone into hibernation. It will wake up when you next start the game.";
						GameUtil.drawRightSoftKey(g, GameUtil.okLabel, this);
					} else {
						if (hibernateConfirm) {
							confMsg = "Hibernate puts Pedro to sleep until you start him up again.\nWould you like to hibernate now?";
							GameUtil.drawRightSoftKey(g, GameUtil.cancelLabel, this);
							GameUtil.drawLeftSoftKey(g, GameUtil.yesLabel, this);
						} else {
							confMsg = "Are you sure you want to reset your pet?" + " You will lose all items you have bought and money earned";
							GameUtil.drawRightSoftKey(g, GameUtil.cancelLabel, this);
							GameUtil.drawLeftSoftKey(g, GameUtil.yesLabel, this);
						}
					}
				}
				String[] confLines = StringUtil.split("\n", GameUtil.bodyFont.wrapText(confMsg, 130));
				// Centers the block vertically using lineHeight per line plus 3, while the lines
				// themselves are drawn lineHeight + 1 apart.
				y = (h - ((confLines.length * GameUtil.bodyFont.lineHeight) + 3)) / 2;
				for (i = 0; i < confLines.length; i++) {
					GameUtil.bodyFont.drawString(g, confLines[i], (w - GameUtil.bodyFont.stringWidth(confLines[i])) / 2, y);
					y += GameUtil.bodyFont.lineHeight + 1;
				}
				return;
			}

			// Rows 0 to 2 change in place, so the soft key reads Change; Reset and Hibernate open
			// a prompt, so it reads Select.
			if (settingIndex == 0 || settingIndex == 1 || settingIndex == 2) {
				GameUtil.drawLeftSoftKey(g, GameUtil.changeLabel, this);
			} else {
				GameUtil.drawLeftSoftKey(g, GameUtil.selectLabel, this);
			}

		} else {
			if (tabIndex != 2) {
				return;
			}
			y = 50;
			// draw about
			for (i = 0; i < aboutLines.length; i++) {
				GameUtil.bodyFont.drawString(g, aboutLines[i], (w - GameUtil.bodyFont.stringWidth(aboutLines[i])) / 2, y);
				y += GameUtil.bodyFont.lineHeight + 2;
			}
		}

		// draw soft keys
		GameUtil.drawRightSoftKey(g, GameUtil.backLabel, this);
	}

	/**
	 * Soft keys are handled first and return; other keys go through getGameAction, and any move
	 * that would leave its range returns without changing state.
	 */
	public final void keyPressed(int keyCode) {
		if (GameUtil.isLeftSoftKey(keyCode)) {
			if (tabIndex == 0) {
				// Opening wraps the title, a blank line and the body to 125 pixels and swaps in
				// the second arrow image; closing restores the first.
				if (topicOpen) {
					arrowsImage = GameUtil.loadImage("/townhall/arrows.png");
					topicOpen = false;
				} else {
					topicLines = GameUtil.bodyFont.wrapLines(helpTitles[menuIndex] + "\n\n" + helpTexts[menuIndex], 125);
					topicScroll = 0;
					arrowsImage = GameUtil.loadImage("/townhall/arrows2.png");
					topicOpen = true;
				}
			} else {
				// While a done message shows, this key is ignored, so only the right soft key
				// dismisses it. Otherwise a pending reset is confirmed before a pending hibernate,
				// and with no prompt the key acts on the selected row.
				if (tabIndex == 1 && !resetConfirmed && !hibernating) {
					if (resetConfirm) {
						pet.reset();
						resetConfirmed = true;
					} else {
						if (hibernateConfirm) {
							pet.hibernate();
							hibernating = true;
						} else {
							activateSetting();
						}
					}
				}
			}
		} else if (GameUtil.isRightSoftKey(keyCode)) {
			// Back clears one level per press, innermost first: the done message, then the pending
			// prompt. pet.returnToMenu() runs only when no dialog and no topic is open. With a topic
			// open, Back does nothing.
			if (resetConfirmed) {
				resetConfirm = false;
				resetConfirmed = false;
				return;
			}
			if (hibernating) {
				hibernateConfirm = false;
				hibernating = false;
				return;
			}
			if (resetConfirm) {
				resetConfirm = false;
				return;
			}
			if (hibernateConfirm) {
				hibernateConfirm = false;
				return;
			}
			if (!topicOpen) {
				pet.returnToMenu();
			}
			return;
		}

		int action = getGameAction(keyCode);
		if (action == Canvas.RIGHT) {
			// Refused at either end and while a topic is open, which keeps tabIndex between 0 and
			// 2.
			if (!topicOpen && tabIndex < 2) {
				topicOpen = false;
				tabIndex++;
			} else {
				return;
			}
		} else {
			if (action == Canvas.LEFT) {
				if (!topicOpen && tabIndex > 0) {
					topicOpen = false;
					tabIndex--;
				} else {
					return;
				}
			} else {
				if (action == Canvas.UP) {
					if (tabIndex == 0) {
						if (topicOpen) {
							if (topicScroll > 0) {
								topicScroll--;
							} else {
								return;
							}
						} else {
							if (menuIndex > 0) {
								menuIndex--;
							} else {
								return;
							}
						}
					} else {
						if (tabIndex == 1) {
							if (settingIndex > 0) {
								settingIndex--;
							} else {
								return;
							}
						} else {
							return;
						}
					}
				} else {
					if (action == Canvas.DOWN) {
						if (tabIndex == 0) {
							if (topicOpen) {
								// Scrolling stops once the last 14 lines are showing, matching the
								// 14-line window in paint.
								if (topicLines.length - topicScroll > 14) {
									topicScroll++;
								} else {
									return;
								}
							} else {
								if (menuIndex < helpTitles.length - 1) {
									menuIndex++;
								} else {
									return;
								}
							}
						} else {
							if (tabIndex == 1) {
								if (settingIndex < (settingNames.length - 1)) {
									settingIndex++;
								} else {
									return;
								}
							} else {
								return;
							}
						}
					} else {
						// FIRE opens the selected topic the same way the left soft key does but
						// never closes one; on the settings tab it acts on the selected row.
						if (action == Canvas.FIRE) {
							if (tabIndex == 0) {
								// load help text
								topicLines = GameUtil.bodyFont.wrapLines(helpTitles[menuIndex] + "\n\n" + helpTexts[menuIndex], 125);
								arrowsImage = GameUtil.loadImage("/townhall/arrows2.png");
								topicScroll = 0;
								topicOpen = true;
							} else {
								if (tabIndex == 1) {
									activateSetting();
								} else {
									return;
								}
							}
						} else {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Toggle rows advance and apply the new value to GameUtil at once, while action rows only
	 * raise their prompt flag; the pet is untouched until the left soft key confirms.
	 */
	private void activateSetting() {
		if (settingValues[settingIndex] != null) {
			// change value
			settingValueIndex[settingIndex]++;
			// With two values, On (0) becomes Off (1), and Off becomes 2, which wraps back to 0.
			if (settingValueIndex[settingIndex] >= settingValues[settingIndex].length) {
				settingValueIndex[settingIndex] = 0;
			}
			switch (settingIndex) {
				case 0:
					// On sets volume 80 and starts the named music track; Off sets volume 0 and
					// stops music.
					switch (settingValueIndex[0]) {
						case 0:
							GameUtil.setVolume(80);
							GameUtil.playMusic("8more_mi");
							break;
						case 1:
							GameUtil.setVolume(0);
							GameUtil.stopMusic();
							break;
					}
					break;
				case 1:
					if (settingValueIndex[1] == 0) {
						GameUtil.setVibration(true);
					} else {
						GameUtil.setVibration(false);
					}
					break;
				case 2: // train
					if (settingValueIndex[2] == 0) {
						GameUtil.setTrainAlerts(true);
					} else {
						GameUtil.setTrainAlerts(false);
					}
			}
		} else {
			// needs confirming
			if (settingIndex == 3) {
				// A prompt is not opened while either prompt or its done message is showing.
				if (!resetConfirm && !resetConfirmed && !hibernateConfirm) {
					resetConfirm = true;
				}
			} else {
				if (settingIndex == 4) {
					if (!hibernateConfirm && !hibernating && !resetConfirm) {
						hibernateConfirm = true;
					}
				}
			}
		}
	}

}
