import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RodeoGameCanvas extends BaseCanvas {

    private MobilePet midlet = null;
    private Inventory playerData = null;

    // Screen dimensions
    private int canvasWidth;
    private int canvasHeight;

    // Game state
    private int state = 0;         // 0=intro, 1=playing, 2=results, 3=popup
    private int sandOffsetY = 0;   // Y position of sand image for vertical scrolling
    private int scrollSpeed = 0;   // Current scroll speed
    private int baseSpeed = 4;     // Base scroll speed

    // World position
    private int worldX;
    private int worldY;

    // remaining ticks of slowdown after hitting an obstacle
    private int slowdownTimer = 0;

    // Horse position
    private int horseX = 10;       // Horse X in world coordinates
    private int horseY = 10;       // Horse Y (near bottom)
    private int steerDir = 0;      // -4=left, 0=center, 4=right
    private int lift = 0;          // -4=up, 0=none, 4=down
    private int horseScreenX = 0;  // Cached screen position
    private int horseScreenY = 0;

    // Horse sprite — camera angle states
    private Image horseFrontImage;   // facing forward (no left/right input)
    private Image horseLeftImage;    // angled left
    private Image horseRightImage;   // angled right
    private int gallopFrameW = 0;   // frame width of the gallop left/right image
    private int gallopFrameH = 0;   // frame height
    private int horseFrameW = 0;    // frame width: full width / frameCount (horse_front)
    private int horseFrameH = 0;    // frame height of horse_front image

    private int frameCount = 9;    // animation frames
    private int frameIndex = 0;    // current animation frame

    // gallop
    private int gallopOffset = 0;

    // Jump animation tick counter
    // jumpTimer > jumpDuration >> 1: rising phase, else falling phase.
    private int jumpTimer = 0;
    private int jumpDuration = 14;  // ticks for the full arc (rise+fall)

    // Shadow sprite
    private int shadowX;
    private int shadowY;
    private int shadowFrames = 2;
    private int shadowFrame = 0;    // 0=on ground, 1=in air
    private int shadowW = 0;        // frame width
    private int shadowH = 0;        // frame height

    // Ground image
    private Image shadowImage;
    private Image sandImage;
    private int sandW = 0;
    private boolean paused = false; 

    private int previousState = state;

    // Objects
    private int objectCount = 18;
    private int objectTypeCount = 7;
    private Image[] objectImages = new Image[objectTypeCount];
    // Object array indices
    private int objXIndex = 0;
    private int objYIndex = 1;
    private int objTypeIndex = 2;
    private int objJumpableIndex = 3;
    private int objWIndex = 4;
    private int objHIndex = 5;
    private int objIdIndex = 6;
    private int nextObjId = 0;

    // Each row: {x, y, type, jumpable, w, h, id}
    private int[][] objects = new int[objectCount][7];

    // Carrots
    private Image carrotImage;
    private int carrots = 1;       // Starting carrots
    private int carrotBoost = 0;   // remaining frames of carrot speed

    // Layout images
    private Image panelMediumImage;
    private Image panelSmallImage;
    private Image topBarImage;

    // Result images
    private Image greenUpImage;
    private Image greenDownImage;
    private Image redDownImage;
    private Image moneyImage;

    // Results
    private int distance;
    private int hitCount;
    private int payout;
    private boolean won = false;

    // Craziness (health)
    private int craziness = 100;
    private Image progressBarImage;
    private Image progressFrameImage;

    // bounceTimer: remaining frames of shake after hitting an obstacle
    private int bounceTimer = 0;
    private int bounceDuration = 10;
    private int shakeDir = 0;     // -1 or +1 alternating shake
    private int tick = 0;

    // Message bubbles
    private Image yeehawImage;
    private Image yahooImage;
    private Image ouchImage;
    private Vector messages = new Vector();

    // Vultures
    private Image vultureImage;
    private int birdFrames = 2;
    private int birdCount = 1;
    // Bird array indices
    private int birdXIndex = 0;
    private int birdYIndex = 1;
    private int birdWIndex = 2;
    private int birdHIndex = 3;
    private int birdSpeedIndex = 4;
    private int birdStateIndex = 5;
    private int birdIdIndex = 6;
    private int birdFrameIndex = 7;
    // Each bird row: {x, y, w, h, speed, direction, id, frame}
    private int[][] birds = new int[birdCount][8];
    private int birdSpawnCount = 0;

    private boolean hasRepellent = false;  // Vulture Repellent equipped
    private int crazinessRate = 8;         // ticks between craziness depletion
    private boolean hasHorseShoes = false; // Golden Horse Shoes equipped

    public RodeoGameCanvas(MobilePet midlet, Inventory playerData, int w, int h) {
        super(w, h);
        this.midlet = midlet;
        this.playerData = playerData;
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    /**
     * Load all game sprites.
     */
    public final void loadImages() {

        horseFrontImage = GameUtil.loadImage("/games/rodeo/gallop_forward.png");
        horseLeftImage = GameUtil.loadImage("/games/rodeo/gallop_left.png");
        horseRightImage = GameUtil.loadImage("/games/rodeo/gallop_right.png");

        sandImage = GameUtil.loadImage("/games/sand.png");
        shadowImage = GameUtil.loadImage("/games/rodeo/horse_shadow.png");

        for (int i = 0; i < objectImages.length; i++) {

            objectImages[i] = GameUtil.loadImage("/games/rodeo/object_" + i + ".png");

        }
        carrotImage = GameUtil.loadImage("/games/rodeo/carrot.png");
        panelMediumImage = GameUtil.loadImage("/panel_medium.png");
        panelSmallImage = GameUtil.loadImage("/panel_small.png");
        progressBarImage = GameUtil.loadImage("/games/progress_bar.png");
        progressFrameImage = GameUtil.loadImage("/games/progress_frame.png");
        topBarImage = GameUtil.loadImage("/games/topbar.png");
        yahooImage = GameUtil.loadImage("/games/yahooMsg.png");
        yeehawImage = GameUtil.loadImage("/games/yeehawMsg.png");
        ouchImage = GameUtil.loadImage("/games/ouchMsg.png");

        GameUtil.loadImage("/games/red_up.png");
        greenUpImage = GameUtil.loadImage("/games/green_up.png");
        redDownImage = GameUtil.loadImage("/games/red_down.png");
        greenDownImage = GameUtil.loadImage("/games/green_down.png");

        moneyImage = GameUtil.loadImage("/games/money.png");

        // vulture enemy sprite
        vultureImage = GameUtil.loadImage("/games/rodeo/vulture_front.png");
        paused = false;
    }

    public final void unloadImages() {

        horseFrontImage = null;
        horseRightImage = null;
        horseLeftImage = null;
        sandImage = null;
        shadowImage = null;
        carrotImage = null;
        panelMediumImage = null;
        panelSmallImage = null;
        topBarImage = null;
        progressFrameImage = null;
        progressBarImage = null;
        ouchImage = null;
        yeehawImage = null;
        yahooImage = null;
        moneyImage = null;
        greenDownImage = null;
        redDownImage = null;
        greenUpImage = null;

        for (int i = 0; i < objectImages.length; i++) {

            objectImages[i] = null;
        }

        vultureImage = null;

        paused = false;
        System.gc();  // hint the GC; we just released the image references
        GameUtil.log("~RodeoGameCanvas purged");
    }

    /**
     * Reset game state for a new round.
     */
    public final void resetGame() {

        if (playerData.getItemCount("Vulture Repellent") > 0) {
            hasRepellent = true;
        } else {
            hasRepellent = false;
        }

        if (playerData.getItemCount("Golden Horse Shoes") > 0) {

            hasHorseShoes = true;
            objectCount = 8;

        } else {

            hasHorseShoes = false;
        }

        // This block runs after the horse-shoe check and assigns objectCount in both branches.
        if (playerData.getItemCount("Rodeo Membership") > 0) {

            crazinessRate = 11;
            objectCount = 14;

        } else {

            crazinessRate = 8;
            objectCount = 18;
        }

        // Initial camera offset
        worldX = -50;
        worldY = 0;

        sandW = sandImage.getWidth();
        sandOffsetY = -sandW;
        horseFrameW = horseFrontImage.getWidth() / frameCount;
        horseFrameH = horseFrontImage.getHeight();
        horseX = (276 - horseFrameW) / 2;
        // The horse starts 10 pixels above the bottom edge.
        horseY = canvasHeight - 10 - horseFrameH;

        horseScreenX = worldX + horseX;
        horseScreenY = worldY + horseY;

        frameIndex = 0;

        gallopFrameW = horseLeftImage.getWidth() / frameCount;
        gallopFrameH = horseLeftImage.getHeight();

        shadowX = horseX;
        shadowY = horseY + 5;
        shadowH = shadowImage.getHeight();
        shadowW = shadowImage.getWidth() / shadowFrames;
        shadowFrame = 0;

        state = 0;
        scrollSpeed = baseSpeed;
        distance = 0;
        carrotBoost = 0;
        hitCount = 0;
        payout = 0;
        won = false;

        // Respawn obstacles
        for (int i = 0; i < objectCount; i++) {
            respawnObject(i);
        }

        // reset vultures
        birds = new int[birdCount][8];
        birdSpawnCount = 0;

        // Respawn vultures
        for(int i = 0; i < birdCount; i++) {
            spawnBird(i);
        }

        carrots = playerData.getItemCount("carrot");
        craziness = 100;
        slowdownTimer = 0;
        jumpTimer = 0;
        messages.removeAllElements();
        paused = false;
    }

    public final void pause() {

        // Stop the music and switch to the pause popup
        if (state == 1 && !paused) {
            paused = true;
            previousState = state;
            state = 3;
            GameUtil.stopMusic();
        }
        System.out.println("stopNotify() called");
    }

    public final void resume() {

        System.out.println("startNotify() called");
    }

    /**
     * Advances the game by one tick while playing.
     */
    public final void update(int tick) {

        // The tick is kept so paint() can blink the horse on odd ticks and the bird animation can
        // step every 30 ticks.
        this.tick = tick; // cached for paint()
        if (state == 1) {

            int speedMultiplier = 1;

            // Jump arc -- only when in the air (jumpTimer > 0)
            if (jumpTimer > (jumpDuration >> 1)) {

                jumpTimer--;
                horseY--;       // rising
                shadowFrame = 1;

                // First frame of the jump
                if (jumpTimer == (jumpDuration - 1)) {
                    GameUtil.playTone(100);
                }
            } else if (jumpTimer > 0 && jumpTimer <= (jumpDuration >> 1)) {

                jumpTimer--;
                horseY++;       // falling
                shadowFrame = 1;

                // Last frame of the jump
                if(jumpTimer == 1) {
                    GameUtil.playTone(100);
                }

            } else {

                shadowFrame = 0;
            }

            // Out of craziness: the round ends
            if (craziness <= 0) {

                state = 2;
                GameUtil.stopMusic();
                GameUtil.playSound("win");
            }

            // Horizontal movement
            horseX += steerDir;

            // Clamp horse to world bounds
            if (horseX < 0) {

                horseX = 0;

            } else if (horseX > 276 - horseFrameW) {

                horseX = 276 - horseFrameW;
            }

            // Camera scrolling
            // Keep horse centered on screen by adjusting worldX
            worldX = (canvasWidth / 2) - horseX;

            // Keep the camera inside the map
            if (worldX > 0) {

                worldX = 0;

            } else if (worldX < -(276 - canvasWidth)) {

                worldX = -(276 - canvasWidth);
            }

            horseScreenX = worldX + horseX;

            // Vertical movement (lift>0 = move down, lift<0 = move up)
            horseY += lift;

            // Keep the horse between the top bar and the bottom edge
            if (horseY > canvasHeight - horseFrameH - 15) {

                horseY = canvasHeight - horseFrameH - 15;
            }

            // 20 keeps the horse below the top bar.
            if (horseY < 20) {

                horseY = 20;
            }

            horseScreenY = worldY + horseY;

            // Shadow follows the horse; its height stays put during a jump
            shadowX = horseScreenX;

            // While airborne the shadow keeps its ground height, so the rising horse visibly
            // separates from it.
            if (jumpTimer == 0) {

                shadowY = horseScreenY + 30;  // ground line offset from horse's feet
            }

            // Speed calculation
            int localSpeed = 0;

            // Faster scrolling while the horse is in the upper half
            if (horseScreenY <= (canvasHeight >> 1) + 20) {

                localSpeed = 2;
            }

            // Slow down after a collision, recovering as slowdownTimer runs out
            if ((slowdownTimer / 7) <= baseSpeed + localSpeed) {

                scrollSpeed = baseSpeed - (slowdownTimer / 7) + localSpeed;
            }

            if (slowdownTimer > 0) {
                slowdownTimer--;
            }

            // Bounce shake on collision
            if (bounceTimer > 0) {

                bounceTimer--;

                // Odd and even remaining ticks alternate the shake between -1 and +1 so the scene
                // jitters sideways.
                if ((bounceTimer & 1) == 1) {

                    shakeDir = -1;

                } else {

                    shakeDir = 1;
                }
            }

            // Golden Horse Shoes pin carrotBoost at 30 every tick, so the double speed never runs
            // out while they are owned.
            if (hasHorseShoes) {

                speedMultiplier = 2;
                carrotBoost = 30;

            } else if (carrotBoost > 0) {

                speedMultiplier = 2;
                carrotBoost--;
            }

            // Move ground
            // The slowdown timer slows everything, not just the horse.
            // Combine to make the world visually freeze after a collision, then slowly accelerate back.
            sandOffsetY += scrollSpeed * speedMultiplier;

            // Sand tiles wrap at one tile height so it feels infinite
            if (sandOffsetY >= 0) {
                sandOffsetY = -sandW;
            }

            // Move objects downward at the same scroll speed so they feel grounded in the world
            for (int i = 0; i < objectCount; i++) {

                objects[i][objYIndex] += (scrollSpeed * speedMultiplier);
                if (objects[i][objYIndex] > canvasHeight) {

                    // Recycling waits until the horse has landed, so an object cannot be re-placed
                    // while the jump test relies on it.
                    if (jumpTimer == 0) {
                        respawnObject(i);   // obstacle fell off screen -- recycle it
                    }
                }
            }

            // vultures recycle here
            for (int i = 0; i < birdCount; i++) {

                birds[i][birdYIndex] += (scrollSpeed * speedMultiplier) + birds[i][birdSpeedIndex];

                // Birds only steer while some part of them is on screen.
                if (birds[i][birdYIndex] <= canvasHeight && birds[i][birdYIndex] + birds[i][birdHIndex] >= 0) {

                    // A bird left of the horse flies right toward it and one on the right flies
                    // left; the repellent swaps both directions so birds move away. State 2 is
                    // never assigned here and is always treated as the right-of-horse case.
                    if (birds[i][birdXIndex] < horseX && birds[i][birdStateIndex] != 2) {

                        if (!hasRepellent) {
                            birds[i][birdStateIndex] = 1;
                        } else {
                            birds[i][birdStateIndex] = 0;
                        }

                    } else {

                        if (hasRepellent) {
                            birds[i][birdStateIndex] = 1;
                        } else {
                            birds[i][birdStateIndex] = 0;
                        }
                    }

                    // Horizontal drift: swoop left or right based on current state.
                    switch (birds[i][birdStateIndex]) {

                        case 0: // fly left
                            birds[i][birdXIndex] -= birds[i][birdSpeedIndex];
                            break;

                        case 1: // fly right
                            birds[i][birdXIndex] += birds[i][birdSpeedIndex];
                            break;

                        default:
                            break;
                    }
                }

                // The last frame goes back to 0 on the next tick; other frames step only every 30
                // ticks.
                if (birds[i][birdFrameIndex] == birdFrames - 1) {

                    birds[i][birdFrameIndex] = 0;

                } else if (tick % 30 == 0) {
                    birds[i][birdFrameIndex]++;
                }

                // Bird left the screen: respawn it above
                if (birds[i][birdYIndex] > canvasHeight) {

                    if (jumpTimer == 0) {
                        spawnBird(i);
                    }
                }
            }

            // Collision check, skipped while recovering from a hit or with horse shoes
            if (slowdownTimer == 0 && !hasHorseShoes) {

                // The horse box is shrunk by the padding of 4 on each side, and its height by a
                // further 8, so near misses do not count.
                if (objectHit(horseX,
                        horseY + 3,
                        horseFrameW,
                        (horseFrameH - 8), 4, true)

                        || (birdHit(horseX,
                                horseY + 3,
                                horseFrameW,
                                (horseFrameH - 8), 4) 
                                && carrotBoost == 0)) {

                    // 8 * 4 = 32 ticks of slowdown; see the speed formula above for how it
                    // recovers.
                    slowdownTimer = 8 * baseSpeed;
                    scrollSpeed = 0;
                    carrotBoost = 0;
                    bounceTimer = bounceDuration;

                    // Each hit reduces the payout.
                    hitCount++;
                }
            }

            updateBubbles();

            // Craziness depletion
            if (tick % crazinessRate == 0) {
                craziness--;
            }

            // Engine sound pulse
            int engineRate = 2 * baseSpeed;

            // Faster pulses during boost or when in the air
            if (jumpTimer > 0 || carrotBoost > 0 || scrollSpeed > baseSpeed || horseY <= (canvasHeight >> 1)) {

                engineRate = baseSpeed;
            }

            // Don't blast engine sound while airborne or mid-bounce
            if (jumpTimer == 0 && bounceTimer == 0 && (tick % engineRate) == 0) {

                GameUtil.playTone(25);
            }

            // Distance counter
            if ((tick % engineRate) == 0) {

                distance += (scrollSpeed / baseSpeed);
            }

            // The frame past the last is 0; the return skips only the animation code that follows.
            if (frameIndex == frameCount - 1) {

                frameIndex = 0;
                return;
            }

            // Animation runs every 2 ticks, every 6 while slowed and every tick during a carrot
            // boost; the carrot rate is checked last and wins.
            int animationRate = 2;

            if (slowdownTimer > 0) {
                animationRate = 6;
            }

            if (carrotBoost > 0) {
                animationRate = 1;
            }

            // Increment animation frame
            if (tick % animationRate == 0) {

                frameIndex++;
            }
        }
    }

    private void spawnBird(int bNum){

        // Birds start between canvasHeight + 100 and 0 pixels above the top, so they arrive at
        // staggered times.
        birds[bNum][birdXIndex] = GameUtil.randomInt(canvasWidth);
        birds[bNum][birdYIndex] = -GameUtil.randomInt(canvasHeight + 100);
        birds[bNum][birdWIndex] = vultureImage.getWidth() / birdFrames;
        birds[bNum][birdHIndex] = vultureImage.getHeight();
        birds[bNum][birdFrameIndex] = GameUtil.randomInt(birdFrames);
        birds[bNum][birdIdIndex] = birdSpawnCount;
        birds[bNum][birdSpeedIndex] = 1;

        birdSpawnCount++;
        System.out.println("bird spawned x:" + birds[bNum][birdXIndex] + " y:" + birds[bNum][birdYIndex] + " w:" + birds[bNum][birdWIndex]);
    }

    /**
     * Same padded box test as objectHit; edges that just touch count as a hit.
     */
    private boolean birdHit(int x, int y, int w, int h, int padding){


        x += padding;
        y += padding;
        w = w - (2 * padding);
        h = h - (2 * padding);

        for(int i = 0; i < birdCount; i++) {

            if (((x + w) >= birds[i][birdXIndex]) && (x <= (birds[i][birdXIndex] + birds[i][birdWIndex]))) {

                if (((y + h) >= birds[i][birdYIndex]) && (y <= (birds[i][birdYIndex] + birds[i][birdHIndex]))) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Picks a random type and places it above the screen, retrying until it overlaps no existing
     * object; the loop repeats until a free spot is found.
     */
    private void respawnObject(int i){

        int valid = 0;
        int x = 0;
        int y = 0;

        objects[i][objTypeIndex] = GameUtil.randomInt(objectTypeCount);
        objects[i][objWIndex] = objectImages[objects[i][objTypeIndex]].getWidth();
        objects[i][objHIndex] = objectImages[objects[i][objTypeIndex]].getHeight();
        // Each respawn gets a fresh id, so a bubble tied to the old object cannot suppress one for
        // the new one.
        objects[i][objIdIndex] = nextObjId;
        nextObjId++;

        while(valid == 0) {

            x = GameUtil.randomInt(276);
            y = -GameUtil.randomInt(canvasHeight + 100);
            valid = 1;

            // Padding 0 and takeDamage false make this a pure overlap test with no bubbles or
            // craziness change.
            if(objectHit(x, y, objects[i][objWIndex], objects[i][objHIndex], 0, false)) {

                valid = 0;
            }
        }

        objects[i][objXIndex] = x;
        objects[i][objYIndex] = y;

        // Types 1 and 5 cannot be jumped; a jump over them still counts as a hit.
        switch(objects[i][objTypeIndex]) {

            case 0:
                objects[i][objJumpableIndex] = 1;
                break;

            case 1:
                objects[i][objJumpableIndex] = 0;
                break;

            case 2:
                objects[i][objJumpableIndex] = 1;
                break;

            case 3:
                objects[i][objJumpableIndex] = 1;
                break;

            case 4:
                objects[i][objJumpableIndex] = 1;
                break;

            case 5:
                objects[i][objJumpableIndex] = 0;
                break;

            case 6:
                objects[i][objJumpableIndex] = 1;
                break;

            default:
                break;
        }

    }

    /**
     * Returns true on the first object overlapping the padded box; with takeDamage it also adds
     * bubbles and changes craziness.
     */
    private boolean objectHit(int x, int y, int w, int h, int padding, boolean takeDamage){

        x += padding;
        y += padding;
        w = w - (2 * padding);
        h = h - (2 * padding);

        for(int i = 0; i < objectCount; i++) {

            if (((x + w) >= objects[i][objXIndex]) && (x <= (objects[i][objXIndex] + objects[i][objWIndex]))) {

                if (((y + h) >= objects[i][objYIndex]) && (y <= (objects[i][objYIndex] + objects[i][objHIndex]))) {

                    // jumping over object but not colliding, spawn a message
                    if (objects[i][objJumpableIndex] == 1 && jumpTimer > 0 && takeDamage) {

                        boolean inList = false;
                        Bubble b;

                        // Scanning by object id keeps a single obstacle from scoring or hurting
                        // again on every tick it overlaps.
                        for(int j = 0; j < this.messages.size(); j++) {

                            b = (Bubble)messages.elementAt(j);
                            if(b.objectIndex == objects[i][objIdIndex]) {
                                inList = true;
                            }
                        }

                        if(!inList) {
                            b = new Bubble(this, horseX, horseScreenY, GameUtil.randomInt(2), objects[i][objIdIndex]);
                            messages.addElement(b);
                            craziness+=3;
                        }

                        return false;
                    }

                    if(takeDamage) {

                        // A hit cancels any jump in progress.
                        jumpTimer = 0;

                        boolean inList = false;
                        Bubble b;

                        for(int j = 0; j < this.messages.size(); j++) {

                            b = (Bubble)messages.elementAt(j);
                            if(b.objectIndex == objects[i][objIdIndex]) {
                                inList = true;
                            }
                        }


                        if(!inList) {

                            System.out.println("creating message for " + objects[i][objIdIndex]);

                            b = new Bubble(this, horseX, horseScreenY, 2, objects[i][objIdIndex]);
                            messages.addElement(b);
                            // Each distinct obstacle costs 5 craziness once, however many ticks it
                            // overlaps.
                            craziness-=5;

                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    private void drawGround(Graphics g){

        int x;

        // Rows start at the negative sand offset so the top of the screen is always covered while
        // scrolling.
        for (int y = worldY + sandOffsetY; y < canvasHeight; y += sandW) {

            x = worldX + shakeDir;

            // The shake can push x to 1; it is clamped so no gap shows at the left edge.
            if (x > 0) {

                x = 0;
            }

            for (; x < canvasWidth; x += sandW) {

                // Tiles wholly left of the screen are skipped.
                if (x + sandW > 0) {
                    g.drawImage(sandImage, x, y, Graphics.LEFT | Graphics.TOP);
                }

            }
        }
    }

    private void drawOverlay(Graphics g){

        int x = 30;
        int y = 20;

        if (panelMediumImage != null) {

            // Centres the panel image on screen both horizontally and vertically.
            x = (canvasWidth - panelMediumImage.getWidth()) >> 1;
            y = (canvasHeight - panelMediumImage.getHeight()) >> 1;
        }

        // Pre-game intro -- panel with title and instruction text.
        if (state == 0) {

            if (panelMediumImage != null) {
                g.drawImage(panelMediumImage, x, y, Graphics.LEFT | Graphics.TOP);
                y += 15;

                GameUtil.titleFont.drawString(g, "Rowdy Rodeo", (canvasWidth - GameUtil.titleFont.stringWidth("Rowdy Rodeo"))/2, y);
                y += (GameUtil.titleFont.lineHeight + 1);
            }

            String text = "Saddle up Partner! Avoid the Vultures and obstacles, press fire to jump over the gates. Use any carrots you have by pressing the right soft key\nPress any key to start";
            text = GameUtil.bodyFont.wrapText(text, panelMediumImage.getWidth()-20);
            String[] wrappedTexts = StringUtil.split("\n", text);

            for(int i = 0; i < wrappedTexts.length; i++) {
                GameUtil.bodyFont.drawString(g, wrappedTexts[i], (canvasWidth - GameUtil.bodyFont.stringWidth(wrappedTexts[i]))/2, y);
                y += GameUtil.bodyFont.lineHeight;
            }

        // Post-game results screen with payout breakdown.
        } else if (state == 2) {

            // Over 90m counts as a win
            if (distance > 90) {

                won = true;
            }

            // Payout formula: distance minus hits when there were obstacle hits;
            // distance+50% cash bonus when you survived without crashing.
            if (hitCount > 0) {

                payout = distance - hitCount;

            } else {

                payout = distance + (distance >> 1);
            }

            if (panelMediumImage != null) {

                g.drawImage(panelMediumImage, x, y, Graphics.LEFT | Graphics.TOP);
                int indent = x + 30;
                y += 8;

                GameUtil.titleFont.drawString(g, "FINISHED!", (canvasWidth - GameUtil.titleFont.stringWidth("FINISHED!"))>>1, y);
                y += (GameUtil.titleFont.lineHeight + 3);

                GameUtil.bodyFont.drawString(g, "Distance: ", indent, y);
                GameUtil.bodyFont.drawString(g, (new StringBuffer()).append(distance).append("m").toString(), indent + 60, y);
                y += (GameUtil.bodyFont.lineHeight + 3);

                GameUtil.bodyFont.drawString(g, GameUtil.payoutLabel, indent, y);

                // Show the money icon next to the payout amount.
                g.drawImage(moneyImage, indent + 60, y - 2, Graphics.LEFT | Graphics.TOP);
                GameUtil.bodyFont.drawString(g, "$" + Integer.toString(payout), indent + 60 + moneyImage.getWidth() + 3, y);
                y += (GameUtil.bodyFont.lineHeight + 3);

                GameUtil.bodyFont.drawString(g, GameUtil.reputationLabel, indent, y);

                if (won) {

                    g.drawImage(greenUpImage, indent + 60, y, Graphics.LEFT | Graphics.TOP);

                } else {

                    g.drawImage(redDownImage, indent + 60, y, Graphics.LEFT | Graphics.TOP);
                }

                y += (GameUtil.bodyFont.lineHeight + 3);

                GameUtil.bodyFont.drawString(g, GameUtil.strengthLabel, indent, y);

                if (won) {

                    g.drawImage(greenUpImage, indent + 60, y, Graphics.LEFT | Graphics.TOP);

                } else {

                    g.drawImage(redDownImage, indent + 60, y, Graphics.LEFT | Graphics.TOP);
                }

                y += (GameUtil.bodyFont.lineHeight + 3);

                GameUtil.bodyFont.drawString(g, GameUtil.wantedLabel, indent, y);
                g.drawImage(greenUpImage, indent + 60, y, Graphics.LEFT | Graphics.TOP);
                y += (GameUtil.bodyFont.lineHeight + 3);
                GameUtil.bodyFont.drawString(g, GameUtil.boredomLabel, indent, y);
                g.drawImage(greenDownImage, indent + 60, y, Graphics.LEFT | Graphics.TOP);
            }

        // Pause overlay -- small panel + instructions.
        } else if (state == 3) {
            if (panelSmallImage != null) {

                int textY = (canvasHeight - panelSmallImage.getHeight()) >> 1;
                g.drawImage(panelSmallImage, (canvasWidth - panelSmallImage.getWidth()) >> 1, textY, Graphics.LEFT | Graphics.TOP);

                String txt = GameUtil.pauseText;
                txt = GameUtil.bodyFont.wrapText(txt, panelMediumImage.getWidth()-20);
                String[] strings = StringUtil.split("\n", txt);

                for (int i = 0; i < strings.length; i++) {

                    GameUtil.bodyFont.drawString(g, strings[i], (canvasWidth - GameUtil.bodyFont.stringWidth(strings[i]))/2, textY);
                    textY += GameUtil.bodyFont.lineHeight;
                }
            }
        }
    }

    /**
     * Draw all speech bubble sprites. Each bubble rises as its age runs down.
     */
    private void drawBubbles(Graphics g){

        for (int i = 0; i < this.messages.size(); i++) {
            Bubble b;

            b = (Bubble) this.messages.elementAt(i);
            if (b != null) {

                switch (b.kind) {

                    case 0:
                        g.drawImage(yahooImage, b.worldX + worldX, b.worldY - (15 - 2 * b.age), Graphics.LEFT | Graphics.TOP);
                        break;

                    case 1:
                        g.drawImage(yeehawImage, b.worldX + worldX, b.worldY - (15 - 2 * b.age), Graphics.LEFT | Graphics.TOP);
                        break;

                    case 2:
                        g.drawImage(ouchImage, b.worldX + worldX, b.worldY - (15 - 2 * b.age), Graphics.LEFT | Graphics.TOP);
                        break;
                }
            }
        }
    }

    private void updateBubbles(){

        for (int i = 0; i < this.messages.size(); i++) {
            Bubble b;

            b = (Bubble) messages.elementAt(i);
            if (b != null) {

                if (b.age > 0) {

                    b.age--;

                    if (b.age == 0) {

                        messages.removeElementAt(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Paint the full scene each frame: ground → objects → horse → bubbles → HUD.
     */
    public final void paint(Graphics g, int w, int h) {

        drawGround(g);

        if (state == 0) {

            drawOverlay(g);
            GameUtil.drawLeftSoftKey(g, GameUtil.townLabel, this);
            return;

        } else if (state == 1 || state == 2) {

            // Drop shadow -- shadowFrame 0 (ground shadow) or 1 (air shadow)
            // from the shadow sprite sheet. Shifted +6px right when steering.
            if (state == 1) {

                if (shadowImage != null) {

                    int shiftX = 0;

                    if (steerDir != 0) {
                        shiftX = 6;
                    }

                    // The clip shows one frame of the two-frame shadow sheet; shifting the image
                    // by frame * width selects it.
                    g.setClip(shadowX + shiftX, shadowY, shadowW, shadowH);
                    g.drawImage(shadowImage, shadowX - (shadowFrame * shadowW) + shiftX, shadowY, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                }
            }

            // ── Layer 1: obstacles below horse (behind) ───────────────────────────────────────
            for (int i = 0; i < objectCount; i++) {

                if (objects[i][objYIndex] > canvasHeight || objects[i][objYIndex] + objects[i][objHIndex] < 0) {

                    continue;
                }

                int type = objects[i][objTypeIndex];

                // +shakeDir shakes obstacles after a collision
                g.drawImage(objectImages[type], objects[i][objXIndex] + worldX + shakeDir, objects[i][objYIndex] + worldY, Graphics.LEFT | Graphics.TOP);
            }

            // ── Layer 2: horse ────────────────────────────────────────────────────────────────
            if (state == 1) {

                if (jumpTimer > 0) {

                    // --- Airborne: 1 frame per state, no frameIndex selection ---

                    if (horseFrontImage != null && !(slowdownTimer > 0 && (tick & 1) == 1)) {

                        if (steerDir == -4) {

                            g.setClip(horseScreenX, horseScreenY, gallopFrameW, gallopFrameH);
                            g.drawImage(horseLeftImage, horseScreenX - (gallopOffset * gallopFrameW), horseScreenY, Graphics.LEFT | Graphics.TOP);

                        } else if (steerDir == 4) {

                            g.setClip(horseScreenX, horseScreenY, gallopFrameW, gallopFrameH);
                            g.drawImage(horseRightImage, horseScreenX - (gallopOffset * gallopFrameW), horseScreenY, Graphics.LEFT | Graphics.TOP);

                        } else {

                            g.setClip(horseScreenX, horseScreenY, horseFrameW, horseFrameH);
                            g.drawImage(horseFrontImage, horseScreenX - (gallopOffset * horseFrameW), horseScreenY, Graphics.LEFT | Graphics.TOP);
                        }

                        g.setClip(0, 0, canvasWidth, canvasHeight);
                    }


                } else {

                    // --- Grounded/gallop: select animation frame by direction ---

                    // blink on odd ticks while recovering from a hit

                    if (horseFrontImage != null && !(slowdownTimer > 0 && (tick & 1) == 1)) { 

                        if (steerDir == -4) {

                            g.setClip(horseScreenX, horseScreenY, gallopFrameW, gallopFrameH);
                            g.drawImage(horseLeftImage, horseScreenX - (frameIndex * gallopFrameW), horseScreenY, Graphics.LEFT | Graphics.TOP);

                        } else if (steerDir == 4) {

                            g.setClip(horseScreenX, horseScreenY, gallopFrameW, gallopFrameH);
                            g.drawImage(horseRightImage, horseScreenX - (frameIndex * gallopFrameW), horseScreenY, Graphics.LEFT | Graphics.TOP);

                        } else {

                            // straight-down run: use horse_front frame dims

                            g.setClip(horseScreenX, horseScreenY, horseFrameW, horseFrameH);
                            g.drawImage(horseFrontImage, horseScreenX - (frameIndex * horseFrameW), horseScreenY, Graphics.LEFT | Graphics.TOP);
                        }

                        g.setClip(0, 0, canvasWidth, canvasHeight);
                    }
                }
            }

            // ── Layer 4: obstacles above horse (in front) ─────────────────────────────────────
            for (int i = 0; i < objectCount; i++) {

                // Objects whose top lies below the horse's middle are drawn a second time over the
                // horse so they appear in front.
                if (objects[i][objYIndex] > canvasHeight || objects[i][objYIndex] <= (horseY + (horseFrameH >> 1))) {

                    continue;
                }

                // During a jump the horse stays on top of every object.
                if (jumpTimer == 0) {

                    g.drawImage(objectImages[objects[i][objTypeIndex]], objects[i][objXIndex] + worldX + shakeDir, objects[i][objYIndex] + worldY, Graphics.LEFT | Graphics.TOP);
                }
            }

            for(int i = 0; i < birdCount; i++) {

                if (birds[i][birdYIndex] > canvasHeight || birds[i][birdYIndex] + birds[i][birdHIndex] < 0) {

                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    continue;
                }

                // The clip limits drawing to one bird frame; the sheet is offset left by frame *
                // width to pick it.
                g.setClip(birds[i][birdXIndex] + worldX, birds[i][birdYIndex] + worldY, birds[i][birdWIndex], birds[i][birdHIndex]);
                g.drawImage(vultureImage, birds[i][birdXIndex] - (birds[i][birdFrameIndex] * birds[i][birdWIndex]) + worldX, birds[i][birdYIndex] + worldY, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvasWidth, canvasHeight);
            }

            // Bubbles drawn in world space so they scroll with worldX
            drawBubbles(g);

            if (state == 1) {

                // Carrot count -- bottom right
                g.drawImage(carrotImage, canvasWidth - (carrotImage.getWidth() + 23), canvasHeight - (carrotImage.getHeight() + 3), Graphics.LEFT | Graphics.TOP);
                GameUtil.bodyFont.drawString(g, ("x" + carrots), canvasWidth - (carrotImage.getWidth() + 5), canvasHeight - carrotImage.getHeight());
            }

            // HUD layer
            // Top bar with the craziness meter
            g.drawImage(topBarImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            GameUtil.bodyFont.drawString(g, "Craziness", 4, 3);

            // Progress bar (craziness) -- clipped to craziness percentage
            g.drawImage(progressFrameImage, 56, 1, Graphics.LEFT | Graphics.TOP);
            // The bar width is scaled by craziness: a 100 px bar at 45 shows 45 px.
            g.setClip(56, 1, (progressBarImage.getWidth() * craziness) / 100, progressBarImage.getHeight());
            g.drawImage(progressBarImage, 56, 1, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, canvasWidth, canvasHeight);  // always restore clip after clipped draw

            int y = 1 + (progressFrameImage.getHeight() + 7);

            if (state == 1) {

                GameUtil.bodyFont.drawString(g, ("Distance: " + distance), 56, y);
            }

            if (state == 1) {

                GameUtil.drawLeftSoftKey(g, GameUtil.townLabel, this);

            } else if (state == 2) {

                drawOverlay(g);
                GameUtil.drawRightSoftKey(g, GameUtil.continueLabel, this);
            }

        } else if (state == 3) {

            drawOverlay(g);
            GameUtil.drawLeftSoftKey(g, GameUtil.townLabel, this);
        }
    }

    /**
     * Handle keypad input.
     */
    public final void keyPressed(int key) {

        // Key 0 carries no key and is ignored.
        if (key == 0) {

            return;

        }

        // Left soft key: exit game and return to map.
        // Also saves the carrot count back to inventory before leaving.
        if (GameUtil.isLeftSoftKey(key)) {

            // Leaving saves the current carrot count so used carrots are not restored.
            if (state == 0 || state == 1) {
                playerData.setCount("carrot", carrots);
                GameUtil.stopMusic();
                stopLoop();
                midlet.returnToMenu();
            }

            return;
        }

        // Right soft key: deploy carrot boost (during play) or accept results (post-game).
        if (GameUtil.isRightSoftKey(key)) {

            // Carrot only usable when grounded -- no carrot-spam mid-jump
            if (state == 1 && carrots > 0 && jumpTimer == 0) {

                carrotBoost = 40;
                carrots--;
                return;

            } else if (state == 2) {

                playerData.addMoney(payout);

                // 1 point per 3 metres, clamped to 0..100.
                int amount = distance / 3;

                if (amount > 100) {
                    amount = 100;
                }

                if (amount < 0) {
                    amount = 0;
                }

                System.out.println("rodeo amount: " + amount);

                playerData.applyGameResult(amount, won);
                playerData.setCount("carrot", carrots);
                midlet.returnToMenu();
                stopLoop();
            }

            return;
        }

        // During pause: key 5 resumes.
        if (state == 3) {

            // Only key 5 leaves the pause and returns to the state saved in pause().
            if (key == Canvas.KEY_NUM5) {

                state = previousState;
                paused = false;
                GameUtil.playMusic("swgeorgb");
                startLoop();
                return;
            }

        } else if (state == 0) {

            GameUtil.playMusic("swgeorgb");
            state = 1;
            startLoop();
            return;
        }

        // Only handle steering/jump input while actually playing.
        if (state == 1) {

            int action = getGameAction(key);

            // Directions set steering or lift while on the ground.
            // Fire triggers a jump only when grounded and not steering or lifting.
            if (key == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {

                if (jumpTimer == 0) {

                    steerDir = 4;
                    return;
                }

            } else if (key == Canvas.KEY_NUM4 || action == Canvas.LEFT) {

                if (jumpTimer == 0) {

                    steerDir = -4;
                    return;
                }

            } else if (key == Canvas.KEY_NUM2 || action == Canvas.UP) {

                if (jumpTimer == 0) {

                    lift = -4;
                    return;
                }

            } else if (key == Canvas.KEY_NUM8 || action == Canvas.DOWN) {

                if (jumpTimer == 0) {

                    lift = 4;
                    return;
                }

            } else if (key == Canvas.KEY_NUM5 || action == Canvas.FIRE) {

                // A jump needs a neutral stick, so steering or lifting must be released first.
                if (jumpTimer == 0 && steerDir == 0 && lift == 0) {

                    jumpTimer = jumpDuration;
                }
            }
        }
    }

    /**
     * Release steering/lift movement when the player lifts a directional key.
     * Does NOT affect jumpTimer -- an active jump always runs to completion.
     */
    public final void keyReleased(int key) {

        int action = getGameAction(key);

        // Releasing either horizontal key stops all steering, not only the one held.
        if (action == Canvas.LEFT || action == Canvas.RIGHT || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {

            steerDir = 0;

        } else if (action == Canvas.UP || action == Canvas.DOWN || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {

            lift = 0;
        }
    }

}
