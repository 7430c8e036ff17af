import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Purpose: Canvas for Hi Lo card game
 */

public final class HiLoCanvas extends BaseCanvas {
	//array of opponents and their prizes
	private static final String [][] opponents = { 
		{"Maverick Joe", "Money Bag"},
		{"Blacksmith Babu", "Armour"},
		{"Rodeo Rob", "Rodeo Membership"},
		{"Sheriff Shig", "Sheriff's Badge"},
		{"Bar Tender Alex", "Whiskey"},
		{"Town Mayor Kay", "Town Key"},
		{"Gunsmith Gary", "Golden Bullets"},
		{"John O'Reilly", "Lucky Charm"},
		{"Librarian Lou", "Vulture Repellent"}
	};
	//opponents in use; their prizes are set back from the opponents array when a round starts
	private static String [][] activeOpponents = {
			{"Maverick Joe", "Money Bag"},
			{"Blacksmith Babu", "Armour"},
			{"Rodeo Rob", "Rodeo Membership"},
			{"Sheriff Shig", "Sheriff's Badge"},
			{"Bar Tender Alex", "Whiskey"},
			{"Town Mayor Kay", "Town Key"},
			{"Gunsmith Gary", "Golden Bullets"},
			{"John O'Reilly", "Lucky Charm"},
			{"Librarian Lou", "Vulture Repellent"}
		};
	private boolean debug = false; // print out some debug messages
	//array of rounds to win per opponent
	private static final int [] roundsToWin = {
		5,	//Maverick Joe
		5,	//Blacksmith Babu
		5,	//Rodeo Rob
		7,	//Sheriff Shig
		6,	//Bar Tender Alex
		6,	//Town Mayor Kay
		7,	//Gunsmith Gary
		7,	//John O'Reilly
		7	//Librarian Lou
	};
	
	//current opponent index
	private int opponentIndex = 0;
	
	//parent midlet
	private MobilePet midlet = null;
	//player data
	private Inventory playerData = null;
	
	//game states: 0 intro, 1 placing bet, 2 reveal guess card, 3 guess result,
	//4 new card, 5 select action, 6 cash out, 7 reveal first card,
	//8 out of cash, 9 winnings, 10 dealer info, 11 opponent beaten
	private int state = 1;	//start off with the placing bet screen
	
	/**
	 * Game specific variables
	 */
	//card images X-offsets and relative width values
	private static final int[] cardTextWidths = {
		0,5,5,5,5,5,5,5,5,5,9,5,5,5
	};
		
	/**
	 * Pixel offset of each rank's glyph within the numeral strip, indexed by rank 1..13; each
	 * offset is the previous offset plus the previous width, so rank 11 starts at 45 and is 9
	 * wide, putting rank 12 at 54.
	 */
	private static final int[] cardTextOffsets = {
		0,0,5,10,15,20,25,30,35,40,45,54,59,64
	};
		
	//various images
	private Image background, topBar;	//backgrounds
	private Image choicesImage;	//images for choices menu
	private Image arrowLeft, arrowRight;
	private Image higherMsg, lowerMsg, sameMsg;
	private Image panel;
	private Image cardBack;
	private Image cardFront;
	private Image suitsImage, suitsAltImage;
	private Image numsImage;
	private Image facesImage;
	private Image yeehawImage;
	private Image darnitImage;
	private Image placeBetImage, betArrowsImage;
	private Image moneyImage;
	private Image youWinImage;
	
	//dealer intro images
	private Image dealerPanel;
	private Image greenUp, greenDown, redDown;
	private Image moneyIcon;
	
	//array for 3 fading card backs
	private Image [] cardBackFades = new Image[3];
	
	//what's on screen?:
	private int choice = 0; //what is the current choice
	private Deck deck;	//card deck
	private Card currentCard = null;
	private Card guessCard = null;
	
	private int arrowOffset = 0;
	private int arrowSpeed = 6;
	
	private int frameCounter = 0;
	private int revealStep = -1;
	private int resultKind = 0; // 0 = same, 1 = lower, 2 = higher, 3 = yeehaw!, 4 = darnit! 
	private int flashTimer = -100;
	private boolean needsFlash = false;
	private int slideOffset = 0;
	
	private NumberFont numberFont;
	
	//money variables
	private int betAmount = 5;
	private int cash = 0;
	
	private int roundsWon = 0;
	private boolean guessCorrect = false;
	
	private int screenWidth;
	private int screenHeight;
	private int winnings = 0;
	
	private boolean hasWon = false;
	
	private boolean startedBroke = false;	//started the round without any cash
	
	//image preview for dealer information along with other items
	private Image previewItem = null;
		
	//lucky charm stuff
	private int insightTimer = 0;
	private boolean hasCharm = false;
	private int insightX = 0;	//start off-screen text will move along
									//this x direction
	private int insightY = 0;
	private boolean insightPaused = false; //is it at the center of the screen
	private int pauseTimer = 0;	//how long does it stay there
	private int insightSpeed = 12;	//how fast does it move along the screen
	private String [] insightTexts = {"Go Lower!!", "Go Same!!", "Go Higher!!"};
	private int insightCenter = 44;	//about center of the screen
	private int insightIndex = 0;		//chooses from insightTexts	
	private int charmCount = 3;	//how many charms left; 
									//gets reset every time a round starts
	private Image charmImage;
	
	/**
	 * Constructor
	 * 
	 * @param midlet
	 */
	public HiLoCanvas(MobilePet midlet, Inventory playerData, 
			int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.midlet = midlet;
		this.playerData = playerData;
		deck = new Deck();
		deck.shuffle();
		currentCard = deck.draw();
	}

