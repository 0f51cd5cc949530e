/*
 * Runs a stage boss. configure picks the position, hit points, kind and score from
 * GameCanvas.instance.stage; every boss starts in state 18 and waits for
 * LevelScene.instance.levelEnded before it becomes active. On each frame, slide calls tick, which
 * handles death once and steps the kind's state machine, and then moves kind 1 sideways. render
 * separately counts down the hit flash, draws the sprite and, for kinds 2 and 3, adds hazards to
 * LevelScene.instance.hazards on a set frame. After the death countdown, state 13 hands control to
 * GameCanvas state 10.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Walker implements SpriteTable {
    short posX;
    short posY;
    /**
     * Positions of the two parts of kind 3. leftX and rightX equal posX, and the Y values
     * alternate between posY and posY + 30.
     */
    short leftX;
    short leftY;
    short rightX;
    short rightY;
    byte kind;
    byte state;
    short hitPoints;
    short reward;
    short pace;
    /**
     * When set, frames are drawn mirrored with frameOffsetX added, and kind 1 moves toward smaller
     * x. Kind 1's tick sets it whenever the boss is to the player's right.
     */
    boolean facingRight;
    boolean hitFlashing;
    int scoreValue;
    short hitTimer = 0;
    byte hitDuration = 6;
    /**
     * Sprite-table row drawn for single-frame states; frameOffsetX shifts x only in the mirrored
     * draw.
     */
    byte frameIndex;
    int frameCounter;
    /**
     * Second animation counter, used for the right part of kind 3 so its sequence runs alongside
     * the left one; setState clears both counters.
     */
    int frameCounter2;
    byte frameOffsetX;
    byte moveSpeed = 6;
    boolean dead;
    /**
     * Counts death ticks in state 4; with animLimit 6, the boss reaches state 13 on the 8th tick.
     */
    int animTimer;
    byte animLimit = 6;
    /**
     * Kind 1 only: (posX + 24) - (player.posX + 25). A positive value means the boss is to the
     * player's right.
     */
    short distanceToPlayer;
    /**
     * Shared timer for the idle, attack and turn phases. Each timed transition clears it, and
     * setState does not.
     */
    int stateTimer;
    /**
     * Tick limits compared with stateTimer++ >, so a limit of 15 lasts 17 ticks counted from zero.
     */
    byte idleLimit = 15;
    byte attackLimit = 15;
    byte turnLimit = 3;
    byte walkLimit = 15;
    /**
     * Length of the kind 2 attack in ticks; render also spawns that attack's hazards at
     * frameCounter cycleLength - 8, that is 10.
     */
    byte cycleLength = 18;
    byte patrolLength = 10;
    /**
     * Retreat bounds for kind 1: in state 9 it turns and idles after passing left of -10 or right
     * of 124.
     */
    short leftLimit = -10;
    short rightLimit = 124;
    /**
     * Kind 1 attacks when the absolute distanceToPlayer is below this value and chases when it is
     * above.
     */
    short chaseRange = 30;

    /**
     * Stages other than 1 to 3 leave every field except facingRight unchanged. The left part of
     * kind 3 starts at posY, and the right part 30 pixels lower.
     */
    void configure() {
        this.facingRight = true;
        switch (GameCanvas.instance.stage) {
            case 1:
                this.posX = 130;
                this.posY = 203;
                this.hitPoints = 16;
                this.reward = 1;
                this.pace = 2;
                this.kind = 1;
                this.scoreValue = 2000;
                this.state = 18;
                return;
            case 2:
                this.posX = 110;
                this.posY = 178;
                this.hitPoints = 30;
                this.reward = 1;
                this.kind = 2;
                this.scoreValue = 1000;
                this.state = 18;
                return;
            case 3:
                this.posX = 110;
                this.posY = 100;
                this.leftX = this.posX;
                this.rightX = this.posX;
                this.leftY = this.posY;
                this.rightY = (short) (this.posY + 30);
                this.hitPoints = 25;
                this.reward = 1;
                this.kind = 3;
                this.scoreValue = 5000;
                this.state = 18;
                return;
            default:
                return;
        }
    }

    /**
     * Clearing both counters restarts both sequences of kind 3 and the frame-triggered spawns in
     * render.
     */
    void setState(byte newState) {
        this.state = newState;
        this.frameCounter2 = 0;
        this.frameCounter = 0;
    }

    /**
     * Returns false while the flash is active, so a repeated hit is ignored for hitDuration render
     * calls; the parameter is the damage.
     */
    public boolean takeHit(int hitPoints, Graphics g, short x, short y) {
        if (this.hitFlashing) {
            return false;
        }
        this.hitTimer = this.hitDuration;
        LevelScene.instance.drawSpark(g, x, y);
        this.hitPoints -= hitPoints;
        this.hitFlashing = true;
        return true;
    }

    void render(Graphics g) {
        // The flash window counts down in render, so it lasts 6 render calls after a hit.
        if (this.hitFlashing) {
            this.hitTimer--;
            if (this.hitTimer <= 0) {
                this.hitFlashing = false;
            }
        }
        switch (this.kind) {
            case 1:
                    switch (this.state) {
                        case 0:
                            this.frameIndex = 5;
                            this.frameOffsetX = -8;
                            drawFrame(g, GameCanvas.boss1Image, SpriteTable.boss1Frames, this.frameIndex, this.frameOffsetX);
                            return;
                        case 4:
                            this.frameIndex = 5;
                            this.frameOffsetX = -8;
                            // State 4 is dying: drawing only on even counts makes the boss blink.
                            if (this.frameCounter++ % 2 == 0) {
                                drawFrame(g, GameCanvas.boss1Image, SpriteTable.boss1Frames, this.frameIndex, this.frameOffsetX);
                                return;
                            }
                            return;
                        case 7:
                            this.frameOffsetX = -13;
                            drawFrame(g, GameCanvas.boss1Image, SpriteTable.boss1Frames, SpriteTable.boss1AttackSeq[this.frameCounter++ % SpriteTable.boss1AttackSeq.length], this.frameOffsetX);
                            return;
                        case 9:
                        case 11:
                            this.frameOffsetX = -8;
                            drawFrame(g, GameCanvas.boss1Image, SpriteTable.boss1Frames, SpriteTable.boss1WalkSeq[this.frameCounter++ % SpriteTable.boss1WalkSeq.length], this.frameOffsetX);
                            return;
                        default:
                            return;
                    }
            case 2:
                switch (this.state) {
                    case 0:
                        this.frameIndex = 0;
                        this.frameOffsetX = -10;
                        drawFrame(g, GameCanvas.boss2Image, SpriteTable.boss2Frames, this.frameIndex, this.frameOffsetX);
                        return;
                    case 4:
                        this.frameIndex = 0;
                        this.frameOffsetX = -10;
                        if (this.frameCounter++ % 2 == 0) {
                            drawFrame(g, GameCanvas.boss2Image, SpriteTable.boss2Frames, this.frameIndex, this.frameOffsetX);
                            return;
                        }
                        return;
                    case 7:
                        // On the 11th render of state 7, three hazards appear 10, 50 and 90 pixels
                        // left of posX, 40 pixels apart, with scrollX subtracted from each x.
                        if (this.frameCounter == this.cycleLength - 8) {
                            LevelScene.instance.hazards.addElement(new Enemy((short) ((this.posX - 10) - LevelScene.instance.scrollX), this.posY, (short) 0, (short) 0, (byte) 7, this.facingRight));
                            LevelScene.instance.hazards.addElement(new Enemy((short) ((this.posX - 50) - LevelScene.instance.scrollX), this.posY, (short) 0, (short) 0, (byte) 7, this.facingRight));
                            LevelScene.instance.hazards.addElement(new Enemy((short) ((this.posX - 90) - LevelScene.instance.scrollX), this.posY, (short) 0, (short) 0, (byte) 7, this.facingRight));
                        }
                        this.frameOffsetX = -10;
                        drawFrame(g, GameCanvas.boss2Image, SpriteTable.boss2Frames, SpriteTable.boss2AttackSeq[this.frameCounter++ % SpriteTable.boss2AttackSeq.length], this.frameOffsetX);
                        return;
                    default:
                        return;
                }
            case 3:
                switch (this.state) {
                    case 0:
                        this.frameOffsetX = 0;
                        this.frameIndex = 2;
                        // At rest, the left part shows frame 2 and the right part frame 0. While
                        // the boss is dying or in state 20, the two frames swap and blink.
                        drawFrameAt(g, GameCanvas.boss3Image, SpriteTable.boss3Frames, this.frameIndex, this.frameOffsetX, this.leftX, this.leftY);
                        this.frameIndex = 0;
                        drawFrameAt(g, GameCanvas.boss3Image, SpriteTable.boss3Frames, this.frameIndex, this.frameOffsetX, this.rightX, this.rightY);
                        return;
                    case 4:
                    case 20:
                         this.frameOffsetX = 0;
                        if (this.frameCounter++ % 2 == 0) {
                            this.frameIndex = 0;
                            drawFrameAt(g, GameCanvas.boss3Image, SpriteTable.boss3Frames, this.frameIndex, this.frameOffsetX, this.leftX, this.leftY);
                            this.frameIndex = 2;
                            drawFrameAt(g, GameCanvas.boss3Image, SpriteTable.boss3Frames, this.frameIndex, this.frameOffsetX, this.rightX, this.rightY);
                            return;
                        }
                        return;
                    case 7:
                        this.frameOffsetX = 0;
                        // Both spawns fire on the 9th render of state 7 (frameCounter 8). One
                        // hazard starts at the left part, with a gridStep of size 10 toward 10
                        // pixels right of and 15 pixels above the player. The other appears at the
                        // player's x + 10 and y 53.
                        if (this.frameCounter == this.attackLimit - 7) {
                            int[] gridStep = GraphicsUtil.gridStep(this.leftX, this.leftY, LevelScene.instance.player.posX + 10, LevelScene.instance.player.posY - 15, 10);
                            LevelScene.instance.hazards.addElement(new Enemy((short) (this.leftX - LevelScene.instance.scrollX), this.leftY, (short) gridStep[0], (short) gridStep[1], (byte) 9, this.facingRight));
                        }
                        if (this.frameCounter == this.attackLimit - 7) {
                            LevelScene.instance.hazards.addElement(new Enemy((short) ((LevelScene.instance.player.posX + 10) - LevelScene.instance.scrollX), (short) 53, (short) 0, (short) 0, (byte) 10, this.facingRight));
                        }
                        drawFrameAt(g, GameCanvas.boss3Image, SpriteTable.boss3Frames, SpriteTable.boss3LeftSeq[this.frameCounter++ % SpriteTable.boss3LeftSeq.length], this.frameOffsetX, this.leftX, this.leftY);
                        // The right part steps through its own sequence with frameCounter2, so the
                        // two loops can differ in length.
                        drawFrameAt(g, GameCanvas.boss3Image, SpriteTable.boss3Frames, SpriteTable.boss3RightSeq[this.frameCounter2++ % SpriteTable.boss3RightSeq.length], this.frameOffsetX, this.rightX, this.rightY);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * xOffset is added to x only when facingRight is set. A row of frames holds
     * the four region values passed through unchanged. The anchor value is Graphics.LEFT |
     * Graphics.BOTTOM.
     */
    void drawFrameAt(Graphics g, Image img, short[][] frames, short frame, byte xOffset, short x, short y) {
        if (this.facingRight) {
            GraphicsUtil.drawMirroredIfVisible(g, img, x + xOffset, y, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        GraphicsUtil.drawAnchored(g, img, x, y, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Same drawing rule as drawFrameAt, applied at the boss's own position.
     */
    void drawFrame(Graphics g, Image img, short[][] frames, short frame, byte xOffset) {
        if (this.facingRight) {
            GraphicsUtil.drawMirroredIfVisible(g, img, this.posX + xOffset, this.posY, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        GraphicsUtil.drawAnchored(g, img, this.posX, this.posY, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3], Graphics.LEFT | Graphics.BOTTOM);
    }

    void slide(Graphics g) {
        // tick runs first, so state changes made this frame decide whether the boss moves.
        tick(g);
        switch (this.kind) {
            case 1:
                switch (this.state) {
                    case 9:
                    case 11:
                        // While chasing or retreating, kind 1 moves 6 pixels per call, toward
                        // smaller x while facingRight is set.
                        if (this.facingRight) {
                            this.posX -= this.moveSpeed;
                            return;
                        } else {
                            this.posX += this.moveSpeed;
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    void tick(Graphics g) {
        // Death runs once because of dead: the score is added, the boss enters the state 4 blink,
        // and the countdown ends in state 13.
        if (this.hitPoints <= 0 && !this.dead) {
            // On stage 2 the chapter switch happens only the first time, because chapter7Shown
            // stays set afterwards.
            if (!GameCanvas.chapter7Shown && GameCanvas.instance.stage == 2) {
                GameCanvas.chapter = 7;
                GameCanvas.chapter7Shown = true;
                GameCanvas.instance.setState((byte) 21);
            }
            setState((byte) 4);
            LevelScene.instance.player.score += this.scoreValue;
            this.dead = true;
        }
        switch (this.kind) {
            case 1:
                // Example: posX 130 and player.posX 50 give 154 - 75 = 79. That is above
                // chaseRange, so state 11 chases with facingRight set, and slide moves the boss
                // left.
                this.distanceToPlayer = (short) ((this.posX + 24) - (LevelScene.instance.player.posX + 25));
                switch (this.state) {
                    case 0:
                        if (this.stateTimer++ > this.walkLimit) {
                            this.stateTimer = 0;
                            setState((byte) 11);
                            return;
                        }
                        return;
                    case 4:
                        if (this.animTimer++ > this.animLimit) {
                            setState((byte) 13);
                            this.animTimer = 0;
                            return;
                        }
                        return;
                    case 7:
                        // No ground below, or the player in state 4, makes the boss retreat. Being
                        // out of range then overrides that with a chase, because the later
                        // setState wins. In both cases the boss turns toward the player.
                        if (!LevelScene.instance.checkGroundBelow() || LevelScene.instance.player.state == 4) {
                            setState((byte) 9);
                        }
                        if (Math.abs(this.distanceToPlayer) > this.chaseRange) {
                            setState((byte) 11);
                        }
                        if (this.distanceToPlayer > 0) {
                            this.facingRight = true;
                            return;
                        } else {
                            this.facingRight = false;
                            return;
                        }
                    case 9:
                        // The retreat continues while the ground is missing or the player is in
                        // state 4, until the boss passes a limit, where it turns and idles in
                        // state 0. Otherwise it resumes chasing.
                        if (!LevelScene.instance.checkGroundBelow() || LevelScene.instance.player.state == 4) {
                            if (this.facingRight) {
                                if (this.posX < this.leftLimit) {
                                    this.facingRight = !this.facingRight;
                                    setState((byte) 0);
                                    return;
                                }
                                return;
                            } else if (this.posX > this.rightLimit) {
                                this.facingRight = !this.facingRight;
                                setState((byte) 0);
                                return;
                            } else {
                                return;
                            }
                        }
                        setState((byte) 11);
                        return;
                    case 11:
                        // A failed ground check sends the chase into retreat before the range is
                        // tested.
                        if (!LevelScene.instance.checkGroundBelow()) {
                            setState((byte) 9);
                            return;
                        }
                        if (Math.abs(this.distanceToPlayer) < this.chaseRange) {
                            setState((byte) 7);
                            return;
                        }
                        if (this.distanceToPlayer > 0) {
                            this.facingRight = true;
                            return;
                        } else {
                            this.facingRight = false;
                            return;
                        }
                    case 13:
                        // dead is cleared before GameCanvas switches to state 10.
                        this.dead = false;
                        GameCanvas.instance.setState((byte) 10);
                        return;
                    case 18:
                        // State 18 holds the boss inactive until LevelScene reports levelEnded.
                        if (LevelScene.instance.levelEnded) {
                            setState((byte) 0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                switch (this.state) {
                    case 0:
                        if (this.stateTimer++ > this.walkLimit) {
                            this.stateTimer = 0;
                            setState((byte) 7);
                            return;
                        }
                        return;
                    case 4:
                        if (this.animTimer++ > this.animLimit) {
                            setState((byte) 13);
                            this.animTimer = 0;
                            return;
                        }
                        return;
                    case 7:
                        // Kind 2 attacks for cycleLength + 2 ticks, then pauses in state 20 before
                        // moving.
                        if (this.stateTimer++ > this.cycleLength) {
                            this.stateTimer = 0;
                            setState((byte) 20);
                            return;
                        }
                        return;
                    case 13:
                        this.dead = false;
                        GameCanvas.instance.setState((byte) 10);
                        return;
                    case 18:
                        if (LevelScene.instance.levelEnded) {
                            setState((byte) 0);
                            return;
                        }
                        return;
                    case 20:
                        if (this.stateTimer++ > this.patrolLength) {
                            // Switches posX between 110 and 80; any other x becomes 110.
                            this.posX = (short) (this.posX == 110 ? 80 : 110);
                            this.stateTimer = 0;
                            setState((byte) 7);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                switch (this.state) {
                    case 0:
                        // Kind 3 cycles through idle for 17 ticks, attack for 17 ticks and a
                        // height swap after 5 ticks.
                        if (this.stateTimer++ > this.idleLimit) {
                            this.stateTimer = 0;
                            setState((byte) 7);
                            return;
                        }
                        return;
                    case 4:
                        if (this.animTimer++ > this.animLimit) {
                            setState((byte) 13);
                            this.animTimer = 0;
                            return;
                        }
                        return;
                    case 7:
                        if (this.stateTimer++ > this.attackLimit) {
                            this.stateTimer = 0;
                            setState((byte) 20);
                            return;
                        }
                        return;
                    case 13:
                        this.dead = false;
                        GameCanvas.instance.setState((byte) 10);
                        return;
                    case 18:
                        if (LevelScene.instance.levelEnded) {
                            setState((byte) 0);
                            return;
                        }
                        return;
                    case 20:
                        if (this.stateTimer++ > this.turnLimit) {
                            // Example with posY 100: left at 100 and right at 130 become left 130
                            // and right 100, because rightY is worked out from the new leftY. The
                            // two parts swap heights on each cycle.
                            this.leftY = this.leftY == this.posY ? (short) (this.posY + 30) : this.posY;
                            this.rightY = this.leftY == this.posY ? (short) (this.posY + 30) : this.posY;
                            this.stateTimer = 0;
                            setState((byte) 0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
