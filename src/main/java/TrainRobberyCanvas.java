/*
 * Runs a side-scrolling train robbery game on a MIDP canvas. Pedro stays at a fixed screen x while
 * the train, enemies, pickups and effects scroll past by walkSpeed, and he must reach the engine's
 * lever to stop the train. update advances play each tick: parallax, jumping, reloading, enemy
 * fire, bullet hits, pickups, the signal post and a breakaway carriage. paint draws the scene, HUD
 * and state panel, while keyPressed and keyReleased set walking, ducking, jumping and firing and
 * step the state machine from title to score. loadImages must run before resetGame, which reads
 * image sizes to lay out the train, lever, hand, barrier and enemies and reads owned items from
 * the inventory.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrainRobberyCanvas extends BaseCanvas
{
	/**
	 * State values: TITLE leads to NEWGUNS when both guns are owned, otherwise to PLAY. A pulled
	 * lever or a death moves PLAY to END_WIN, whose banner is chosen from won. The right soft key
	 * then steps through END_FAIL (the result text) and SCORE before the menu. PAUSE is entered
	 * only from PLAY, through pause().
	 */
	private static final int STATE_TITLE = 0;
	private static final int STATE_PLAY = 1;
	private static final int STATE_END_WIN = 2;
	private static final int STATE_END_FAIL = 3;
	private static final int STATE_SCORE = 4;
	private static final int STATE_PAUSE = 5;
	private static final int STATE_NEWGUNS = 6;

	private MobilePet midlet;
	private Inventory inventory;

	private String title = "Train Robbery";
	private String description = "Duck, jump and shoot your way to the front of the train and pull the brake lever to grab the loot. Watch out for the oncoming signal posts and break away carriages!\nUse the right soft key to reload your gun";

	/**
	 * Static, so the last gun choice stays with the class across games and resetGame does not
	 * clear it. It indexes gunDescriptions and picks the store picture item_(selectedGun + 2).
	 */
	private static int selectedGun = 0;	//currently selected gun
	private static String[] gunDescriptions = {"These Six Shooters will give you 12 bullets but will take longer to reload.\n","The Big Iron Shotgun has 2 shots per round and can kill in 2 shots.\n"};
	
	/**
	 * Static item flags shared by every instance. resetGame re-reads each one from the inventory,
	 * so they hold what was owned at the last reset.
	 */
	private static boolean hasGoldenBullets = false, hasAmmoBelt = false, hasShotgun = false, hasSixShooter = false, hasArmour = false, hasBadge = false;

	private int state = STATE_TITLE;	//the current state
	private int previousState = state;	//the previous state
	private boolean paused = false;	//is the game paused?

	private int tick = 0;

	private boolean won = false;	//has player done well?

	private int screenWidth, screenHeight;

	/**
	 * Scroll offsets are pixel positions that move left by their speed on each play tick and wrap
	 * to 0 after one full tile. This lets paint draw repeated copies starting at the offset.
	 */
	public int poleOffset = 0;			//location of poles
	/**
	 * Poles are drawn this far above the screen bottom, and the wire 10 pixels lower.
	 */
	public int railBedHeight = 160;		//rail bed height
	public int trainSpeed = 6;		//speed at which poles scroll
	public int skySpeed = 1;			//speed at which sky scrolls
	public int skyOffset = 0;		//location of sky
	public int mountainSpeed = 2;	//speed mountains scroll
	public int mountainOffset = 0;	//location of mountains
	public int sandSpeed = 6;		//speed sand scrolls
	public int sandOffset = 0;		//location of sand

	/**
	 * Horizontal shift of the whole train. Walking adds walkSpeed to it, and update clamps it at 0
	 * so the train cannot slide right of its starting place.
	 */
	public int trainOffset = 0;			//train offset
	/**
	 * -2 walks forward toward the engine, 2 walks back and 0 stands still. Pedro stays at pedroX,
	 * so this speed is added to trainOffset, enemies, pickups and effects; the world moves instead
	 * of him.
	 */
	public int walkSpeed = 0;	//scroll speed while Pedro walks

	/**
	 * Each damage value set by equipGun (1, 2 or 4) divides this evenly. This matters because
	 * update counts a kill only when health lands exactly on 0. For example, health 4 takes four
	 * hits at damage 1 or two hits at damage 2.
	 */
	private int enemyMaxHealth = 4;					//enemy max health

	//enemy indices
	private int idxX = 0;			//x location
	/**
	 * Column indices into each 14-int row of enemies. The x column is a screen position that
	 * shifts with walkSpeed like the rest of the world.
	 */
	private int idxY = 1;			//y location
	private int idxW = 2;			//width
	private int idxH = 3;			//height
	private int idxType = 4;		//type
	private int idxId = 5;			//enemy id
	private int idxHealth = 6;		//health. if below 1 then dead
	private int idxCarriage = 7;	//carriage enemy is on
	private int idxHurt = 8;		//if hit by bullet, plays animation
	/**
	 * Set to 1 when the enemy fires, stepped once per tick by update and cleared on reaching 5.
	 * drawEnemies shows the gun frame for 1, 3 and 4 and the muzzle flash for 2.
	 */
	private int idxShot = 9;		//if shooting, set to 1, counts up to reset
	private int idxPickup = 10;		//1 if enemy drops a pickup
	/**
	 * 0 when the enemy died right of Pedro, 1 when left. drawEnemies multiplies it by half the
	 * dead image width to choose which of the image's two frames shows.
	 */
	private int idxFacing = 11;		//used to flip enemy on dead anim
	/**
	 * Set for every enemy while the signal post is out. Ducking enemies neither shoot nor take
	 * bullet hits.
	 */
	private int idxDuck = 12;		//whether enemy is ducking

	/**
	 * Static, and reset to 1 by resetGame before equipGun may raise it.
	 */
	private static int damage = 1;	//amount to deduct from enemy health
	private int enemyId = 0;				//enemy id incremenent

	private boolean ducking = false;

	/**
	 * Pedro's screen x. Nothing during play changes it, so his place along the train is tracked by
	 * pedroTrackX instead.
	 */
	public int pedroX = 60;			//Pedro's x position
	public int runFrame = 0;			//current run frame
	public int direction = 0;			//0 = facing right, 1 = facing left
	public int jumpState = 0;			//jump position: 0 = floor, 1 = up, 2 = down
	public int shotPose = 0;		//current shot pose no.
	public int jumpTimer = 0;		//jump height step
	/**
	 * Starts at pedroX and grows by 2 per tick while walking forward. update divides it by the
	 * carriage width to get pos and keeps the remainder as carriagePixelOffset. For example, with
	 * a 120-pixel carriage a track x of 250 gives pos 2 and offset 10.
	 */
	public int pedroTrackX = 0;		//Pedro's position along the train
	public int pedroFrameW = 0;			//width of p frame
	public int carriagePixelOffset = 0;	//Pedro's offset within current carriage
	public int pos = 0;			//carriage Pedro is on
	/**
	 * Counts walking within the current carriage on half-speed ticks and is zeroed at each
	 * carriage boundary. Walking back is refused at 0 and stops when the count returns to 0, which
	 * keeps Pedro out of the carriage behind.
	 */
	private int pedroCarriageX = 0;			//Pedro's x position within the carriage
	/**
	 * Counted down on half-speed ticks. While it is above 0, Pedro flickers, cannot walk and
	 * ignores further bullet and barrier hits. It is set to 15, so it lasts about 30 ticks.
	 */
	private int hurtTimer = 0;			//countdown before blood/hit anim goes away
	private int maxHealth = 100;	//p max health
	private int health = maxHealth;	//p current health
	private int maxAmmo = 6;		//p max ammo count
	private int ammo = maxAmmo;		//p current ammo count
	private int reloadTimer = 0;	//reload countdown, 0 when not reloading
	private int reloadTime = 30;	//time for gun to reload
	private int pedroY = 0;			//p y pos
	/**
	 * A jump rises while jumpTimer counts down from this value to 0, then falls while it counts
	 * back up, taking 18 ticks in all.
	 */
	private int jumpDuration = 9;	//no. ticks to jump

	private int loot = 0;

	public int bounce = 0;		//used to bounce screen

	/**
	 * Includes the engine as the last entry. Only carriages 0 to carriageCount - 2 get enemies,
	 * and pos == carriageCount - 1 means Pedro is on the engine.
	 */
	private int carriageCount = 6;
	/**
	 * Left edge of each carriage before trainOffset is added. resetGame spaces them one carriage
	 * width apart, and moveCarriage shifts the one breaking away to the left.
	 */
	private int[] carriageX = new int[carriageCount];

	private int enemyCount = carriageCount * 4;	//max enemies
	/**
	 * Room for four enemies per carriage. resetGame fills two or three per carriage for five
	 * carriages, and leftover rows keep health 0, so every test that needs a live enemy passes
	 * them by.
	 */
	private int[][] enemies = new int[enemyCount][14];

	private boolean breakingAway = false;		//carriage behind breaking away
	private boolean stopping = false;		//train is stopping
	/**
	 * Modulus on tick for both the slowdown and the bounce checks. It starts at 50 and grows by 20
	 * after each slowdown step.
	 */
	private int slowdownInterval = 50;			//time until slow down check

	/**
	 * Top edge of the carriages on screen. Pedro and enemies are drawn 24 pixels above it, and
	 * paint moves it down one pixel during a bounce.
	 */
	private int groundY = 0;					//height to draw sprites at
	/**
	 * Next pickup id. The ids let checkPickups avoid adding a second bubble for the same pickup.
	 */
	private int pickupCount = 0;				//no. pickups to avoid duplication
	private int pickupTypeCount = 2;			//no. types

	private Vector effects = new Vector();		//collection of objects to display pickup effects
	private Vector pickups = new Vector();		//collection of objects to display pickups

	private Vector bullets = new Vector();		//collection of bullets onscreen

	/**
	 * Each flag makes the next paint fill the screen with one colour and return, so a hit or an
	 * ending shows a single flash frame.
	 */
	private boolean redFlash = false, whiteFlash = false;

	private boolean bannerOn = false;	//show end banner
	/**
	 * While above -30, update decrements it and vibrates on every tick. die and the win both set
	 * it to 12, giving 42 ticks of vibration, and paint jitters the banner while it is above 0.
	 */
	private int bannerTimer = -100;			//duration banner on screen

	/**
	 * 3 selects the yeehaw banner and 4 the darnit banner; update sets it from won while bannerOn.
	 */
	private int bannerType = 4;

	/**
	 * The lever's x is set in paint from the engine's position and its y in resetGame. The frame
	 * index picks one third of the three-frame lever strip.
	 */
	private int leverXIdx = 0;				//lever box: x, y, frame width, frame height, frame #
	private int leverYIdx = 1;
	private int leverWIdx = 2;//Image.getwidth / 3
	private int leverHIdx = 3;//Image.getheight
	private int leverFrameIdx = 4;//0:up, 1: down1, 2:down2
	private int[] leverBox = new int[5];

	/**
	 * Box for the bobbing pointer drawn above the lever. paint sets its x, and update moves its y
	 * between 0 and 4.
	 */
	private int handXIdx = 0;//x, y, width, height
	private int handYIdx = 1;
	private int handWIdx = 2;
	private int handHIdx = 3;

	private int[] handBox = new int[4];
	private boolean handRising = false;//hand bobbing
	private int handOffset = 5;//hand vertical offset

	//barrier (ducking avoids it)
	private boolean barrierActive = false;		//barrier on screen
	/**
	 * Screen x of the signal post. It starts 60 pixels past the right edge, and update moves it
	 * left by barrierSpeed until it passes -13.
	 */
	private int barrierX = 0;
	private int barrierSpeed = 6;			//barrier scroll speed
	/**
	 * Copied from barrierX + 2 in paint, so checkBarrier in update tests the position drawn in the
	 * last frame. barrierHitY stays fixed relative to the screen bottom.
	 */
	private int barrierHitX;
	private int barrierHitY;
	private int barrierWidth;
	private int barrierHeight;

	private Image carriageImage;
	private Image wireImage;
	private Image poleImage;
	private Image skyStripImage;
	private Image mountainsImage;
	private Image sandImage;
	private Image trainEngineImage;
	private Image barrierImage;
	private Image pedroRightImage;
	private Image pedroLeftImage;
	private Image pedroGunImage;
	private Image pedroFireImage;
	private Image pedroDuckImage;
	private Image pedroMoneyImage;
	private Image topBarImage;
	private Image bulletImage;
	private Image bulletUIImage;
	private Image yeehawImage;
	private Image darnitImage;
	private Image yahooImage;
	private Image progressFrameImage;
	private Image progressBarImage;
	private Image enemyHealthBarImage;
	public Image panelImage;
	public Image panelSmallImage;
	private Image medKitImage;
	private Image moneyBagImage;
	private Image moneyIcon;
	private Image leverImage;

	public Image enemyImage;
	public Image enemyGunImage;
	public Image enemyFireImage;
	public Image enemyDuckImage;
	public Image enemyDeadImage;
	//money images
	public Image greenUpImage;
	public Image greenDownImage;
	public Image redDownImage;
	public Image cashIcon;
	public Image shieldImage;
	public Image starImage;
	public Image gunItemImage;
	public Image handLeftImage;
	public Image handRightImage;

	private Image handDownImage;

	// DEBUG
	private boolean debug = false;

	/**
	 * Stores the screen size and collaborators only. Images and game state are set up later by
	 * loadImages and then resetGame, in that order.
	 */
	public TrainRobberyCanvas(MobilePet midlet, Inventory inventory, int width, int height)
	{
		super(width, height);
		this.midlet = midlet;
		this.inventory = inventory;

		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * Must run before resetGame, which reads sizes from the carriage, lever, hand, Pedro and
	 * barrier images and would throw on null ones. It also clears paused, so a fresh load starts
	 * unpaused.
	 */
	public final void loadImages()
	{
		carriageImage = GameUtil.loadImage("/games/train/carriage.png");
		poleImage = GameUtil.loadImage("/games/train/pole.png");
		wireImage = GameUtil.loadImage("/games/train/wire.png");
		skyStripImage = GameUtil.loadImage("/games/train/sky_strip.png");
		sandImage = GameUtil.loadImage("/games/sand.png");
		mountainsImage = GameUtil.loadImage("/games/train/mountains.png");
		topBarImage = GameUtil.loadImage("/games/topbar.png");
		progressFrameImage = GameUtil.loadImage("/games/progress_frame.png");
		progressBarImage = GameUtil.loadImage("/games/progress_bar.png");

		pedroRightImage = GameUtil.loadImage("/games/train/pedro_r.png");
		pedroLeftImage = GameUtil.loadImage("/games/train/pedro_l.png");
		pedroGunImage = GameUtil.loadImage("/games/train/pedro_gun.png");
		pedroFireImage = GameUtil.loadImage("/games/train/pedro_fire.png");
		pedroDuckImage = GameUtil.loadImage("/games/train/pedro_duck.png");
		pedroMoneyImage = GameUtil.loadImage("/games/train/pedro_money.png");

		enemyImage = GameUtil.loadImage("/games/train/enemy.png");
		enemyDeadImage = GameUtil.loadImage("/games/train/enemy_dead.png");
		enemyGunImage = GameUtil.loadImage("/games/train/enemy_gun.png");
		enemyFireImage = GameUtil.loadImage("/games/train/enemy_fire.png");
		enemyDuckImage = GameUtil.loadImage("/games/train/enemy_duck.png");
		enemyHealthBarImage = GameUtil.loadImage("/games/train/enemy_health_bar.png");
		medKitImage = GameUtil.loadImage("/games/train/med_kit.png");
		moneyBagImage = GameUtil.loadImage("/games/train/money_bag.png");
		moneyIcon = GameUtil.loadImage("/games/money.png");

		leverImage = GameUtil.loadImage("/games/train/lever_single.png");
		barrierImage = GameUtil.loadImage("/games/train/barrier.png");
		trainEngineImage = GameUtil.loadImage("/games/train/train_engine.png");

		panelImage = GameUtil.loadImage("/panel_large.png");
		panelSmallImage = GameUtil.loadImage("/panel_small.png");

		bulletImage = GameUtil.loadImage("/games/train/bullet.png");
		bulletUIImage = GameUtil.loadImage("/games/train/bullet_UI.png");

		yahooImage = GameUtil.loadImage("/games/yahooMsg.png");
		yeehawImage = GameUtil.loadImage("/games/yeehaw.png");
		darnitImage = GameUtil.loadImage("/games/darnit.png");

		shieldImage = GameUtil.loadImage("/games/shield.png");
		starImage = GameUtil.loadImage("/games/star.png");
		handLeftImage = GameUtil.loadImage("/notice/hand_l.png");
		handRightImage = GameUtil.loadImage("/notice/hand_r.png");
		handDownImage = GameUtil.loadImage("/games/train/hand_down.png");

		paused = false;
	}

	/**
	 * Sets damage, magazine size and reload time for slot 0 (six shooter) or 1 (shotgun). resetGame
	 * first sets the standard issue gun (damage 1, 6 shots, reload time 30), which no gun keeps, and
	 * the plain six shooter keeps its damage.
	 */
	private void equipGun(int slot)
	{
		if(slot == 1)	//shell gun
		{
			if(debug) System.out.println("--Got SHOT GUN--");
			if(hasAmmoBelt)
			{
				if(debug) System.out.println("--Got SHELLS--");
				// enemyMaxHealth >> 1 is 2, so the shotgun kills in two hits with or without the
				// belt. The belt raises the magazine to 6 and shortens the reload.
				damage = enemyMaxHealth >> 1;
				ammo = 6;
				maxAmmo = ammo;
				reloadTime = 10;
			}
			else
			{
				damage = enemyMaxHealth >> 1;
				ammo = 2;
				maxAmmo = ammo;
				reloadTime = 30;
			}

		}
		else if(slot == 0)
		{
			if(debug) System.out.println("--Got SIX SHOOTER--");
			if(hasGoldenBullets)
			{
				if(debug) System.out.println("--Got GOLDEN BULLETS--");
				damage = enemyMaxHealth;
				ammo = 6;
				maxAmmo = ammo;
				reloadTime = 15;
			}
			else
			{
				// Reload adds one round every 10 ticks, and reloadTime 60 spans 120 ticks, so a
				// full refill of 12 fits inside one reload.
				ammo = 12;
				maxAmmo = ammo;
				reloadTime = 60;
			}
		}
		else
		{
			if(debug) System.out.println("--STANDARD ISSUE GUN--");
		}

		if(debug) System.out.println("ammo counter = " + ammo);
	}

	/**
	 * Drops the image references through clearImages and requests a collection so their memory can
	 * be reclaimed.
	 */
	public final void unloadImages()
	{
		clearImages();
		System.gc();
		GameUtil.log("~TrainRaiderCanvas purged");
	}

	private void clearImages()
	{
		sandImage = null;
		mountainsImage = null;
		skyStripImage = null;
		wireImage = null;
		poleImage = null;
		carriageImage = null;
		
		trainEngineImage = null;
		topBarImage = null;
		
		pedroLeftImage = null;
		pedroRightImage = null;
		pedroGunImage = null;
		pedroFireImage = null;
		
		bulletUIImage = null;
		bulletImage = null;
		enemyImage = null;
		progressBarImage = null;
		
		progressFrameImage = null;
		pedroDuckImage = null;
		enemyDeadImage = null;
		panelSmallImage = null;
		
		panelImage = null;
		enemyGunImage = null;
		enemyDuckImage = null;
		pedroMoneyImage = null;
		darnitImage = null;
		yeehawImage = null;
		enemyFireImage = null;
		leverImage = null;
		enemyHealthBarImage = null;
		yahooImage = null;
		moneyBagImage = null;
		medKitImage = null;
		greenUpImage = null;
		redDownImage = null;
		greenDownImage = null;
		shieldImage = null;
		starImage = null;
		cashIcon = null;
		handLeftImage = null;
		handRightImage = null;
		handDownImage = null;
	}

	/**
	 * Rebuilds a whole game: it reads owned items and resets scrolling, train, lever, Pedro, gun
	 * and barrier before respawning enemies. It reads image sizes throughout, so loadImages must
	 * have run first.
	 */
	public final void resetGame()
	{
		if(inventory.getItemCount("Six Shooter") > 0) hasSixShooter = true;
		else hasSixShooter = false;

		if(inventory.getItemCount("Big Iron Shotgun") > 0) hasShotgun = true;
		else hasShotgun = false;

		if(inventory.getItemCount("Ammo Belt") > 0) hasAmmoBelt = true;
		else hasAmmoBelt = false;

		if(inventory.getItemCount("Golden Bullets") > 0) hasGoldenBullets = true;
		else hasGoldenBullets = false;

		if(inventory.getItemCount("Armour") > 0) hasArmour = true;
		else hasArmour = false;

		if(inventory.getItemCount("Sheriff's Badge") > 0) hasBadge = true;
		else hasBadge = false;

		// The descriptions are restored before the item checks, so an upgrade text from an earlier
		// reset does not remain in the static array.
		gunDescriptions[0] = "These Six Shooters will give you 12 bullets but will take longer to reload.\n";
		gunDescriptions[1] = "The Big Iron Shotgun has 2 shots per round and can kill in 2 shots.\n";

		if(hasGoldenBullets) gunDescriptions[0] = "You have Golden Bullets! With these Six Shooters, one shot kills.";
		if(hasAmmoBelt) gunDescriptions[1] = "You have the Ammo Belt! Your Big Iron Shotgun now has 6 shots per round and kills in 2 shots!";

		state = STATE_TITLE;
		previousState = state;
		pickupCount = 0;
		won = false;
		stopping = false;
		bannerOn = false;
		redFlash = false;
		whiteFlash = false;
		slowdownInterval = 50;
		bannerTimer = -30;
		trainSpeed = 6;
		skySpeed = 1;
		mountainSpeed = 2;
		sandSpeed = 6;
		effects = new Vector();
		pickups = new Vector();
		bullets = new Vector();
		breakingAway = false;
		trainOffset = 0;
		// Top of the carriages, so the train sits on the screen bottom.
		groundY = screenHeight - carriageImage.getHeight();
		walkSpeed = 0;

		for(int idx = 0; idx < carriageX.length; idx++)
		{
			carriageX[idx] = idx * carriageImage.getWidth();
		}

		leverBox = new int[5];
		leverBox[leverFrameIdx] = 0;
		leverBox[leverYIdx] = groundY - 21;
		leverBox[leverWIdx] = leverImage.getWidth() / 3;
		leverBox[leverHIdx] = leverImage.getHeight();

		handBox[handXIdx] = leverXIdx;
		handBox[handYIdx] = 0;
		handBox[handWIdx] = handDownImage.getWidth();
		handBox[handHIdx] = handDownImage.getHeight();
		handRising = true;
		handOffset = 1;

		direction = 0;
		jumpState = 0;
		pedroX = 60;
		shotPose = 0;
		loot = 0;
		pedroTrackX = pedroX;
		// Pedro's run strips hold four frames, so one frame is a quarter of the width. This must
		// be set before the enemy loop below, because initEnemy uses it to keep enemies inside a
		// carriage.
		pedroFrameW = pedroLeftImage.getWidth() >> 2;
		carriagePixelOffset = 0;
		pos = 0;
		pedroCarriageX = 0;
		hurtTimer = 0;
		reloadTimer = 0;
		health = maxHealth;
		jumpTimer = 0;
		pedroY = groundY - 24;
		// The standard issue gun, full, before equipGun may change it.
		maxAmmo = 6;
		reloadTime = 30;
		ammo = maxAmmo;
		damage = 1;

		// With only one gun owned, it is equipped here. With both, the gun screen equips
		// selectedGun when play starts, and with neither the standard gun above stays.
		if(hasSixShooter && !hasShotgun) equipGun(0);
		else if(!hasSixShooter && hasShotgun) equipGun(1);

		barrierActive = false;
		barrierX = screenWidth + 60;
		barrierHitX = barrierX + 2;
		barrierHitY = screenHeight - 89;
		barrierWidth = barrierImage.getWidth();
		barrierHeight = barrierImage.getHeight();

		enemyId = 0;

		// A fresh array zeroes every row, so rows not filled below have health 0.
		enemies = new int[enemyCount][14];

		for(int idx = 0; idx < carriageCount - 1; idx++) //don't bother with engine
		{
			int n = GameUtil.randomInt(2) + 2;	//2-3 enemies

			for(int e = 0; e < n; e++)
			{
				// The row index is enemyId before the increment, but initEnemy stores the
				// incremented field in idxId, so row 0 carries id 1.
				initEnemy(enemyId++, idx);
			}
		}
	}

	/**
	 * Draws the current state's panel on top of the scene. panelImage is loaded when null: the
	 * score screen gets the medium panel with its arrow and cash icons, and any other state gets
	 * the large panel. keyPressed nulls it before entering SCORE for this reason.
	 */
	private void drawPanel(Graphics g)
	{
		int x, y;
		y = 2;

		if(panelImage == null)
		{
			if(state == STATE_SCORE)
			{
				panelImage = GameUtil.loadImage("/panel_medium.png");

				GameUtil.loadImage("/games/red_up.png");
				greenUpImage = GameUtil.loadImage("/games/green_up.png");
				redDownImage = GameUtil.loadImage("/games/red_down.png");
				greenDownImage = GameUtil.loadImage("/games/green_down.png");

				cashIcon = GameUtil.loadImage("/games/money.png");
			}
			else
			{
				panelImage = GameUtil.loadImage("/panel_large.png");
			}
		}

		x = (screenWidth - panelImage.getWidth()) >> 1;

		if(state == STATE_TITLE)
		{
			if(panelImage != null)
			{
				g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

				y += 20;

				GameUtil.titleFont.drawString(g, title, (screenWidth - GameUtil.titleFont.stringWidth(title)) >> 1, 22);

				y += 30;
			}

			// The text is word-wrapped to the panel width less 20 pixels, split on newlines and
			// centred line by line.
			String[] dArray = StringUtil.split("\n", GameUtil.bodyFont.wrapText(description, panelImage.getWidth() - 20));

			for(int idx = 0; idx < dArray.length; idx++)
			{
				GameUtil.bodyFont.drawString(g, dArray[idx], (screenWidth - GameUtil.bodyFont.stringWidth(dArray[idx])) >> 1, y);

				y += GameUtil.bodyFont.lineHeight;
			}

		}
		else if(state == STATE_NEWGUNS)
		{
			if(panelImage != null)
			{
				g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
				GameUtil.titleFont.drawString(g, "CHOOSE GUN", (screenWidth - GameUtil.titleFont.stringWidth("CHOOSE GUN")) >> 1, 22);
				y = 22;
				y += GameUtil.titleFont.lineHeight + 5;

				// The gun picture is loaded on the first frame after selectedGun changes and drawn
				// from the next frame on. The description and arrows therefore appear one frame
				// later.
				if(gunItemImage == null)
				{
					gunItemImage = GameUtil.loadImage("/store/item_" + (selectedGun + 2) + ".png");
				}
				else
				{
					g.drawImage(gunItemImage, (screenWidth - gunItemImage.getWidth()) >> 1, y, Graphics.TOP | Graphics.LEFT);
					y = 130;

					String[] dArray = StringUtil.split("\n", GameUtil.bodyFont.wrapText(gunDescriptions[selectedGun], panelImage.getWidth() - 20));

					for(int idx = 0; idx < dArray.length; idx++)
					{
						GameUtil.bodyFont.drawString(g, dArray[idx], (screenWidth - GameUtil.bodyFont.stringWidth(dArray[idx])) >> 1, y);

						y += GameUtil.bodyFont.lineHeight;
					}

					// An arrow points toward the other gun only when that gun is owned: right from
					// the six shooter, left from the shotgun, matching the keys that change
					// selectedGun.
					if(selectedGun == 0)
					{
						if(hasShotgun)
						{
							g.drawImage(handRightImage, screenWidth - handRightImage.getWidth() - 3 , (screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
						}
					}
					else
					{
						if(hasSixShooter) g.drawImage(handLeftImage, 3 , (screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
					}
				}

				// paint skips soft keys in this state, so the gun screen draws its own here.
				GameUtil.drawLeftSoftKey(g, GameUtil.townLabel, this);
				GameUtil.drawRightSoftKey(g, GameUtil.continueLabel, this);

				return;
			}

		}
		else if(state == STATE_END_FAIL)
		{
			if(panelSmallImage != null)
			{
				y = (screenHeight - panelSmallImage.getHeight()) >> 1;

				g.drawImage(panelSmallImage, (screenWidth - panelSmallImage.getWidth()) >> 1, y, Graphics.TOP | Graphics.LEFT);

				y += 20;

				// Shows the win text when won, otherwise the game-over text.
				if(won)
				{
					String[] dArray = StringUtil.split("\n", GameUtil.bodyFont.wrapText("YOU DID IT, PARTNER!\nYou've stopped the train and robbed it's loot", panelImage.getWidth() - 20));

					for(int idx = 0; idx < dArray.length; idx++)
					{
						GameUtil.bodyFont.drawString(g, dArray[idx], (screenWidth - GameUtil.bodyFont.stringWidth(dArray[idx])) >> 1, y);

						y += GameUtil.bodyFont.lineHeight;
					}
				}
				else
				{
					String[] dArray = StringUtil.split("\n", GameUtil.bodyFont.wrapText("GAME OVER\nYou died. Press Continue.", panelImage.getWidth() - 20));

					for(int idx = 0; idx < dArray.length; idx++)
					{
						GameUtil.bodyFont.drawString(g, dArray[idx], (screenWidth - GameUtil.bodyFont.stringWidth(dArray[idx])) >> 1, y);

						y += GameUtil.bodyFont.lineHeight;
					}
				}
			}
		}
		else if(state == STATE_SCORE)
		{
			// The labels sit 15 pixels in from the panel's left edge, and the icons 80 pixels to
			// the right of the labels.
			x = (screenWidth - panelImage.getWidth()) >> 1;
			y = (screenHeight - panelImage.getHeight()) >> 1;

			if(panelImage != null)
			{
				g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

				x += 15;
				y += 8;

				GameUtil.titleFont.drawString(g, "FINISHED!", (screenWidth - GameUtil.titleFont.stringWidth("FINISHED!")) >> 1, y);
				y += GameUtil.titleFont.lineHeight + 3;

				GameUtil.bodyFont.drawString(g, GameUtil.lootLabel, x, y);

				g.drawImage(cashIcon, x + 80, y - 2, Graphics.TOP | Graphics.LEFT);
				GameUtil.bodyFont.drawString(g, "$" + Integer.toString(loot), x + 80 + cashIcon.getWidth() + 3, y);
				y += GameUtil.bodyFont.lineHeight + 3;

				GameUtil.bodyFont.drawString(g, GameUtil.strengthLabel, x, y);
				// Strength, reputation and marksmanship show an up arrow when won and a down arrow
				// otherwise. Wanted and boredom show the same arrow either way.
				if(won) g.drawImage(greenUpImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				else g.drawImage(redDownImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				y += GameUtil.bodyFont.lineHeight + 3;

				GameUtil.bodyFont.drawString(g, GameUtil.reputationLabel, x, y);
				if(won) g.drawImage(greenUpImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				else g.drawImage(redDownImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				y += GameUtil.bodyFont.lineHeight + 3;

				GameUtil.bodyFont.drawString(g, GameUtil.marksmanshipLabel, x, y);
				if(won) g.drawImage(greenUpImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				else g.drawImage(redDownImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				y += GameUtil.bodyFont.lineHeight + 3;

				GameUtil.bodyFont.drawString(g, GameUtil.wantedLabel, x, y);
				g.drawImage(greenUpImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
				y += GameUtil.bodyFont.lineHeight + 3;

				GameUtil.bodyFont.drawString(g, GameUtil.boredomLabel, x, y);
				g.drawImage(greenDownImage, x + 80, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if(state == STATE_PAUSE)
		{
			if(panelSmallImage != null)
			{
				y = (screenHeight - panelSmallImage.getHeight()) >> 1;

				g.drawImage(panelSmallImage, (screenWidth - panelSmallImage.getWidth()) >> 1, y, Graphics.TOP | Graphics.LEFT);

				String[] dArray = StringUtil.split("\n", GameUtil.bodyFont.wrapText(GameUtil.pauseText, panelImage.getWidth() - 20));

				for(int idx = 0; idx < dArray.length; idx++)
				{
					GameUtil.bodyFont.drawString(g, dArray[idx], (screenWidth - GameUtil.bodyFont.stringWidth(dArray[idx])) >> 1, y);

					y += GameUtil.bodyFont.lineHeight;
				}
			}
		}
	}

	/**
	 * Tests Pedro's box, shrunk by inset on every side, against each pickup. The first pickup
	 * touched is applied and removed and true is returned, so at most one is taken per call. Edges
	 * that only touch count as overlap.
	 */
	private boolean checkPickups(int x, int y, int w, int h, int inset)
	{
		x += inset;
		y += inset;
		// For example, a 20-pixel width with inset 4 becomes 12 pixels wide, starting 4 pixels in.
		w -= inset << 1;
		h -= inset << 1;

		for(int idx = 0; idx < pickups.size(); idx++)
		{
			Pickup pickup = (Pickup) pickups.elementAt(idx);

			if(x + w >= pickup.x && x <= pickup.x + pickup.width && y + h >= pickup.y && y <= pickup.y + pickup.height)
			{
				//prevent duplicates
				boolean found = false;

				// If a bubble with this pickup's id is already showing, no second one is added.
				for(int n = 0; n < effects.size(); n++)
				{
					Bubble effect;

					effect = (Bubble) effects.elementAt(n);

					if(effect.objectIndex == pickup.id)
					{
						found = true;
					}
				}

				if(!found)
				{
					Bubble eff = new Bubble(this, pedroX, pedroY, 0, pickup.id);

					effects.addElement(eff);
				}


				//get pickup
				switch(pickup.type)
				{
					// Med kit: 10 health, capped at maxHealth.
					case 0:
						health += 10;

						if(health > maxHealth) health = maxHealth;

						if(debug) System.out.println("pickup " + pickupCount + " collected: HEALTH");
					break;

					case 1:
						// Money bag: 100 loot.
						loot += 100;

						if(debug) System.out.println("pickup " + pickupCount + " collected: KERCHING");
					break;

				}

				// Removing inside the loop does not disturb the scan, because the method returns
				// right after.
				pickups.removeElementAt(idx);

				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a pickup of random type at the dying enemy's x. Its size comes from that type's image
	 * so the overlap test matches the sprite.
	 */
	private void spawnPickup(int id, int x, int y)
	{
		int w = 0;
		int h = 0;
		// t selects a med kit for 0 or a money bag for 1; any other value would leave the size at
		// 0.
		int t = GameUtil.randomInt(pickupTypeCount);

		switch(t)
		{
			case 0:
				w = medKitImage.getWidth();
				h = medKitImage.getHeight();
			break;

			case 1:
				w = moneyBagImage.getWidth();
				h = moneyBagImage.getHeight();
			break;
		}

		Pickup pickup = new Pickup();
		pickup.x = x;
		pickup.y = y;
		pickup.width = w;
		pickup.height = h;
		pickup.type = t;
		pickup.id = id;

		pickups.addElement(pickup);
	}

	/**
	 * Besides drawing, this scrolls each pickup by walkSpeed and pins it 10 pixels above groundY.
	 * Pickups therefore move once per paint rather than once per update.
	 */
	private void drawPickups(Graphics graphics)
	{
		for(int idx = 0; idx < pickups.size(); idx++)
		{
			Pickup pickup;

			pickup = (Pickup) pickups.elementAt(idx);

			if(pickup != null)
			{
				switch(pickup.type)
				{
					case 0:
						pickup.y = groundY - 10;
						pickup.x += walkSpeed;

						graphics.drawImage(medKitImage, pickup.x, pickup.y, Graphics.TOP | Graphics.LEFT);
					break;

					case 1:
						pickup.y = groundY - 10;
						pickup.x += walkSpeed;

						graphics.drawImage(moneyBagImage, pickup.x, pickup.y, Graphics.TOP | Graphics.LEFT);
					break;
				}
			}
		}
	}

	private void drawEffects(Graphics graphics)
	{
		for(int idx = 0; idx < effects.size(); idx++)
		{
			Bubble effect;

			effect = (Bubble) effects.elementAt(idx);

			if(effect != null)
			{
				switch(effect.kind)
				{
					case 0:
						// The bubble is raised by 15 - 2 * age pixels, so it climbs as age counts
						// down. For example, age 5 draws it 5 pixels up and age 1 draws it 13
						// pixels up.
						graphics.drawImage(yahooImage, effect.worldX, effect.worldY - (15 - (effect.age << 1)), Graphics.TOP | Graphics.LEFT);
					break;
				}
			}
		}
	}

	/**
	 * Effects tick down and follow the scroll; one that expires is removed mid-loop, and the next
	 * entry still ticks.
	 */
	private void updateEffects()
	{
		for(int idx = 0; idx < effects.size(); idx++)
		{
			Bubble effect;

			effect = (Bubble) effects.elementAt(idx);

			if(effect != null)
			{
				if(effect.age > 0) {
					effect.age--;
					effect.worldX += walkSpeed;
					if(effect.age == 0) effects.removeElementAt(idx--);		//remove it
				}
			}
		}
	}

	/**
	 * Sets one enemy row with a random x inside its carriage, full health, a pistol and a drop
	 * flag from randomInt(2), where 1 means a pickup is dropped on death.
	 */
	private void initEnemy(int idx, int carriage)
	{
		// Enemies on the first carriage start in its right half, away from Pedro's start. Others
		// start anywhere from 5 pixels in up to the carriage width less 10 and less one Pedro
		// frame.
		if(carriage == 0)
		{
			enemies[idx][idxX] = carriageImage.getWidth() >> 1;
			enemies[idx][idxX] += GameUtil.randomInt((carriageImage.getWidth() >> 1) - 5 - pedroFrameW);
		}
		else enemies[idx][idxX] = 5 + GameUtil.randomInt(carriageImage.getWidth() - 10 - pedroFrameW);

		// Adding carriage * width turns the in-carriage x into a screen x at reset, and dividing
		// it back gives idxCarriage.
		enemies[idx][idxX] += carriage * carriageImage.getWidth();  //carriage offset

		// Overwritten from groundY on every draw.
		enemies[idx][idxY] = screenHeight - carriageImage.getHeight() - 24;

		enemies[idx][idxType] = 0; 		/* always pistol */

		enemies[idx][idxHealth] = enemyMaxHealth;
		enemies[idx][idxCarriage] = enemies[idx][idxX] / carriageImage.getWidth();
		enemies[idx][idxHurt] = 0;
		enemies[idx][idxPickup] = GameUtil.randomInt(2);

		if(enemies[idx][idxPickup] == 1 && debug) System.out.println("Enemy " + idx + " has a pickup");

		switch(enemies[idx][idxType])
		{
			case 0:
				// Enemy images hold two frames side by side, so the width used is half the image.
				enemies[idx][idxW] = enemyImage.getWidth() >> 1;
				enemies[idx][idxH] = enemyImage.getHeight();
			break;
		}

		enemies[idx][idxShot] = 0;	//not shooting
		enemies[idx][idxId] = enemyId;
		enemies[idx][idxDuck] = 0;
	}

	/**
	 * Draws each enemy lying within the screen's width: live ones in a pose from idxShot and
	 * idxDuck with a health bar, dead ones as a corpse frame. Facing is not stored for live
	 * enemies; it follows from which side of pedroX they stand. Each pose image is a two-frame
	 * strip clipped to one half.
	 */
	private void drawEnemies(Graphics g)
	{
		for(int idx = 0; idx < enemyCount; idx++)
		{
			if(health <= 0) enemies[idx][idxHurt] = 0;
			// Recomputed from groundY every frame so that a bounce moves enemies with the train.
			enemies[idx][idxY] = groundY - 24;

			if
			(
				enemies[idx][idxX] < screenWidth &&
				enemies[idx][idxX] + enemies[idx][idxW] > 0		//only bother drawing enemy if nearby.
			)
			{
				//alive?
				if(enemies[idx][idxHealth] > 0)
				{
					if(enemies[idx][idxX] > pedroX)
					{
						switch(enemies[idx][idxType])
						{
							case 0:
								if(enemies[idx][idxHurt] > 0)
								{
									// While hurt, odd ticks skip the sprite so the enemy flickers.
									// The break only leaves the switch, so the health bar still
									// draws.
									if((tick & 1) == 1) break;
								}

								if(enemies[idx][idxShot] == 1 || enemies[idx][idxShot] == 3 || enemies[idx][idxShot] == 4)
								{
									g.setClip(enemies[idx][idxX], enemies[idx][idxY], enemyGunImage.getWidth() >> 1, enemies[idx][idxH]);
									g.drawImage(enemyGunImage, enemies[idx][idxX], enemies[idx][idxY], Graphics.TOP | Graphics.LEFT);
								}
								else if(enemies[idx][idxShot] == 2)
								{
									g.setClip(enemies[idx][idxX] - 10, enemies[idx][idxY], enemyFireImage.getWidth() >> 1, enemies[idx][idxH]);
									g.drawImage(enemyFireImage, enemies[idx][idxX] - 10, enemies[idx][idxY], Graphics.TOP | Graphics.LEFT);
								}
								else
								{
									if(enemies[idx][idxDuck] == 1)
									{
										g.setClip(enemies[idx][idxX], enemies[idx][idxY] + 14, enemyDuckImage.getWidth() >> 1, enemyDuckImage.getHeight());
										g.drawImage(enemyDuckImage, enemies[idx][idxX], enemies[idx][idxY] + 14, Graphics.TOP | Graphics.LEFT);
									}
									else
									{
										g.setClip(enemies[idx][idxX], enemies[idx][idxY], enemies[idx][idxW], enemies[idx][idxH]);
										g.drawImage(enemyImage, enemies[idx][idxX], enemies[idx][idxY], Graphics.TOP | Graphics.LEFT);
									}
								}
							break;
						}
					}
					else	//enemy left of pedro
					{
						switch(enemies[idx][idxType])
						{
							case 0:
								if(enemies[idx][idxHurt] > 0)
								{
									if((tick & 1) == 1) break;
								}

								if(enemies[idx][idxShot] == 1 || enemies[idx][idxShot] == 3 || enemies[idx][idxShot] == 4)
								{
									g.setClip(enemies[idx][idxX], enemies[idx][idxY], enemyGunImage.getWidth() >> 1, enemies[idx][idxH]);
									// Left of Pedro, each strip is drawn half its width to the
									// left so that its second frame falls inside the clip.
									g.drawImage(enemyGunImage, enemies[idx][idxX] - (enemyGunImage.getWidth() >> 1), enemies[idx][idxY], Graphics.TOP | Graphics.LEFT);
								}
								else if(enemies[idx][idxShot] == 2)
								{
									g.setClip(enemies[idx][idxX], enemies[idx][idxY], enemyFireImage.getWidth() >> 1, enemies[idx][idxH]);
									g.drawImage(enemyFireImage, enemies[idx][idxX] - (enemyFireImage.getWidth() >> 1), enemies[idx][idxY], Graphics.TOP | Graphics.LEFT);
								}
								else
								{
									if(enemies[idx][idxDuck] == 1)
									{
										g.setClip(enemies[idx][idxX], enemies[idx][idxY] + 14, enemyDuckImage.getWidth() >> 1, enemyDuckImage.getHeight());
										g.drawImage(enemyDuckImage, enemies[idx][idxX] - (enemyDuckImage.getWidth() >> 1), enemies[idx][idxY] + 14, Graphics.TOP | Graphics.LEFT);
									}
									else
									{
										g.setClip(enemies[idx][idxX], enemies[idx][idxY], enemies[idx][idxW], enemies[idx][idxH]);
										g.drawImage(enemyImage, enemies[idx][idxX] - enemies[idx][idxW], enemies[idx][idxY], Graphics.TOP | Graphics.LEFT);
									}
								}
							break;
						}
					}

					g.setClip(0, 0, screenWidth, screenHeight);

					//draw health bar
					g.setColor(0);
					g.drawRect(enemies[idx][idxX] - 1, enemies[idx][idxY] - 5, enemyHealthBarImage.getWidth() + 1, enemyHealthBarImage.getHeight() + 1);
					// The bar is clipped to health / enemyMaxHealth of its width; for example,
					// health 3 of 4 shows three quarters.
					g.setClip(enemies[idx][idxX], enemies[idx][idxY] - 4, (enemyHealthBarImage.getWidth() * enemies[idx][idxHealth]) / enemyMaxHealth, enemyHealthBarImage.getHeight());
					g.drawImage(enemyHealthBarImage, enemies[idx][idxX], enemies[idx][idxY] - 4, Graphics.TOP | Graphics.LEFT);


					g.setClip(0, 0, screenWidth, screenHeight);
				}
				else
				{
					// The corpse is clipped to a 20-pixel strip starting 12 pixels below the
					// enemy's y.
					g.setClip(enemies[idx][idxX], enemies[idx][idxY] + 12, enemyDeadImage.getWidth() >> 1, 20);
					g.drawImage(enemyDeadImage, enemies[idx][idxX] - (enemies[idx][idxFacing] * (enemyDeadImage.getWidth() >> 1)), enemies[idx][idxY] + 12, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
				}
			}
		}
	}

	/**
	 * Each eligible enemy fires on a low random roll. update calls this once per play tick, but
	 * only while Pedro lives, no signal post is out and he has no badge.
	 */
	private void fireEnemyShots()
	{
		for(int idx = 0; idx < enemyCount; idx++)
		{
			if
			(
				//if near pedro
				(enemies[idx][idxCarriage] == pos || enemies[idx][idxX] < screenWidth + 3)
				&& enemies[idx][idxHealth] > 0	//if alive
				&& enemies[idx][idxDuck] == 0
			)
			{
				int rand = GameUtil.randomInt(100);
				int lowRoll = GameUtil.randomInt(100);

				// A roll under 2 from randomInt(100) fires, giving a small chance on each tick.
				if(rand < 2)	//*bang*
				{
					int x, y, speed;

					speed = 4;	//pixels per frame

					x = enemies[idx][idxX] + 20;
					y = enemies[idx][idxY] + 13;
					boolean low = false;

					// When Pedro ducks, a second roll under 20 aims the shot 6 pixels lower and
					// marks it low, which bulletHit lets through a duck.
					if(ducking && lowRoll < 20)
					{
						y = enemies[idx][idxY] + 19;
						low = true;
					}

					// Enemies to Pedro's right fire leftward from 7 pixels before their x. Others
					// fire rightward from 20 pixels in.
					if(enemies[idx][idxX] > pedroX)
					{
						speed = -4;
						x = enemies[idx][idxX] - 7;
					}

					Bullet obj = new Bullet(this, x, y, speed, 0, false, bulletImage.getWidth(), bulletImage.getHeight(), low);

					bullets.addElement(obj);

					enemies[idx][idxShot] = 1;
				}
			}
		}
	}

	/**
	 * Moves each bullet by its speed while its x is strictly inside the screen and removes it
	 * otherwise. The index is not stepped back after a removal, so the bullet that slides into
	 * that slot waits until the next tick.
	 */
	private void moveBullets()
	{
		for(int idx = 0; idx < bullets.size(); idx++)
		{
			Bullet bullet;

			bullet = (Bullet) bullets.elementAt(idx);

			if(bullet != null)
			{
				if(bullet.x > 0 && bullet.x < screenWidth) bullet.x += bullet.speed;
				else bullets.removeElementAt(idx);
			}
		}
	}

	/**
	 * With player true, it looks for one of Pedro's bullets inside the given box, which update
	 * uses for enemies. With false, it looks for an enemy bullet inside Pedro's box. At most one
	 * bullet is consumed per call.
	 */
	private boolean bulletHit(int x, int y, int w, int h, int inset, boolean player)
	{
		x += inset;
		y += inset;
		w -= inset << 1;
		h -= inset << 1;

		for(int idx = 0; idx < bullets.size(); idx++)
		{
			Bullet bullet;

			bullet = (Bullet) bullets.elementAt(idx);

			if(bullet != null)
			{
				if(player)
				{
					if(x + w >= bullet.x && x <= bullet.x + bullet.width && y + h >= bullet.y && y <= bullet.y + bullet.height)
					{
						if(bullet.fromPlayer)
						{
							bullets.removeElementAt(idx);	//remove it

							return true;
						}
					}
				}
				else
				{
					if(x + w >= bullet.x && x <= bullet.x + bullet.width && y + h >= bullet.y && y <= bullet.y + bullet.height)
					{
						if(!bullet.fromPlayer)
						{
							// A high enemy bullet cannot hit a ducking Pedro. The method returns
							// false at once, so bullets later in the list are not checked in this
							// call.
							if(bullet.low == false)
							{
								if(ducking) return false;
							}

							bullets.removeElementAt(idx);	//remove it

							return true;
						}
					}
				}

			}
		}

		return false;
	}

	/**
	 * Overlap test of the given box, shrunk by inset, against leverBox. The lever's x comes from
	 * the last paint.
	 */
	private boolean checkLever(int x, int y, int w, int h, int inset)
	{
		x += inset;
		y += inset;

		if(x + (w - (inset << 1)) >= leverBox[leverXIdx] && x <= leverBox[leverXIdx] + leverBox[leverWIdx] && y + (h - (inset << 1)) >= leverBox[leverYIdx] && y <= leverBox[leverYIdx] + leverBox[leverHIdx])
		{
			return true;
		}

		return false;
	}

	/**
	 * Same overlap test against the signal post's hit box, but a hit counts only while Pedro
	 * stands, so a ducking Pedro is never struck by the post.
	 */
	private boolean checkBarrier(int x, int y, int w, int h, int inset)
	{
		x += inset;
		y += inset;

		if(x + (w - (inset << 1)) >= barrierHitX && x <= barrierHitX + barrierWidth && y + (h - (inset << 1)) >= barrierHitY && y <= barrierHitY + barrierHeight)
		{
			if(!ducking) return true;
		}

		return false;
	}

	/**
	 * Called every play tick while breakingAway. It slides carriage idx one pixel left, along with
	 * every enemy left of Pedro on that carriage or an earlier one. Once the carriage is 100
	 * pixels past the left edge, it clears breakingAway instead.
	 */
	private void moveCarriage(int idx)
	{
		if(carriageX[idx] + carriageImage.getWidth() + trainOffset >= -100)	//carry on until the carriage is well offscreen
		{
			carriageX[idx]--;

			for(int e = 0; e < enemyCount; e++)
			{
				if(enemies[e][idxX] < pedroX && enemies[e][idxCarriage] <= idx)
				{
					enemies[e][idxX]--;
				}
			}
		}
		else
		{
			breakingAway = false;
		}
	}

	private void drawBullets(Graphics g)
	{
		for(int idx = 0; idx < bullets.size(); idx++)
		{
			Bullet bullet;

			bullet = (Bullet) bullets.elementAt(idx);

			if(bullet != null)
			{
				// Bullets are drawn only between x -5 and the right edge.
				if(bullet.x < screenWidth && bullet.x > -5) g.drawImage(bulletImage, bullet.x, bullet.y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Picks Pedro's frame: the money pose after a win; otherwise the duck pose, the gun or fire
	 * pose from shotPose, or the run frame. While he is hurt, odd ticks draw nothing, so he
	 * flickers.
	 */
	private void drawPedro(Graphics g)
	{
		if(state == STATE_END_WIN && won)	//show cash if won
		{
			g.drawImage(pedroMoneyImage, pedroX - 9, pedroY, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			if(direction == 0)
			{
				if(hurtTimer > 0)
				{
					if((tick & 1) == 1) return;
				}

				if(ducking)
				{
					g.setClip(pedroX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight());
					// Facing right, the strip is drawn half its width to the left so that its
					// second frame shows in the clip.
					g.drawImage(pedroDuckImage, pedroX - (pedroDuckImage.getWidth() >> 1), pedroY + 13, Graphics.TOP | Graphics.LEFT);
				}
				else if(shotPose == 1 || shotPose == 3 || shotPose == 4)
				{
					g.setClip(pedroX, pedroY, pedroGunImage.getWidth() >> 1, pedroGunImage.getHeight());
					g.drawImage(pedroGunImage, pedroX - (pedroGunImage.getWidth() >> 1), pedroY, Graphics.TOP | Graphics.LEFT);
				}
				else if(shotPose == 2)
				{
					g.setClip(pedroX, pedroY, pedroFireImage.getWidth() >> 1, pedroFireImage.getHeight());
					g.drawImage(pedroFireImage, pedroX - (pedroFireImage.getWidth() >> 1), pedroY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.setClip(pedroX, pedroY, pedroFrameW, pedroRightImage.getHeight());
					// runFrame 0 to 3 picks one quarter of the run strip.
					g.drawImage(pedroRightImage, pedroX - (runFrame * pedroFrameW), pedroY, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth, screenHeight);
				}

				g.setClip(0, 0, screenWidth, screenHeight);	//restore clip
			}
			else
			{
				if(hurtTimer > 0)
				{
					if((tick & 1) == 1) return;
				}

				if(ducking)
				{
					g.setClip(pedroX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight());
					g.drawImage(pedroDuckImage, pedroX, pedroY + 13, Graphics.TOP | Graphics.LEFT);
				}
				else if(shotPose == 1 || shotPose == 3 || shotPose == 4)
				{
					// Facing left, the gun and fire frames are drawn 6 and 19 pixels left of
					// pedroX, and their clips move with them.
					g.setClip(pedroX - 6, pedroY, pedroGunImage.getWidth() >> 1, pedroGunImage.getHeight());
					g.drawImage(pedroGunImage, pedroX - 6, pedroY, Graphics.TOP | Graphics.LEFT);
				}
				else if(shotPose == 2)
				{
					g.setClip(pedroX - 19, pedroY, pedroFireImage.getWidth() >> 1, pedroFireImage.getHeight());
					g.drawImage(pedroFireImage, pedroX - 19, pedroY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.setClip(pedroX, pedroY, pedroFrameW, pedroLeftImage.getHeight());
					g.drawImage(pedroLeftImage, pedroX - (runFrame * pedroFrameW), pedroY, Graphics.TOP | Graphics.LEFT);
				}

				g.setClip(0, 0, screenWidth, screenHeight);	//restore clip
			}
		}
	}

	/**
	 * Draws back to front: any flash frame, the parallax background, the signal post, the train
	 * and lever, then the play layer, HUD and soft keys, the end banner, and finally the state
	 * panel.
	 */
	public final void paint(Graphics g, int width, int height)
	{
		if(redFlash)
		{
			g.setColor(0xE61414);
			g.fillRect(0, 0, width, height);

			redFlash = false;

			return;
		}

		if(whiteFlash)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);

			whiteFlash = false;

			return;
		}

		// Tiles the sky from skyOffset until the screen is covered. skyOffset lies between minus
		// one tile width and 0, so the first tile may be partly off screen.
		for(int idx = 0; idx + skyOffset < screenWidth + skyStripImage.getWidth(); idx += skyStripImage.getWidth())
		{
			if(idx + skyStripImage.getWidth() > 0) g.drawImage(skyStripImage, skyOffset + idx, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Two mountain copies side by side cover the wrap, since mountainOffset runs from 0 down
		// to minus the image width.
		g.drawImage(mountainsImage, mountainOffset, skyStripImage.getHeight() - mountainsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(mountainsImage, mountainOffset + mountainsImage.getWidth(), skyStripImage.getHeight() - mountainsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			
		for(int idx = 0; idx + sandOffset < screenWidth + sandImage.getWidth(); idx += sandImage.getWidth())
		{
			if(idx + sandImage.getWidth() > 0) g.drawImage(sandImage, sandOffset + idx, skyStripImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		// The pole, wire, pole, wire pattern starts at poleOffset. update wraps the offset after
		// one pole plus one wire, so the pattern appears continuous.
		g.drawImage(wireImage, poleOffset + poleImage.getWidth(), height - railBedHeight + 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(wireImage, poleOffset + wireImage.getWidth() + (poleImage.getWidth() << 1), height - railBedHeight + 10, Graphics.TOP | Graphics.LEFT);

		g.drawImage(poleImage, poleOffset, height - railBedHeight, Graphics.TOP | Graphics.LEFT);
		g.drawImage(poleImage, poleOffset + poleImage.getWidth() + wireImage.getWidth(), height - railBedHeight, Graphics.TOP | Graphics.LEFT);

		//draw signal post

		if(barrierActive)
		{
			g.setColor(0x43352F);
			g.drawLine(barrierX, screenHeight - 96, barrierX, screenHeight);
			g.setColor(0x544139);
			g.drawLine(barrierX + 1, screenHeight - 96, barrierX + 1, screenHeight);
			g.setColor(0x6D5247);
			g.fillRect(barrierX + 2, screenHeight - 96, 2, 96);
		}

		// On bounce values 4 and 1, the ground drops one pixel for this frame and is restored at
		// the end of paint, shaking the train, Pedro and enemies.
		if(bounce == 4 || bounce == 1) {
			groundY++;
		}

		for(int idx = 0; idx < carriageX.length; idx++)
		{
			// The last slot is the engine, drawn 25 pixels higher, with its lever placed 40 pixels
			// in from the engine's left edge.
			if(idx == carriageX.length - 1)
			{
				g.drawImage(trainEngineImage, carriageX[idx] + trainOffset, groundY - 25, Graphics.TOP | Graphics.LEFT);

				int w = leverImage.getWidth() / 3;

				leverBox[leverXIdx] = carriageX[idx] + trainOffset + 40;

				g.setColor(0x000000);
				g.setClip(leverBox[leverXIdx], leverBox[leverYIdx], w, leverBox[leverHIdx]);
				// A right anchor at x + image width puts the strip's left edge at x - frame * w,
				// so the clip shows frame 0, 1 or 2.
				g.drawImage(leverImage, leverBox[leverXIdx] - (leverBox[leverFrameIdx] * w) + leverImage.getWidth(), leverBox[leverYIdx], Graphics.TOP | Graphics.RIGHT);
				g.setClip(0, 0, screenWidth, screenHeight);	//restore clip
			}
			else
			{
				g.drawImage(carriageImage, carriageX[idx] + trainOffset, groundY, Graphics.TOP | Graphics.LEFT);
			}
		}

		if(state == STATE_TITLE)
		{
			GameUtil.drawLeftSoftKey(g, GameUtil.townLabel, this);
		}
		else if(state != STATE_NEWGUNS)
		{
			if(state == STATE_PLAY || state == STATE_END_WIN)
			{
				// The pointer hangs over the lever and is drawn only while its x is on screen.
				handBox[handXIdx] = leverBox[leverXIdx] + (handBox[handWIdx] >> 1);

				if(handBox[handXIdx] > 0 && handBox[handXIdx] < screenWidth) g.drawImage(handDownImage, handBox[handXIdx], handBox[handYIdx] + groundY - 55 + handOffset, Graphics.TOP | Graphics.LEFT);

				// Jump motion is applied here: each paint moves pedroY up or down by jumpTimer, so
				// the steps shrink toward the top of the jump and grow on the way down.
				switch(jumpState)
				{
					case 0:
						pedroY = groundY - 24;
					break;

					case 1:
						pedroY -= jumpTimer;
					break;

					default:
						pedroY += jumpTimer;
					break;
				}

				drawEnemies(g);
				drawPickups(g);
				// A dead Pedro is not drawn.
				if(health > 0) drawPedro(g);

				if(barrierActive)
				{
					barrierHitX = barrierX + 2;
					g.drawImage(barrierImage, barrierHitX, barrierHitY, Graphics.TOP | Graphics.LEFT);
				}

				drawBullets(g);
				drawEffects(g);

				g.drawImage(topBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				g.drawImage(progressFrameImage, 56, 1, Graphics.TOP | Graphics.LEFT);
				// The health bar is clipped to health/maxHealth of its width; e.g. health 40 shows
				// 40% of the bar.
				g.setClip(56, 1, (progressBarImage.getWidth() * health) / maxHealth, progressBarImage.getHeight());
				g.drawImage(progressBarImage, 56, 1, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);	//restore clip

				GameUtil.bodyFont.drawString(g, "Health ", 2, 2);

				if(hasArmour)
				{
					g.drawImage(shieldImage, GameUtil.bodyFont.stringWidth("Health ") + 4, 1, Graphics.TOP | Graphics.LEFT);
				}

				if(hasBadge)
				{
					g.drawImage(starImage, pedroX + 3, pedroY - 13, Graphics.TOP | Graphics.LEFT);
				}

				GameUtil.bodyFont.drawString(g, "Carriage " + pos + "/" + (carriageCount - 1), 3, GameUtil.bodyFont.lineHeight + 10);

				g.drawImage(moneyIcon, 125 - moneyIcon.getWidth() - 2, GameUtil.bodyFont.lineHeight + 10, Graphics.TOP | Graphics.LEFT);
				GameUtil.bodyFont.drawString(g, "Loot $" + loot, 125, GameUtil.bodyFont.lineHeight + 10);

				//blink ammo counter while reloading
				if(reloadTimer <= 0 || (tick & 1) != 1)
				{
					g.drawImage(bulletUIImage, screenWidth - (bulletUIImage.getWidth() + 20), screenHeight - 10, Graphics.TOP | Graphics.LEFT);
					GameUtil.bodyFont.drawString(g, "x" + ammo, screenWidth - 20, screenHeight - 12);
				}

				if(state == STATE_PLAY)
				{
					// Shown while a reload runs, except on ticks where tick - 1 is a multiple of
					// 15.
					if((reloadTimer <= 0 || (tick - 1) % 15 != 0) && reloadTimer != 0)
					{
						GameUtil.bodyFont.drawString(g, "Reloading Gun...", screenWidth - GameUtil.bodyFont.stringWidth("Reloading Gun..."), screenHeight - 12 - GameUtil.bodyFont.lineHeight);
					}

					if(barrierActive && tick % 3 != 0)
					{
						GameUtil.titleFont.drawString(g, "Duck!!!", (screenWidth - GameUtil.titleFont.stringWidth("Duck!!!")) >> 1, (screenHeight - GameUtil.titleFont.lineHeight) >> 1);
					}
				}


				if(state == STATE_PLAY) {
					GameUtil.drawLeftSoftKey(g, GameUtil.townLabel, this);
				}
				else if(state == STATE_END_WIN)
				{
					GameUtil.drawRightSoftKey(g, GameUtil.continueLabel, this);
				}
			}
			else if(state == STATE_END_FAIL)
			{
				GameUtil.drawRightSoftKey(g, GameUtil.continueLabel, this);
			}
			else if(state == STATE_SCORE)
			{
				GameUtil.drawRightSoftKey(g, GameUtil.continueLabel, this);
			}
		}

		if(bannerOn)
		{
			int jitterX = 0;

			if(bannerTimer > 0)
			{
				if((bannerTimer & 1) == 1) jitterX = 1;
				else jitterX = -1;
			}

			if(bannerType == 3)	//show yeehaw if won
			{
				// jitterX is added before halving, so the banner shifts by about a pixel between
				// ticks while bannerTimer is above 0.
				g.drawImage(yeehawImage, (jitterX + (width - yeehawImage.getWidth())) >> 1, ((height - yeehawImage.getHeight()) >> 1) - 20, Graphics.TOP | Graphics.LEFT);
			}
			else if(bannerType == 4)	//show darnit if PEDRO dead
			{
				g.drawImage(darnitImage, (jitterX + (width - darnitImage.getWidth())) >> 1, ((height - darnitImage.getHeight()) >> 1) - 20, Graphics.TOP | Graphics.LEFT);
			}
		}

		drawPanel(g);	//need to draw on top of everything

		if(bounce == 4 || bounce == 1) {
			groundY--;
		}
	}

	/**
	 * Ends the run as a loss: health 0, and STATE_END_WIN with won false so the darnit banner
	 * shows, plus a white flash and a 12-tick banner countdown.
	 */
	private void die()
	{
		health = 0;
		state = STATE_END_WIN;
		GameUtil.stopMusic();

		won = false;
		bannerOn = true;
		whiteFlash = true;
		bannerTimer = 12;

		GameUtil.playSound("cry_hi");
	}

	/**
	 * Advances one tick. Only PLAY without a banner moves the world; the banner countdown and its
	 * vibration run in every state.
	 */
	public final void update(int tick)
	{
		this.tick = tick;

		if(bannerTimer > -30)
		{
			bannerTimer--;

			if(bannerOn)
			{
				if(won) 
				{
					bannerType = 3;	//YEEHAW!!
				}
				else
				{
					bannerType = 4;	//darn
				}
			}

			GameUtil.vibrate(50);
		}

		if(state == STATE_PLAY)
		{
			if(bannerOn != true)
			{
				// After the lever is pulled, each tick sets won, and ticks that are multiples of
				// slowdownInterval slow the train in steps. Train and sand speed go 6, 4, 2; on
				// the third step, sky, mountain and sand dip below 0 before the trainSpeed == 0
				// branch zeroes everything and ends the game. Each step adds 1 loot and widens the
				// interval from 50 to 70 to 90.
				if(stopping)
				{
					won = true;

					if(tick % slowdownInterval == 0)	//slow down
					{
						loot++;
						slowdownInterval += 20;

						if(trainSpeed > 0) trainSpeed -= 2;
						if(sandSpeed > 0) sandSpeed -= 2;
						
						leverBox[leverFrameIdx] = 1;

						if(trainSpeed <= 4)
						{
							mountainSpeed--;
							leverBox[leverFrameIdx] = 1;
						}

						if(trainSpeed <= 2)
						{
							skySpeed--;
							sandSpeed -= 2;
							leverBox[leverFrameIdx] = 2;
						}

						if(trainSpeed == 0)
						{
							skySpeed = mountainSpeed = sandSpeed = trainSpeed = 0;
							leverBox[leverFrameIdx] = 2;
							state = STATE_END_WIN;
							GameUtil.stopMusic();
							bannerOn = true;
							whiteFlash = true;
							bannerTimer = 12;
							GameUtil.playSound("win");
							if(debug) System.out.println("TRAIN STOPPED");
						}
					}
				}


				// The bounce shares the slowdown modulus, so it recurs every slowdownInterval
				// ticks and spreads out as the train slows.
				if(tick % slowdownInterval == 0)	//bounce
				{
					bounce = 4;
				}
				else if(bounce > 0) bounce--;

				if(bounce == 4 || bounce == 1) GameUtil.vibrate(25);

				poleOffset -= trainSpeed;

				// Wraps after one pole plus one wire, the width of one repeat of the pattern.
				if(poleOffset <= -(poleImage.getWidth() + wireImage.getWidth()))
				{
					poleOffset = 0;
				}

				if(barrierActive)
				{
					barrierX -= barrierSpeed;

					// Once the post has scrolled 13 pixels past the left edge, it is switched off.
					if(barrierX <= -13)
					{
						barrierX = 0;
						barrierActive = false;
					}
				}

				if((tick & 1) == 1)	//half speed
				{
					skyOffset -= skySpeed;
					if(skyOffset <= -skyStripImage.getWidth())
					{
						skyOffset = 0;
					}
				}

				mountainOffset -= mountainSpeed;
				if(mountainOffset <= -mountainsImage.getWidth())
				{
					mountainOffset = 0;
				}

				sandOffset -= sandSpeed;
				if(sandOffset <= -sandImage.getWidth())
				{
					sandOffset = 0;
				}

				// These change in opposite directions: walking forward at -2 lowers trainOffset by
				// 2 and raises pedroTrackX by 2.
				trainOffset += walkSpeed;
				pedroTrackX -= walkSpeed;
				pos = pedroTrackX / carriageImage.getWidth();			//carriage Pedro is on
				carriagePixelOffset = pedroTrackX % carriageImage.getWidth();		//offset within that carriage

				if(trainOffset > 0)	//if drifted to right of the screen, force back
				{
					trainOffset = 0;
				}

				// The jump counts down to the apex, then back up to jumpDuration, where Pedro
				// lands.
				if(jumpState == 1)
				{
					jumpTimer--;

					if(jumpTimer == 0)
					{
						jumpState = 2;
					}
				}
				else if(jumpState == 2)
				{
					jumpTimer++;

					if(jumpTimer == jumpDuration)
					{
						jumpState = 0;
						jumpTimer = 0;
					}
				}
				else
				{
					pedroY = groundY - 24;
				}

				// Enemies hold fire while the signal post is out or Pedro wears the badge.
				if(health > 0 && !barrierActive && !hasBadge)
				{
					fireEnemyShots();
				}

				moveBullets();
				updateEffects();

				// Put updates on half speed ticks
				if((tick & 1)  == 1)
				{
					// shotPose steps from 1 to 4 on odd ticks and resets at 5, so a shot pose
					// lasts 8 ticks.
					if(shotPose > 0) shotPose++;
					if(shotPose == 5) shotPose = 0;

					if(hurtTimer > 0)
					{
						hurtTimer--;
						// Pedro cannot walk while hurt, even with a walk key held.
						walkSpeed = 0;
					}

					// A reload adds one round on ticks where tick - 1 is a multiple of 10, which
					// is every fifth half-speed tick. It stops once the gun is full or the timer
					// runs out. For example, the standard gun's reloadTime of 30 spans 60 ticks,
					// enough for 6 rounds.
					if(reloadTimer > 0)
					{
						reloadTimer--;

						if(ammo < maxAmmo)
						{
							if((tick - 1) % 10 == 0) ammo++;
						}
						else reloadTimer = 0;
					}

					// An empty gun starts reloading without a key press, and the timer is reset on
					// each half tick while ammo stays at 0.
					if(ammo == 0)
					{
						if(debug) System.out.println("CLICK: start reloading");
						reloadTimer = reloadTime;
					}

					if(walkSpeed != 0)
					{
						runFrame++;
						pedroCarriageX -= walkSpeed;

						// Within 3 pixels past a carriage start, before the engine, Pedro has
						// entered a new carriage. His in-carriage count restarts, and the carriage
						// behind starts breaking away.
						if(carriagePixelOffset >= 0 && carriagePixelOffset <= 3 && pos < carriageCount - 1)
						{
							pedroCarriageX = 0;

							if(pedroCarriageX == 0)
							{
								breakingAway = true;	//carriage behind breaks away
							}
						}

						// Walking back at +2 ends when the in-carriage count returns to 0, leaving
						// Pedro facing left.
						if(pedroCarriageX == 0 && walkSpeed == 2)
						{
							walkSpeed = 0;
							direction = 1;
						}

						// On the engine, walking forward stops when the in-carriage count is 0,
						// and Pedro faces right.
						if(pos == carriageCount - 1 && pedroCarriageX == 0 && walkSpeed == -2)
						{
							walkSpeed = 0;
							direction = 0;
						}

						if(runFrame == 4) runFrame = 0;
					}
				}	//end half speed ticks


				//check all enemies
				for(int idx = 0; idx < enemyCount; idx++)
				{
					// Enemies scroll with the world.
					enemies[idx][idxX] += walkSpeed;

					if(enemies[idx][idxShot] > 0) enemies[idx][idxShot]++;

					if(enemies[idx][idxShot] == 5) enemies[idx][idxShot] = 0;	//cooldown

					// Ducking enemies cannot be shot, and only the first of Pedro's bullets
					// overlapping an enemy is used per tick.
					if
					(
						enemies[idx][idxHealth] > 0
						&& enemies[idx][idxDuck] == 0
						&& bulletHit(enemies[idx][idxX], enemies[idx][idxY], enemies[idx][idxW], enemies[idx][idxH], 0, true)
					)
					{
						if(debug) System.out.println("ENEMY " + idx + ": ARGH");

						enemies[idx][idxHurt] = 25;

						enemies[idx][idxHealth] -= damage;

						// A kill counts only when health lands exactly on 0, giving 30 loot and
						// possibly a pickup. Further hits on the dead enemy are blocked by the
						// health > 0 test above.
						if(enemies[idx][idxHealth] == 0)
						{
							loot += 30;

							if(enemies[idx][idxPickup] == 1)		//enemy drops a pickup
							{
								int n = pickupCount++;
								int x = enemies[idx][idxX];
								int y = groundY - 22;

								GameUtil.randomInt(1);

								spawnPickup(n, x, y);
							}

							// Stored so the corpse frame can be chosen after the enemy stops being
							// drawn by side.
							if(enemies[idx][idxX] > pedroX)
							{
								if(debug) System.out.println("enemy died facing LEFT");
								enemies[idx][idxFacing] = 0;
							}
							else
							{
								if(debug) System.out.println("enemy died facing RIGHT");
								enemies[idx][idxFacing] = 1;
							}
						}
					}

					// Enemies duck for exactly as long as the signal post is out.
					if(barrierActive) enemies[idx][idxDuck] = 1;
					else enemies[idx][idxDuck] = 0;

					if(enemies[idx][idxHurt] > 0) enemies[idx][idxHurt]--;

					if(health <= 0) enemies[idx][idxHurt] = 0;	//stop hurt flicker
				}

				// Pedro is tested for hits only when not already hurt. With armour, the bullet is
				// still consumed and the phone vibrates, but health is unchanged. Without armour,
				// each hit costs 10 health, so from full health Pedro survives 9 hits and the 10th
				// calls die.
				if(hurtTimer == 0)
				{
					if(bulletHit(pedroX, pedroY, pedroFrameW - 4, pedroLeftImage.getHeight(), 0, false))
					{
						if(hasArmour == false)	//if player doesn't have armour
						{
							redFlash = true;

							if(debug) System.out.println("Pedro: OUCH");

							hurtTimer = 15;
							health -= 10;

							if(health <= 0)
							{
								die();
							}
						}

						GameUtil.vibrate(50);
					}
				}

				if(ducking)
				{
					// The ducking box is the duck frame, drawn 13 pixels below pedroY.
					checkPickups(pedroX, pedroY + 13, pedroDuckImage.getWidth() >> 1, pedroDuckImage.getHeight(), 2);
				}
				else
				{
					checkPickups(pedroX, pedroY, pedroFrameW - 4, pedroLeftImage.getHeight(), 4);	//4px inset
				}

				// Pulling the lever stops the train and Pedro's walk, even with the key held.
				if(checkLever(pedroX, pedroY, pedroFrameW, pedroLeftImage.getHeight(), 0))
				{
					stopping = true;
					walkSpeed = 0;
				}

				// On odd ticks, when no post is out, the train is still running and Pedro is not
				// on the engine, a roll of 0 from randomInt(100) may raise the signal post.
				if
				(
					barrierActive == false
					&& stopping == false
					&& pos != carriageCount - 1
					&& (tick & 1) == 1
				)
				{
					int rand = GameUtil.randomInt(100);

					if(rand == 0)
					{
						if(pos < carriageCount - 2)
						{
							barrierActive = true;
						}
						else if(pos == carriageCount - 2)
						{
							if(pedroX < 60) barrierActive = true;
						}

						// barrierX moves back to its start off the right edge even when the post
						// stays inactive.
						barrierX = screenWidth + 60;
					}
				}

				// A post strike costs 10 health and starts the same hurt timer as a bullet, with
				// no armour check.
				if
				(
					hurtTimer == 0
					&& checkBarrier(pedroX, pedroY, pedroFrameW - 2, pedroLeftImage.getHeight(), 2)
				)
				{
					redFlash = true;

					if(debug) System.out.println("Pedro: OUCH barrier");

					hurtTimer = 15;
					health -= 10;

					if(health <= 0)
					{
						die();
					}
				}

				// Only the carriage directly behind Pedro breaks away; moveCarriage clears the
				// flag once it is far enough off screen.
				if(breakingAway && pos > 0) moveCarriage(pos - 1);
	
				//bob hand
				if(stopping == false)
				{
					// The pointer bobs only before the lever is pulled and while it is on screen.
					if(state == STATE_PLAY)
					{
						if((handBox[handXIdx] > 0 && handBox[handXIdx] < screenWidth))
						{
							if(handRising)
							{
								handBox[handYIdx]++;

								if(handBox[handYIdx] == 4)
								{
									handRising = false;
								}
							}
							else
							{
								handBox[handYIdx]--;

								if(handBox[handYIdx] == 0)
								{
									handRising = true;
								}
							}
						}
					}
				}
			}
		}
	}

	public final void resume()
	{
		System.out.println("Thread started.");
	}

	/**
	 * Moves PLAY into PAUSE once and remembers the state that KEY_NUM5 restores; other states are
	 * left as they are.
	 */
	public final void pause()
	{
		System.out.println("Thread stopped.");

		if(state == STATE_PLAY && paused == false)
		{
			paused = true;
			previousState = state;
			state = STATE_PAUSE;
			GameUtil.stopMusic();
		}
	}

	/**
	 * Soft keys are handled first in every state. After them, PAUSE and TITLE each consume any
	 * key, and the remaining keys steer the gun choice or play.
	 */
	public final void keyPressed(int keyCode)
	{
		if(keyCode == 0) return;

		if(GameUtil.isLeftSoftKey(keyCode))
		{
			// The left soft key leaves to the menu from the title, play or gun screen, and does
			// nothing elsewhere.
			if(state == STATE_TITLE || state == STATE_PLAY || state == STATE_NEWGUNS)
			{
				stopLoop();
				midlet.returnToMenu();
			}

			return;
		}

		if(GameUtil.isRightSoftKey(keyCode))
		{
			if(state == STATE_PLAY)
			{
				// A manual reload starts only when the gun is not full.
				if(ammo < maxAmmo) reloadTimer = reloadTime;	//if gun not full
			}
			else
			{
				if(state == STATE_NEWGUNS)
				{
					state = STATE_PLAY;
					// Play starts with the chosen gun's stats, replacing the standard gun set by
					// resetGame.
					equipGun(selectedGun);
					GameUtil.playMusic("swgeorgb");
					startLoop();
				}
				else if(state == STATE_END_WIN)
				{
					// The end banner gives way to the result panel.
					state = STATE_END_FAIL;
					bannerOn = false;
				}
				else if(state == STATE_END_FAIL)
				{
					// A win adds 100 and a death clears loot, so the loot shown on the score
					// screen is what the inventory receives.
					if(won) loot += 100;	//bonus if won
					else loot = 0;	//no money if died!

					// Cleared so that drawPanel loads the score screen's own panel and icons.
					panelImage = null;
					state = STATE_SCORE;
				}
				else if(state == STATE_SCORE)	//return to menu
				{
					inventory.addMoney(loot);
					// For example, a win with three kills gives 90 + 3 from slowdown + 100 = 193
					// loot, and 193 / 20 passes 9 to applyGameResult.
					inventory.applyGameResult(loot/20, won);
					if(debug) System.out.println("SIM val " + (loot/20));
					
					stopLoop();
					midlet.returnToMenu();
				}
			}

			return;
		}	

		if(state == STATE_PAUSE)
		{
			// Only KEY_NUM5 leaves the pause; it restores the saved state and restarts the loop.
			if(keyCode == Canvas.KEY_NUM5)
			{
				state = previousState;
				paused = false;
				GameUtil.playMusic("swgeorgb");
				startLoop();
			}

			return;
		}

		if(state == STATE_TITLE)
		{
			// With both guns, any key opens the gun choice screen; otherwise play starts at once.
			if(hasShotgun && hasSixShooter)
			{
				state = STATE_NEWGUNS;
			}
			else
			{
				state = STATE_PLAY;
				pickupCount = 0;
				GameUtil.playMusic("swgeorgb");
			}
			
			startLoop();
			return;
		}


		int gameAction = getGameAction(keyCode);

		if(keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)	//right, forward
		{
			if(state == STATE_NEWGUNS)
			{
				if(selectedGun == 1) selectedGun = 1;
				else
				{
					selectedGun++;
					gunItemImage = null;
				}
			}
			else if(state == STATE_PLAY)
			{
				// Walking forward is refused while ducking or once the lever is pulled.
				if(ducking == false && stopping == false)
				{
					walkSpeed = -2;
					direction = 0;
				}
			}
		}
		else if(keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)	//left
		{
			if(state == STATE_NEWGUNS)
			{
				if(selectedGun == 0) selectedGun = 0;
				else
				{
					selectedGun--;
					gunItemImage = null;
				}
			}
			else if(state == STATE_PLAY)
			{
				// Walking back also needs pedroCarriageX above 0, so it is refused at a carriage
				// start.
				if(ducking == false && stopping == false && pedroCarriageX > 0)
				{
					walkSpeed = 2;
					direction = 1;
				}
			}
		}
		else if(keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)	//up
		{
			if(state == STATE_PLAY)
			{
				if(ducking == false && stopping == false)
				{
					// A jump starts only from the ground.
					if(jumpState == 0)
					{
						GameUtil.vibrate(50);
						jumpTimer = jumpDuration;
						jumpState = 1;
					}
				}
			}
		}
		else if(keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)	//down
		{
			if(state == STATE_PLAY)
			{
				// Ducking needs Pedro on the ground and stops any walk.
				if(jumpState == 0 && stopping == false)//must be on ground to duck
				{
					ducking = true;
					walkSpeed = 0;
				}
			}
		}
		else if(keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)	//center, fire!
		{
			if(state == STATE_PLAY)
			{
				// Firing needs ammo and no reload in progress. The shot leaves 20 pixels in front
				// of pedroX when facing right, or 7 pixels behind it when facing left, at 5 pixels
				// per tick.
				if(ducking == false && ammo > 0 && reloadTimer == 0)	//if not reloading or ducking
				{
					shotPose = 1;

					int x, y, speed;

					x = pedroX + 20;
					y = pedroY + 13;
					speed = 5;	//pixels per frame

					if(direction != 0)
					{
						speed = -5;
						x = pedroX - 7;
					}

					Bullet obj = new Bullet(this, x, y, speed, 0, true, bulletImage.getWidth(), bulletImage.getHeight(), false);

					bullets.addElement(obj);

					GameUtil.vibrate(100);

					if(ammo > 0) ammo--;
				}
			}
		}
		
		else if(keyCode == Canvas.KEY_STAR && debug)
		{
			System.out.println("PedroCarriageX " + pedroCarriageX);
		}
	}

	/**
	 * Releasing a walk key stops walking and resets the run frame. Releasing down ends the duck,
	 * so ducking lasts only while the key is held.
	 */
	public final void keyReleased(int keyCode)
	{
		int gameAction = getGameAction(keyCode);

		if(keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)
		{
			walkSpeed = 0;
			runFrame = 0;
		}

		if(keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
		{
			ducking = false;
		}
	}

	/**
	 * Record for a dropped item: a screen position that drawPickups scrolls, a size taken from its
	 * image, type 0 for a med kit or 1 for a money bag, and an id that links it to its bubble.
	 */
	private static class Pickup
	{
		public int x;
		public int y;
		public int width;
		public int height;
		public int type;
		public int id;
	}
}