	public final void loadImages() {
		numberFont = new NumberFont("/fonts/western_numeric");

		//set game background		
		background = GameUtil.loadImage("/games/hilo/bg.jpg");
		yeehawImage = GameUtil.loadImage("/games/yeehaw.png");
		darnitImage = GameUtil.loadImage("/games/darnit.png");
		topBar = GameUtil.loadImage("/games/topbar.png");
		
		higherMsg = GameUtil.loadImage("/games/hilo/higher_big_msg.png");
		lowerMsg = GameUtil.loadImage("/games/hilo/lower_big_msg.png");
		sameMsg = GameUtil.loadImage("/games/hilo/same_big_msg.png");
		
		cardBack = GameUtil.loadImage("/games/hilo/card_back.png");
		cardBackFades[0] = GameUtil.loadImage("/games/hilo/card_back_fade0.png");
		cardBackFades[1] = GameUtil.loadImage("/games/hilo/card_back_fade1.png");
		cardBackFades[2] = GameUtil.loadImage("/games/hilo/card_back_fade2.png");
		cardFront = GameUtil.loadImage("/games/hilo/card_front.png");
		suitsImage = GameUtil.loadImage("/games/hilo/suits.png");
		suitsAltImage = GameUtil.loadImage("/games/hilo/suits2.png");
		numsImage = GameUtil.loadImage("/games/hilo/nums.png");
		facesImage = GameUtil.loadImage("/games/hilo/faces.png");
		
		panel = GameUtil.loadImage("/panel_medium.png");
		choicesImage = GameUtil.loadImage("/games/hilo/choices.png");
		arrowLeft = GameUtil.loadImage("/games/hilo/arrow_left.png");
		arrowRight = GameUtil.loadImage("/games/hilo/arrow_right.png");
		
		placeBetImage = GameUtil.loadImage("/games/hilo/placebet.png");
		betArrowsImage = GameUtil.loadImage("/games/hilo/betarrows.png");
		moneyImage = GameUtil.loadImage("/games/money.png");
		youWinImage = GameUtil.loadImage("/games/hilo/youwin.png");
		
		dealerPanel = GameUtil.loadImage("/panel_medium.png");
		GameUtil.loadImage("/games/red_up.png");
		greenUp = GameUtil.loadImage("/games/green_up.png");
		redDown = GameUtil.loadImage("/games/red_down.png");
		greenDown = GameUtil.loadImage("/games/green_down.png");
		moneyIcon = GameUtil.loadImage("/games/money.png");
		
		charmImage = GameUtil.loadImage("/games/hilo/charm_image.png");
	}
	
	public final void unloadImages() {
		//images
		background = higherMsg = lowerMsg = sameMsg = null;
		suitsImage = suitsAltImage = null;
		numsImage = cardFront = facesImage = cardBack = null;
		
		cardBackFades[2] = cardBackFades[1] = cardBackFades[0] = null;

		youWinImage = moneyImage = betArrowsImage = placeBetImage = null;
		topBar = null;
		arrowRight = arrowLeft = choicesImage = panel = dealerPanel = null;
		greenUp = redDown = greenDown = moneyIcon = null;
		charmImage = null;
		
		//dispose of number font
		if(numberFont != null){
			numberFont.dispose();
		}
		numberFont = null;
		
		System.gc();
		
		GameUtil.log("~HiLoCanvas purged");
	}
	
	/**
	 * Resets per-round state from the carried money; with no cash it goes straight to the
	 * out-of-cash screen.
	 */
	public final void startRound(int money) {
		cash = money;
		winnings = 0;
		betAmount = 5;
		if(betAmount > cash) {
			betAmount = cash;
		}
		flashTimer = -30;
		needsFlash = false;
		frameCounter = 0;
		roundsWon = 0;
		guessCard = null;
		
		deck.shuffle();
		currentCard = deck.draw();
		guessCorrect = false;
		
		if(cash == 0) { //sorry folks, you need money in order to play
			//set small panel with no money message
			setPanelImage(1);
			state = 8;
			
			startedBroke = true;
		} else {
			//cash is sufficient
			//go to intro screen
			state = 0;	//show instructions
			startedBroke = false;
		}
		
		int clevel = Inventory.currentLevel();
		boolean hasBonus = Inventory.hasBonusStanding();
		// select new opponent based on the current level
		switch(clevel){
		case 1: //level 1
			if(hasBonus) {
				opponentIndex = 7; //John O'Reilly
			} else {
				opponentIndex = 6; //Gunsmith Gary
			}
			break;
			
		case 2: //level 2
			opponentIndex = 2; //Rodeo Rob
			break;
			
		case 3: //level 3
			opponentIndex = 3; //Sheriff Shig
			break;
			
		case 4: //level 4
			opponentIndex = 4; //Bar Tender Alex
			break;
		
		case 5: //level 5
			opponentIndex = 5; //Town Mayor Kay
			break;
			
		case 6: //level 6
			opponentIndex = 8; //Librarian Lou
			break;
			
		case 7: //level 7
			opponentIndex = 1; //Blacksmith Babu
			break;
			
		default:
			break;
		}
		
		//remove held item from activeOpponent array and replace by Money Bags item index
		for(int i = 0; i < opponents.length; i++) {
			activeOpponents[i][1] = opponents[i][1];
		}
		// Index 4's prize is never swapped, so that dealer always offers their own prize even when
		// the player already holds it.
		if(opponentIndex != 4) {
			if(playerData.getItemCount((activeOpponents[opponentIndex][1])) > 0){
				activeOpponents[opponentIndex][1] = "Money Bag";
			}
		}
		
		//get item image
		int imageIndex = -1;
		// The assignment inside the test stores the index; -1 leaves previewItem at whatever image
		// it held before.
		if((imageIndex = GameUtil.findItemIndex(activeOpponents[opponentIndex][1])) == -1) {
			//should not get here
			System.out.println("ITEM image index not found!!!");
		} else {
			//get item image
			previewItem = GameUtil.loadImage("/store/item_" + imageIndex + ".png");
		}
		
		//give player three lucky charms to use or loose
		charmCount = 3;
		if(playerData.getItemCount("Lucky Charm") > 0) {
			hasCharm = true;
		} else {
			hasCharm = false;
		}
		
		if(debug) {
			hasCharm = true;
			charmCount = 7;
		}
		
		insightTimer = 0;
		pauseTimer = 0;
		insightPaused = false;
		insightX = screenWidth;
		insightY = screenHeight>>1;
	}

	/**
	 * Choice 0, 1 and 2 mean lower, same and higher; guessCorrect is true only when the drawn card
	 * matches the chosen relation to the current card.
	 */
	private void checkGuess() {
		if(guessCard != null) {
			//see if the bet was correct
			if(guessCard.isLowerThan(currentCard) && (choice == 0) || 
					guessCard.isSameAs(currentCard) && (choice == 1) ||
					guessCard.isHigherThan(currentCard) && (choice == 2)) {
				//guess was correct
				guessCorrect = true;
				//resultKind remains unchanged
			} else {
				guessCorrect = false;
			} //end if
		} //end if
	} // end checkGuess
	
	/**
	 * *******************************************
	 * Insight picks which hint to show
	 * when A charm is activated
	 * *******************************************
	 */
	private void pickInsightHint() {
		if(guessCard != null) { //we have an insightcard
			if(guessCard.isLowerThan(currentCard)) {
				insightIndex = 0;
			} else if(guessCard.isSameAs(currentCard)) {
				insightIndex = 1;
			} else if(guessCard.isHigherThan(currentCard)) {
				insightIndex = 2;
			}
		} else {
			if(debug)System.out.println("NEXT CARD NULL!!");
		}
	} //end pickInsightHint
	
	/**
	 * *******************************************
	 * displays the insightText picked by
	 * pickInsightHint() at the position
	 * set by updateInsight()
	 * *******************************************
	 */
	private void drawInsight(Graphics g) {
		GameUtil.titleFont.drawString(g, insightTexts[insightIndex],
				insightX, insightY);
	} //end drawInsight
	
	/**
	 * update the insight position, shows up at right 
	 * side of screen then moves along the screen until 
	 * it reaches the center, it pauses for a while
	 * and continues until it dissapears from the screen
	 */
	private void updateInsight(){
		// Slides the hint left by insightSpeed per tick. It pauses for 20 ticks only if insightX
		// lands exactly on insightCenter, and resets off-screen right once fully past the left
		// edge.
		if(insightTimer > 0){
			//move text box if is not at center
			if(insightPaused == false) {
				insightX -= insightSpeed;
				if((insightX + GameUtil.titleFont.stringWidth(insightTexts[insightIndex]))< 0) {
					insightTimer = 0;
					insightPaused = false;
					pauseTimer = 0;
					insightX = screenWidth;
				}
			}
			
			if(debug) System.out.println("insightX: " + insightX +
			"  center: " + insightCenter);
			
			//if it has reached the center,
			//pause there for a few secs
			if((insightPaused == false) && (insightX == insightCenter)) {
				insightPaused = true;
				pauseTimer = 20;
			}
			//count down the pause
			if(insightPaused && (pauseTimer > 0)) {
				if(debug) System.out.println("pauseTimer " + pauseTimer);
				if(--pauseTimer == 0) {
					insightPaused = false;
					pauseTimer = 0;
				}
			}
		} //end if
	} //end updateInsight
	
	public final void update(int dt) {
		// flashTimer counts down each tick from 8; reaching -30 ends the pause after a result
		// image. The first pass turns a higher/lower/same result into yeehaw or darnit and
		// restarts the timer; the second pass, seeing resultKind 3 or 4, moves on to the slide-in
		// state.
		if(flashTimer > -30) {
			flashTimer--;
			if(flashTimer <= -30) {
				//show results of guess;
				if(resultKind == 3 || resultKind == 4) { //yeehaw or darnit
					slideOffset = 0;
					state = 4; //moving on to a new card
				} else {
					if(guessCorrect) {
						resultKind = 3; //yeehaww
						++roundsWon;
					} else {
						//guess was incorrect lose all bets
						resultKind = 4; //darnit
						roundsWon = 0;
					}
					
					// Payout doubles per round won: a bet of 5 after 3 wins gives 5<<3 = 40. After
					// a loss roundsWon is 0, so this equals the bet itself.
					winnings = betAmount<<roundsWon;
					needsFlash = true;
					flashTimer = 8; //flash frame for 8 cycles i.e. 8 frames
					//vibrate for 100ms
					GameUtil.vibrate(100);
				} //end if
			} //end if
		} //end flash timer
		
		//has the player beat the dealer
		if(state == 5) {
			// roundsWon must equal the target exactly; since it only grows by one per correct
			// guess, it cannot skip past it.
			if(roundsWon == (roundsToWin[opponentIndex])) {
				if(debug)System.out.println("BEATEN THE DEALER!!!");
				//change state to okay/success
				setPanelImage(2);
				state = 11;
				hasWon = true;
			}
		}
		
		// update the arrows animation
		arrowOffset += arrowSpeed;
		
		if(arrowSpeed >= 2){
			arrowSpeed--;
		}
		
		// The bouncing arrows move out fast, slowing by one each tick down to 1, cap at 7, then
		// creep back at -1 until they reach 0, where the speed resets to 6.
		if(arrowOffset >= 8){
			arrowSpeed = -1;
			arrowOffset = 7;
		} else if(arrowOffset < 0) {
			arrowOffset = 0;
			arrowSpeed = 6;
		}
		
		/**
		 * *******************************************
		 * update the Lucky Charm animation to position
		 * *******************************************
		 */
		if(state == 5) {
			if(hasCharm && (insightTimer > 0)) {
				insightTimer--;
				updateInsight();
			}
		} //end if

		//card reveal animation
		if(state == 2 || state == 7) {
			frameCounter++;
			// One reveal step every 5 ticks; revealStep 1..3 select the three fading card backs,
			// and 4 ends the reveal.
			if(frameCounter == 5) {
				frameCounter = 0;
				// at end of the animation, so do something
				if(revealStep >= 0) {
					revealStep++;
					if(revealStep == 4) {
						revealStep = -1;
						if(state == 2) { //reveal step
							//determine whether the guess was +higher+,
							//+lower+, or +same+
							if(guessCard.isLowerThan(currentCard)) {
								resultKind = 1;
							} else if(guessCard.isSameAs(currentCard)) {
								resultKind = 0;
							} else {
								resultKind = 2;
							}
							
							//check guess
							if(guessCorrect) {
								GameUtil.playSound("win");
							} else {
								GameUtil.playSound("lose");
							}
							needsFlash = true;
							flashTimer = 8; //need to flash and vibrate
							
							//initiate vibration
							GameUtil.vibrate(100);
							
							state = 3;	//show results of guess
							//makes sure player has bet minimum before continuing to the next round
							if((cash < 5) && (guessCorrect == false)) {
								betAmount = cash;
							}
						} else {
							state = 5;
						}
					}
				}
			}
		}
		
		if(state == 4) {
			slideOffset += 4;
			// The guess card slides left 4 pixels per tick until it has moved one card width plus
			// the 6-pixel gap, landing on the current card's spot.
			if(slideOffset >= cardBack.getWidth()+6) {
				// show current dealt card
				if(guessCorrect) {	//move to the next round
					//make sure guess is correct
					guessCorrect = false;
					state = 5;
					// On a correct guess the drawn card becomes the new base card and play
					// continues from the same deck without reshuffling.
					currentCard = guessCard.copy();
					guessCard = null;
					//continue with guess loop
				} else {
					guessCorrect = false;
					// Game over only when there is no cash left and no streak running.
					if((cash == 0) && (roundsWon == 0)) {
						state = 8;
						GameUtil.playSound("cry_hi");
					} else {
						state = 1; //start another round
						
						//makes sure player has min bet for next round
						if(cash < 5) {
							//get remaining cash for next round
							betAmount = cash;
						} else {
							betAmount = 5;
						}
					}
					roundsWon = 0;
					deck.shuffle();
					currentCard = deck.draw();
					guessCard = null;
				}
			}
		}
	}
	
	public final void paint(Graphics g, int screenWidth, int screenHeight) {
		// draw background
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		//start drawing cards
		int xpos = (screenWidth-(cardBack.getWidth()<<1)-6)>>1;
		int ypos = (screenHeight - cardBack.getHeight())>>1;
		ypos -= 25;
		
		int panelXPos = (screenWidth - panel.getWidth()) >> 1;
		int panelYPos = (screenHeight - panel.getHeight()-5);
		
		if(state == 0) { //intro
			if(panel != null) {
				int offsetXPos = (screenWidth - panel.getWidth()) >> 1;
				int offsetYPos = (screenHeight - panel.getHeight()) >> 1;
				
				g.drawImage(panel, offsetXPos, offsetYPos, Graphics.TOP | Graphics.LEFT);
				
				offsetYPos += 5;
				
				//draw title text
				GameUtil.titleFont.drawString(g, "Hi Lo Pedro", (screenWidth - GameUtil.titleFont.stringWidth("Hi Lo Pedro")) / 2, offsetYPos);

				offsetYPos += GameUtil.titleFont.lineHeight + 1;

				//draw description of the game
				String txt = "Step right up partner! Place your bet on the next card, the more rounds you win the more money you'll win."
					+ " If you have Lucky Charm, press 0 to gain insight. When you've had enough, you can cash out.";
				txt = GameUtil.bodyFont.wrapText(txt, panel.getWidth() - 15);

				String[] tokens = StringUtil.split("\n", txt);
				
				for(int j = 0; j < tokens.length; j++) {
					GameUtil.bodyFont.drawString(g, tokens[j], (screenWidth - GameUtil.bodyFont.stringWidth(tokens[j])) >> 1, offsetYPos);
					offsetYPos += GameUtil.bodyFont.lineHeight;
				}
			} else {
				if(debug)System.out.println("GAME_INTRO: PanelImage null");
			}
			/**
			 * ****************************************
			 * Show Dealer info
			 * ****************************************
			 */
		} else if(state == 10) {
			if(panel != null) {
				int offsetXPos = (screenWidth - dealerPanel.getWidth()) >> 1;
				int offsetYPos = (screenHeight - dealerPanel.getHeight()) >> 1;
				
				g.drawImage(dealerPanel, offsetXPos, offsetYPos, Graphics.TOP
						| Graphics.LEFT);
					
				offsetYPos += 10;
				
				//draw title text
				GameUtil.titleFont.drawString(g, "DEALER INFO", (screenWidth - GameUtil.titleFont.stringWidth("DEALER INFO")) / 2, offsetYPos);

				offsetYPos += GameUtil.titleFont.lineHeight + 10;

				offsetXPos += 20;
				
				GameUtil.bodyFont.drawString(g, "Name:  " + activeOpponents[opponentIndex][0], offsetXPos, offsetYPos);
				offsetYPos += GameUtil.bodyFont.lineHeight + 2;
				
				GameUtil.bodyFont.drawString(g, "Rounds to win:  " + roundsToWin[opponentIndex], offsetXPos, offsetYPos);
				offsetYPos += GameUtil.bodyFont.lineHeight + 2;
				
				GameUtil.bodyFont.drawString(g, "Prize:  " + activeOpponents[opponentIndex][1], offsetXPos, offsetYPos);
			} else {
				if(debug)System.out.println("SHOW_OPPONENT: PanelImage null");
			}
			/**
			 * *******************************************
			 * show the opponent defeated Yeehaw 
			 * and the item they won
			 * *******************************************
			 */
		} else if(state == 11) {	
			int offsetXPos = (screenWidth - dealerPanel.getWidth()) >> 1;
			int offsetYPos = (screenHeight - dealerPanel.getHeight()) >> 1;
			
			//yeehaww text box
			g.drawImage(dealerPanel, offsetXPos, offsetYPos, Graphics.TOP
							| Graphics.LEFT);
				
			offsetYPos += 7;
			
			//draw title text
			GameUtil.titleFont.drawString(g, "YEEHAW!!", (screenWidth - GameUtil.titleFont.stringWidth("YEEHAW!!")) >> 1, offsetYPos);

			offsetYPos += GameUtil.titleFont.lineHeight + 2;
			
			//won item preview
			if(previewItem != null) {
				g.drawImage(previewItem, 
						((screenWidth - previewItem.getWidth())>>1),
						offsetYPos, Graphics.TOP | Graphics.LEFT);

				offsetYPos += previewItem.getHeight() + 2;
			}

			//draw description text
			String txt = "You've beaten " + activeOpponents[opponentIndex][0] + " and won " + activeOpponents[opponentIndex][1];
			txt = GameUtil.bodyFont.wrapText(txt, dealerPanel.getWidth() - 20);

			String[] tokens = StringUtil.split("\n", txt);
			
			for(int j = 0; j < tokens.length; j++) {
				GameUtil.bodyFont.drawString(g, tokens[j], (screenWidth - GameUtil.bodyFont.stringWidth(tokens[j])) >> 1, offsetYPos);
				offsetYPos += GameUtil.bodyFont.lineHeight;
			}
			
			/**
			 * ******************************************
			 * Player is allowed to place bet
			 */
		}else if(state == 1) { //placing bet
			if(panel != null) {
				//draw 2 card images
				g.drawImage(cardBack, xpos, ypos, Graphics.TOP | Graphics.LEFT);
				g.drawImage(cardBack, xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
				
				g.drawImage(panel, panelXPos, panelYPos, Graphics.TOP | Graphics.LEFT);
				
				int imgOffsetXPos = panelXPos + 16;
				int imgOffsetYPos = panelYPos + 25;
				
				//draw Place Your Bet text
				g.drawImage(placeBetImage, imgOffsetXPos, imgOffsetYPos, Graphics.TOP | Graphics.LEFT);
				
				int xposImgOffset = 42;
				
				//draw bet amount text
				String str = NumberFont.format(betAmount);
				numberFont.drawText(g, str, 
						imgOffsetXPos + placeBetImage.getWidth() + xposImgOffset - (numberFont.textWidth(str) >> 1), 
						imgOffsetYPos + 9);
				//draw bet arrows centered on the amount
				g.drawImage(betArrowsImage, (imgOffsetXPos + placeBetImage.getWidth() + xposImgOffset) - (betArrowsImage.getWidth() >> 1), imgOffsetYPos-6,
						Graphics.TOP | Graphics.LEFT);
				
			} else {
				if(debug)System.out.println("PLACING_BET: PanelImage null");
			}
		} else if(state == 7) { //reveal first card
			if(panel != null) {
				g.drawImage(panel, panelXPos, panelYPos, Graphics.TOP | Graphics.LEFT);
							
				drawCard(g, currentCard, xpos, ypos);
					
				g.drawImage(cardBack, xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
					
				if(revealStep == 0) {
					g.drawImage(cardBack, xpos, ypos, Graphics.TOP | Graphics.LEFT);
				} else {
					//draw fading cardBack
					g.drawImage(cardBackFades[revealStep-1], xpos, ypos, Graphics.TOP | Graphics.LEFT);
				}
			}else {
				if(debug)System.out.println("REVEAL_FIRST_CARD: PanelImage null");
			}
		} else if(state == 5) { //select action
			if(panel != null) {
				//draw 2 card images
				drawCard(g, currentCard, xpos, ypos);
				g.drawImage(cardBack, xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
			
				g.drawImage(panel, panelXPos, panelYPos, Graphics.TOP | Graphics.LEFT);
			
				int imgOffsetXPos = (screenWidth-choicesImage.getWidth())>>1;
				int imgOffsetYPos = panelYPos + 30;
			
				//draw mini choices dialog
				g.setClip(imgOffsetXPos, imgOffsetYPos-1, choicesImage.getWidth(), choicesImage.getHeight()/4);
				// choicesImage is a vertical strip of four 20-pixel-high options; the clip shows
				// one quarter and the image is shifted up by 20 per choice.
				g.drawImage(choicesImage, imgOffsetXPos, imgOffsetYPos - (20*choice) - 1, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);
				
				//draw arrow images
				g.drawImage(arrowLeft, 
						imgOffsetXPos - arrowLeft.getWidth() - 6- arrowOffset, imgOffsetYPos,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(arrowRight, 
						imgOffsetXPos + choicesImage.getWidth() + 4+ arrowOffset, imgOffsetYPos,
						Graphics.TOP | Graphics.LEFT);
				
				if(insightTimer > 0) {
					drawInsight(g);
				}
			} else {
				if(debug)System.out.println("SELECT_ACTION: PanelImage null");
			}
		} else if (state == 6){ //cash out
			drawCard(g, currentCard, xpos, ypos);
			g.drawImage(cardBack, xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(panel, panelXPos, panelYPos, Graphics.TOP | Graphics.LEFT);
			
			int imgOffsetXPos = (screenWidth - youWinImage.getWidth()) / 2;
			int imgOffsetYPos = panelYPos + 12;
			
			g.drawImage(youWinImage, imgOffsetXPos, imgOffsetYPos, Graphics.TOP | Graphics.LEFT);
			
			String str = NumberFont.format(betAmount<<roundsWon);
			numberFont.drawText(g, str, (screenWidth - numberFont.textWidth(str)) / 2, panelYPos + 34);
		} else if(state == 2) { //reveal guess card
			drawCard(g, currentCard, xpos, ypos);
			drawCard(g, guessCard, xpos+cardBack.getWidth()+6, ypos);	//draw the +guessCard+
			
			if(revealStep == 0) {
				g.drawImage(cardBack, xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
			} else {
				//draw fading cardBack;
				g.drawImage(cardBackFades[revealStep-1], xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
			}
		} else if(state == 4) { //new card slides in
			drawCard(g, currentCard, xpos, ypos);
			g.drawImage(cardBack, xpos + cardBack.getWidth() + 6, ypos, Graphics.TOP | Graphics.LEFT);
			drawCard(g, guessCard, xpos+cardBack.getWidth()+6-slideOffset, ypos);
		} else if(state == 3) { //guess result
			drawCard(g, currentCard, xpos, ypos);
			
			//draw the +guessCard+
			drawCard(g, guessCard, xpos+cardBack.getWidth()+6, ypos);
			
			int jitterX = 0;
			
			//flashing text image
			if(flashTimer > 0) {
				// Odd and even flash frames shift the message by one pixel either way, giving a
				// jitter while flashTimer is positive.
				if((flashTimer & 1) == 1) {
					jitterX = 1;
				} else {
					jitterX = -1;
				}
			}
			
			//display the correct message for higher, lower, same, etc
			if(resultKind == 2) { //higher
				g.drawImage(higherMsg, ((screenWidth - higherMsg.getWidth())+jitterX)>>1, ((screenHeight - higherMsg.getHeight())>>1)- 20, Graphics.TOP | Graphics.LEFT);
			} else if(resultKind == 1) { //lower
				g.drawImage(lowerMsg, ((screenWidth - lowerMsg.getWidth())+jitterX)>>1, ((screenHeight - lowerMsg.getHeight())>>1)-20, Graphics.TOP | Graphics.LEFT);
			} else if(resultKind == 0) { //same
				g.drawImage(sameMsg, ((screenWidth - sameMsg.getWidth())+jitterX)>>1, ((screenHeight - sameMsg.getHeight())>>1)-20, Graphics.TOP | Graphics.LEFT);
			} else if(resultKind == 3) { //yeehaw!
				g.drawImage(yeehawImage, ((screenWidth - yeehawImage.getWidth())+jitterX)>>1, ((screenHeight - yeehawImage.getHeight())>>1)-20, Graphics.TOP | Graphics.LEFT);
			} else if (resultKind == 4){ //darnit!
				g.drawImage(darnitImage, ((screenWidth - darnitImage.getWidth())+jitterX)>>1, ((screenHeight - darnitImage.getHeight())>>1)-20, Graphics.TOP | Graphics.LEFT);
			}
		} else if(state == 9) { //winnings
			int offsetXPos = (screenWidth - panel.getWidth()) >> 1;
			int offsetYPos = (screenHeight - panel.getHeight()) >> 1;
			
			g.drawImage(panel, offsetXPos, offsetYPos, Graphics.TOP | Graphics.LEFT);
							
			//+30 indentation from left
			offsetXPos += 30;
			
			//+12 indentation from top
			offsetYPos += 12;
			
			//draw title text
			GameUtil.titleFont.drawString(g, "WINNINGS", (this.screenWidth - GameUtil.titleFont.stringWidth("WINNINGS")) >> 1, offsetYPos);

			offsetYPos += GameUtil.titleFont.lineHeight + 8;
			
			//draw players cash
			GameUtil.bodyFont.drawString(g, GameUtil.cashLabel, offsetXPos, offsetYPos);
			g.drawImage(moneyIcon, (offsetXPos+60), offsetYPos - 2, 
					Graphics.TOP | Graphics.LEFT);
			GameUtil.bodyFont.drawString(g, "$" + Integer.toString(winnings), (offsetXPos+60+moneyIcon.getWidth()+3), offsetYPos);
			
			offsetYPos += GameUtil.bodyFont.lineHeight + 3;
			GameUtil.bodyFont.drawString(g, GameUtil.reputationLabel, offsetXPos, offsetYPos);
			if(hasWon) {
				//accomplished opponent
				g.drawImage(greenUp, (offsetXPos+60), offsetYPos, 
						Graphics.TOP | Graphics.LEFT);
			} else {
				//not beaten opponent
				g.drawImage(redDown, (offsetXPos+60), offsetYPos, 
						Graphics.TOP | Graphics.LEFT);
			}
			
			offsetYPos += GameUtil.bodyFont.lineHeight + 3;
			GameUtil.bodyFont.drawString(g, GameUtil.wantedLabel, offsetXPos, offsetYPos);
			g.drawImage(greenUp, (offsetXPos+60), offsetYPos, Graphics.TOP | Graphics.LEFT);
			
			offsetYPos += GameUtil.bodyFont.lineHeight + 3;
			GameUtil.bodyFont.drawString(g, GameUtil.boredomLabel, offsetXPos, offsetYPos);
			g.drawImage(greenDown, (offsetXPos+60), offsetYPos, Graphics.TOP | Graphics.LEFT);
		} else if(state == 8) { //out of cash
			int offsetYPos = (screenHeight - panel.getHeight()) >> 1;
			
			g.drawImage(panel, panelXPos, offsetYPos, Graphics.TOP | Graphics.LEFT);
			
			String txt = "OUTTA CASH!!\n" +
				"Come back when you've got some money.\n" +
				"Press Continue.";

			txt = GameUtil.bodyFont.wrapText(txt, this.panel.getWidth()-20);

			String[] tokens = StringUtil.split("\n", txt);

			for(int j = 0; j < tokens.length; j++) {
				GameUtil.bodyFont.drawString(g, tokens[j], (screenWidth - GameUtil.bodyFont.stringWidth(tokens[j])) >> 1, offsetYPos+9);
				offsetYPos += GameUtil.bodyFont.lineHeight;
			}
		}
		
		GameUtil.drawLeftSoftKey(g, GameUtil.continueLabel, this);
		
		//draw the Town key over the top
		if((state != 8) && (state != 9) 
				&& (state != 11)) {
			GameUtil.drawRightSoftKey(g, GameUtil.townLabel, this);
		}
		
		//draw hud on top of background
		if((state != 0) && (state != 10) 
				&& (state != 11) && (state != 9)
				&& (state != 6)) {
			
			g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
				
			//draw money icon
			g.drawImage(moneyImage, 2, 2, Graphics.TOP | Graphics.LEFT);
			//CASH AMOUNT
			GameUtil.bodyFont.drawString(g,"$"+NumberFont.format(cash), moneyImage.getWidth()+3, 4);
			
			//draw placed bet amount
			String betLabel = "Bet: " + NumberFont.format(betAmount);
			GameUtil.bodyFont.drawString(g, betLabel, ((screenWidth-GameUtil.bodyFont.stringWidth(betLabel))>>1)-4, 4);
			
			//draw won label
			if(roundsWon > 0) {
				GameUtil.bodyFont.drawString(g, "Won: " + NumberFont.format(betAmount<<roundsWon), 115, 4);
				// hasWon is also set here during paint, so it follows roundsWon whenever the top
				// bar is drawn.
				hasWon = true;	//set won flag
			} else {
				hasWon = false;	//reset won flag
			}
			
			String str = "Rounds Won: " + NumberFont.format(roundsWon);
			int charmxpos = (screenWidth - GameUtil.bodyFont.stringWidth(str))>>1;
			//draw lucky charm status
			if(hasCharm) {
				//draw charm count icon
				g.drawImage(charmImage, 2, topBar.getHeight()-2, 
						Graphics.TOP | Graphics.LEFT);
				GameUtil.bodyFont.drawString(g,
						"Charms x" + charmCount,
						(charmImage.getWidth() + 3),
						topBar.getHeight() + 1);
				charmxpos = (charmImage.getWidth() 
						+ GameUtil.bodyFont.stringWidth("Charms x"+charmCount))+25;
			}
			
			//draw round number label
			GameUtil.bodyFont.drawString(g, str, charmxpos,	topBar.getHeight() + 1);
				
		}
		
		// flash?
		if(needsFlash) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			needsFlash = false;
		}
	}// end paint
	
	private void drawCard(Graphics g, Card theCard, int xx, int yy) {
		final int cardRank = theCard.rank;
		final int cardSuit = theCard.suit;
		
		//calculate pip centers
		final int midX = (xx + (cardFront.getWidth()>>1));
		final int midY = (yy + (cardFront.getHeight()>>1));
		g.drawImage(cardFront, xx, yy, Graphics.TOP | Graphics.LEFT);
		
		if(cardRank == 1) {
			drawPip(g, cardSuit, midX, midY, false, false);
		} else if(cardRank == 2) {
			drawPip(g, cardSuit, midX, midY - 24, false, false);
			drawPip(g, cardSuit, midX, midY + 24, true, false);
		} else if(cardRank == 3) {
			drawPip(g, cardSuit, midX, midY - 24, false, false);
			drawPip(g, cardSuit, midX, midY, false, false);
			drawPip(g, cardSuit, midX, midY + 24, true, false);
		} else if(cardRank == 4 || cardRank == 5) {
			drawPip(g, cardSuit, midX - 12, midY - 24, false, false);
			drawPip(g, cardSuit, midX - 12, midY + 24, true, false);
			drawPip(g, cardSuit, midX + 12, midY - 24, false, false);
			drawPip(g, cardSuit, midX + 12, midY + 24, true, false);
			
			if(cardRank == 5) {
				drawPip(g, cardSuit, midX, midY, false, false);
			}
		} else if(cardRank == 6 || cardRank == 7 || cardRank == 8) {
			drawPip(g, cardSuit, midX - 12, midY - 24, false, false);
			drawPip(g, cardSuit, midX - 12, midY, false, false); 
			drawPip(g, cardSuit, midX - 12, midY + 24, true, false);
			drawPip(g, cardSuit, midX + 12, midY - 24, false, false);
			drawPip(g, cardSuit, midX + 12, midY, false, false);
			drawPip(g, cardSuit, midX + 12, midY + 24, true, false);
			
			if(cardRank == 7 || cardRank == 8) {
				drawPip(g, cardSuit, midX, midY - 12, false, false);
				
				if(cardRank == 8) {
					drawPip(g, cardSuit, midX, midY + 12, true, false);
				}
			}
		} else if(cardRank == 9 || cardRank == 10) {
			drawPip(g, cardSuit, midX - 12, midY - 24, false, false);
			drawPip(g, cardSuit, midX - 12, midY - 8, false, false);
			drawPip(g, cardSuit, midX - 12, midY + 8, true, false);
			drawPip(g, cardSuit, midX - 12, midY + 24, true, false);

			drawPip(g, cardSuit, midX + 12, midY - 24, false, false);
			drawPip(g, cardSuit, midX + 12, midY - 8, false, false);
			drawPip(g, cardSuit, midX + 12, midY + 8, true, false);
			drawPip(g, cardSuit, midX + 12, midY + 24, true, false);

			if(cardRank == 9) {
				drawPip(g, cardSuit, midX, midY, false, false);
			} else if(cardRank == 10) {
				drawPip(g, cardSuit, midX, midY - 18, false, false);
				drawPip(g, cardSuit, midX, midY + 18, true, false);
			}
		} else if(cardRank == 11 || cardRank == 12 || cardRank == 13) {
			// Face cards draw a 36x65 window from a strip holding jack, queen and king side by
			// side, 36 pixels apart.
			int cx = xx+13;
			int cy = yy+9;
			g.setClip(cx, cy, 36, 65);
			
			//draw jack, queen, or king
			if(cardRank == 11) { //jack
				g.drawImage(facesImage, cx, cy, Graphics.TOP | Graphics.LEFT);
			} else if(cardRank == 12) { //queen
				g.drawImage(facesImage, cx-36, cy, Graphics.TOP | Graphics.LEFT);
			} else { //king
				g.drawImage(facesImage, cx-72, cy, Graphics.TOP | Graphics.LEFT);
			}
			
			g.setClip(0, 0, screenWidth, screenHeight);
			
			//draw a suit in both corners
			drawPip(g, cardSuit, cx+5, cy+6, false, true);
			drawPip(g, cardSuit, cx+36-6, cy+65-7, true, true);
			
			// Suits 1 and 2 get a red frame and the others black; the rank glyph below uses the
			// same split, picking the red rows of the numeral strip.
			if(cardSuit == 2 || cardSuit == 1){
				g.setColor(0xcc0000);
			} else {
				g.setColor(0x000000);
			}
			
			g.drawRect(cx-1, cy-1, 37, 66);
		}

		// finally, draw rank in corners
		if(cardSuit != 0 && cardSuit != 3) { //red text with offset
			g.setClip(xx+4, yy+4, cardTextWidths[cardRank], 9);
			// The numeral strip keeps black glyphs in row 0, black upside-down in row 9, red in
			// row 18 and red upside-down in row 27, each 9 pixels high.
			g.drawImage(numsImage, xx+4-cardTextOffsets[cardRank], yy+4-18, Graphics.TOP | Graphics.LEFT);
			int cxx = (xx + cardFront.getWidth()-4-cardTextWidths[cardRank]);
			int cyy = (yy + cardFront.getHeight()-4-9);
			g.setClip(cxx, cyy, cardTextWidths[cardRank], 9);
			g.drawImage(numsImage, cxx-cardTextOffsets[cardRank], cyy-27, Graphics.TOP | Graphics.LEFT);
		} else { //black text
			g.setClip(xx+4, yy+4, cardTextWidths[cardRank], 9);
			g.drawImage(numsImage, xx+4-cardTextOffsets[cardRank], yy+4, Graphics.TOP | Graphics.LEFT);
			int cxx = (xx + cardFront.getWidth()-4-cardTextWidths[cardRank]);
			int cyy = (yy + cardFront.getHeight()-4-9);
			g.setClip(cxx, cyy, cardTextWidths[cardRank], 9);
			g.drawImage(numsImage, cxx-cardTextOffsets[cardRank], cyy-9, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	//draw suit with center location
	private void drawPip(Graphics g, int aSuit, int aX, int aY, boolean upsideDown, boolean small) {
		if(small == true) {
			g.setClip(aX-5, aY-5, 11, 11);
			if(upsideDown) {
				g.drawImage(suitsAltImage, (aX-5)-(11*aSuit), (aY-5)-11, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(suitsAltImage, (aX-5)-(11*aSuit), (aY-5), Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.setClip(aX-6, aY-6, 12, 12);
			if(upsideDown) {
				g.drawImage(suitsImage, (aX-6)-(12*aSuit), (aY-6)-12, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(suitsImage, (aX-6)-(12*aSuit), (aY-6), Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Sizes outside 0..3 leave the current panel unchanged.
	 */
	private void setPanelImage(int aSize) {
		switch(aSize) {
		case 0: //smaller
			panel = GameUtil.loadImage("/panel_smaller.png");
			break;
		case 1: //small
			panel = GameUtil.loadImage("/panel_small.png");
			break;
		case 2: //medium
			panel = GameUtil.loadImage("/panel_medium.png");
			break;
		case 3: //large
			panel = GameUtil.loadImage("/panel_large.png");
			break;
		} //end switch
	} //end setPanelImage
	
	private void addWinnings() {
		cash+=winnings;
	}
	
	private void saveCash() {
		//set player cash amount;
		playerData.money = cash;		
	}
	
	public final void keyPressed(int keyCode) {
		if(GameUtil.isRightSoftKey(keyCode)) {
			if((state != 8) && 
					(state != 11)
					&& (state != 9)) {
				saveCash();
				midlet.returnToMenu();
				return;
			}
		} else if(GameUtil.isLeftSoftKey(keyCode)) {
			if(state == 0) { //show Dealer's information
				state = 10;
				setPanelImage(2);	
				refresh();
			} else if(state == 1) { //place bet
				frameCounter = -1;
				revealStep = 0;
				state = 7;
				// The bet is taken from cash as soon as dealing starts and saved at once, so
				// leaving with the back key does not refund it.
				cash -= betAmount;
				
				//set player cash amount;
				saveCash();
				GameUtil.playSound("coin");
			} else if(state == 10) {
				state = 1; //show Placing Bet screen
				setPanelImage(1);
			} else if(state == 5) { //choose action
				if(choice == 3) { //cash out
					state = 6;
					setPanelImage(1);
					GameUtil.playSound("coin");
				} else {
					frameCounter = -1;
					revealStep = 0;
					state = 2;
					guessCard = deck.draw();
					checkGuess();
				}
			} else if(state == 9) { //new round
				addWinnings();	
				
				//set player cash amount;
				saveCash();
				
				if((roundsWon > 0)) {
					hasWon = true;
				} else {
					hasWon = false;
				}
				
				// A full win over the dealer awards 100; any streak, or reaching this screen with
				// none, awards 50, differing only in the flag.
				if(roundsWon == (roundsToWin[opponentIndex])) {
					playerData.applyGameResult(100,true);
				} else if(hasWon) {
					playerData.applyGameResult(50, true);
				} else {
					playerData.applyGameResult(50, false);
				}
				
				//quit to main menu with money won in the round;
				roundsWon = 0;
				choice = 0;
				deck.shuffle();
				currentCard = deck.draw();
				guessCard = null;
				guessCorrect = false;
				midlet.returnToMenu();
				return;
			} else if(state == 6) { //win the game
				state = 9;
				setPanelImage(2);	
				return;
			} else if(state == 11) {
				//update the prize item
				playerData.buyItem(GameUtil.findItemIndex(
						activeOpponents[opponentIndex][1]), 0);
				
				//if it was money bag
				if(activeOpponents[opponentIndex][1].equals("Money Bag")) {
					playerData.addAward("Money Bag");
					winnings+=200;
				}
				
				state = 9;
				setPanelImage(2);
				return;
			} else if(state == 8) { //ran out of cash
				// startedBroke separates starting broke, which leaves straight away, from losing
				// everything mid-game, which still shows the winnings screen.
				if(startedBroke) { //started without cash
					/**
					 * return to main menu
					 */
					playerData.money = 0;
					midlet.returnToMenu();
					return;
				} else { //lost all cash
					playerData.money = 0;
					//No more cash so quit game
					state = 9;
					//set medium dialog size
					setPanelImage(2);
					hasWon = false;
					return;
				}
			}
			// The select key has acted; where it also maps to FIRE it does not act again below.
			return;
		} 
		
		//if player is previewing enemy, choose one from numkeys
		if(state == 0) {
			if(debug){
				if(keyCode == KEY_NUM1) {
					opponentIndex = 0;
				} else if(keyCode == KEY_NUM2) {
					opponentIndex = 1;
				} else if(keyCode == KEY_NUM3) {
					opponentIndex = 2;
				} else if(keyCode == KEY_NUM4) {
					opponentIndex = 3;
				} else if(keyCode == KEY_NUM5) {
					opponentIndex = 4;
				} else if(keyCode == KEY_NUM6) {
					opponentIndex = 5;
				} else if(keyCode == KEY_NUM7) {
					opponentIndex = 6;
				} else if(keyCode == KEY_NUM8) {
					opponentIndex = 7;
				} else if(keyCode == KEY_NUM9) {
					opponentIndex = 8;
				}
								
				//remove held item from activeOpponent array and replace by Money Bags item index
				if(opponentIndex != 4) {
					if(playerData.getItemCount((activeOpponents[opponentIndex][1])) > 0){
						activeOpponents[opponentIndex][1] = "Money Bag";
					}
				}
					
				previewItem = GameUtil.loadImage("/store/item_" + GameUtil.findItemIndex(
						activeOpponents[opponentIndex][1])+".png");
			}
		}
		
		/**
		 * ***************************************
		 * peek at the next card in the deck and
		 * show a hint if a charm is left
		 * ***************************************
		 */
		if((keyCode == KEY_NUM0))
		{
			if(state == 5) {
				// Peeking fills guessCard even when no charm is left. A FIRE press replaces it
				// with the drawn card, which is the same one.
				guessCard = deck.peek();
				if(hasCharm && (charmCount > 0)) {
					pickInsightHint();
					// Charm use is capped by charmCount, reset to 3 each round. insightTimer
					// counts down only while in select-action state.
					insightTimer = 500;
					if(debug) {
						System.out.println("RANK: "+guessCard.rank);
						System.out.println("SUIT: "+guessCard.suit+"\n");
					}
					charmCount--;	//remove 1
				}
			}
		}
		
		int action = getGameAction(keyCode);
		if(state == 1) {
			if((action == Canvas.FIRE)) { //start dealing
				frameCounter = -1;
				revealStep = 0;
				state = 7;
				cash -= betAmount;
							
				//set player cash amount;
				saveCash();
				GameUtil.playSound("coin");
			} else if((action == Canvas.UP)) {
				// Bets move in steps of 5 and stay at or below both cash and 100.
				if((betAmount+5)<=cash && (betAmount+5)<=100) {
					betAmount+=5;	//increase bet
				}
			} else if((action == Canvas.DOWN)) {
				if(betAmount>5) {
					betAmount-=5;	//decrease
				}
			}
		} else if(state == 5) {
			if((action == Canvas.FIRE)) { //start dealing
				if(choice == 3) { //cash out
					state = 6;
					setPanelImage(0);
				} else {
					frameCounter = -1;
					revealStep = 0;
					state = 2;
					guessCard = deck.draw();
					checkGuess();
				}
			} else if(action == Canvas.LEFT) {
				--choice;
				if(choice == -1) {
					// Cash out (choice 3) is only offered once at least one round is won, so the
					// options wrap through 0..2 or 0..3.
					choice = (roundsWon>0) ? 3 : 2;
				}
			} else if(action == Canvas.RIGHT) {
				++choice;
				if((roundsWon > 0) && (choice == 4)) {
					choice = 0;
				} else if((roundsWon == 0) && (choice == 3)) {
					choice = 0;
				}
			}
		}
	} //end keyPressed
} // end class HiLoCanvas
