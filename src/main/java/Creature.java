/*
 * Models one level enemy whose kind (1 to 7) selects its stats, its behaviour and its sprite
 * sheet. loadConfig fills it from one row of a short table. On each frame, move first runs tick,
 * which updates the offsets to the player, handles death once and advances the state machine for
 * the kind; move then shifts the position for the current state. render separately counts down the
 * hit flash, draws the sprite for the kind and state, and for kinds 3 and 7 adds a bullet to
 * LevelScene.instance.enemyBullets on a set animation frame. takeHit only lowers hitPoints; the
 * next tick acts on the resulting death.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Creature implements SpriteTable {
    /**
     * Level x of the sprite's left edge; drawing adds LevelScene.instance.scrollX to it. posY is
     * the bottom edge, because every frame is anchored at LEFT | BOTTOM.
     */
    short posX;
    short posY;
    short startX;
    short startY;
    /**
     * Left end of the patrol; kinds 2, 4 and 7 turn around at originX and at originX + range.
     */
    short originX;
    short range;
    /**
     * Pixels added to posX per move call while walking, and added to or subtracted from posY per
     * tick for kind 4 in state 11.
     */
    short speed;
    /**
     * Per-move steps for the kind 5 swoop: swingX sideways on each move, and swingY upward for the
     * first four moves and downward after that.
     */
    short swingX;
    short swingY;
    /**
     * Current behaviour code; change it through setState so that the animation counter restarts.
     */
    byte state;
    byte kind;
    /**
     * Item type 1 to 4 handed to the Actor created on death; any other value drops nothing.
     */
    byte dropType;
    short hitPoints;
    short damage;
    /**
     * Set while the post-hit window runs; takeHit ignores hits until render has counted hitTimer
     * down to zero.
     */
    boolean hitFlash;
    boolean facingLeft;
    boolean stopped;
    boolean dead;
    int scoreValue;
    short hitTimer = 0;
    byte hitDuration = 6;
    int counter = 0;
    int frameCounter;
    short imageIndex;
    /**
     * Length of the kind 3 shooting cycle; the bullet is spawned when frameCounter equals
     * cycleLength - 7, that is 24.
     */
    byte cycleLength = 31;
    /**
     * Kind 6 leaves state 7 for state 0 once timer++ exceeds this, which takes 15 ticks for 13.
     */
    byte walkLimit = 13;
    /**
     * Length of the kind 7 attack in render calls; its bullet leaves at frame attackLimit - 7,
     * that is 4.
     */
    byte attackLimit = 11;
    /**
     * Counts kind 5 swoop moves; tick clears it when the swoop ends, so the next swoop rises first
     * again.
     */
    int swayCounter;
    /**
     * Horizontal offset to the player, recomputed on each tick. A positive value means this
     * creature is to the player's right, so the code that tracks the player sets facingLeft.
     */
    short relativeX;
    /**
     * posY + 10 minus the player's posY. Because y grows downward, a negative value means this
     * creature is higher than the player.
     */
    short relativeY;
    short screenX;
    /**
     * Kind 3 in state 18 starts attacking once relativeX drops below this, that is once the player
     * is more than 70 pixels to its right.
     */
    short leftLimit = -70;
    short nearRange = 70;
    short farRange = 100;
    /**
     * Attack box for kind 4: it stays in state 7 while both offsets are within closeRange and
     * closeHeight.
     */
    short closeRange = 16;
    short closeHeight = 20;
    short chaseRange = 70;
    /**
     * Shared tick counter for the death delay and the kind 6 waits. setState does not clear it, so
     * each transition that uses it resets it itself.
     */
    int timer;
    /**
     * Death delays: in state 4 the creature switches to state 13 once timer++ exceeds the limit.
     * With a limit of 6 and timer starting at zero, that is the 8th tick.
     */
    byte shootLimit = 6;
    byte fireLimit = 6;
    byte reloadLimit = 6;
    /**
     * Limit on posY for kind 4, one entry per GameCanvas.instance.storyIndex. The creature moves
     * vertically only while posY is less than the entry, so storyIndex must be 0 to 2.
     */
    int[] heights = new int[]{180, 220, 220};

    /**
     * Restarting frameCounter makes every new state begin its animation, and any frame-triggered
     * spawn, from the first frame.
     */
    void setState(byte newState) {
        this.frameCounter = 0;
        this.state = newState;
    }

    /**
     * Row level of config holds x, y, kind, starting state and drop type in columns 0 to 4. The
     * state is set before the kind switch so that kind 5 can choose its facing from it. originX is
     * taken from the spawn x, so the patrol starts there. Kinds outside 1 to 7 keep whatever stats
     * they already had, and kind 1 sets no scoreValue.
     */
    void loadConfig(short[][] config, int level) {
        this.posX = config[level][0];
        this.posY = config[level][1];
        this.kind = (byte) config[level][2];
        setState((byte) config[level][3]);
        this.dropType = (byte) config[level][4];
        this.startX = this.posX;
        this.startY = this.posY;
        this.originX = this.posX;
        this.stopped = false;
        this.dead = false;
        switch (this.kind) {
            case 1:
                this.facingLeft = false;
                this.damage = 1;
                this.hitPoints = 4;
                return;
            case 2:
                this.facingLeft = false;
                this.range = 180;
                this.speed = 5;
                this.hitPoints = 4;
                this.damage = 2;
                this.scoreValue = 60;
                return;
            case 3:
                this.facingLeft = false;
                this.hitPoints = 3;
                this.damage = 1;
                this.scoreValue = 50;
                return;
            case 4:
                this.facingLeft = false;
                this.range = 150;
                this.hitPoints = 2;
                this.damage = 2;
                this.speed = 3;
                this.scoreValue = 30;
                return;
            case 5:
                // Kind 5 spawns in state 23 facing left or in state 24 facing right; any other
                // state leaves facingLeft as it was.
                switch (state) {
                    case 23:
                        this.facingLeft = true;
                        break;
                    case 24:
                        this.facingLeft = false;
                        break;
                }
                this.hitPoints = 2;
                this.damage = 2;
                this.swingY = 8;
                this.swingX = 16;
                this.scoreValue = 50;
                return;
            case 6:
                this.facingLeft = false;
                this.hitPoints = 2;
                this.damage = 2;
                this.swingY = 0;
                this.swingX = 0;
                this.scoreValue = 80;
                return;
            case 7:
                this.facingLeft = false;
                this.hitPoints = 6;
                this.damage = 1;
                this.speed = 2;
                this.range = 100;
                this.swingY = 0;
                this.swingX = 0;
                this.scoreValue = 50;
                return;
            default:
                return;
        }
    }

    /**
     * Returns false and changes nothing while hitFlash is set, so at most one hit counts per
     * hitDuration render calls. The hitPoints parameter is the damage; the field may reach zero or
     * below, and tick handles that.
     */
    public boolean takeHit(int hitPoints, Graphics g, short x, short y) {
        if (this.hitFlash) {
            return false;
        }
        this.hitTimer = this.hitDuration;
        LevelScene.instance.drawSpark(g, x, y);
        this.hitPoints -= hitPoints;
        this.hitFlash = true;
        return true;
    }

    void render(Graphics g) {
        // The flash countdown runs here rather than in tick, so the invulnerable window lasts
        // hitDuration render calls: a hit sets 6, and the sixth render clears the flag.
        if (this.hitFlash) {
            this.hitTimer--;
            if (this.hitTimer <= 0) {
                this.hitFlash = false;
            }
        }
        switch (this.kind) {
            case 1:
                switch (this.state) {
                    case 0:
                        // Kind 1 draws the whole image, never mirrored, and only in state 0.
                        GraphicsUtil.drawAnchored(g, GameCanvas.enemy1Image, LevelScene.instance.scrollX + this.posX, this.posY, 0, 0, GameCanvas.enemy1Image.getWidth(), GameCanvas.enemy1Image.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (this.state) {
                    case 0:
                        this.imageIndex = 1;
                        drawFrame(g, GameCanvas.enemy2Image, SpriteTable.enemy2Frames, this.imageIndex);
                        return;
                    // State 4 is dying: the frame is drawn on even counts only, which makes the
                    // sprite blink until tick moves it to state 13.
                    case 4:
                        this.imageIndex = 1;
                        if (this.frameCounter++ % 2 == 0) {
                            drawFrame(g, GameCanvas.enemy2Image, SpriteTable.enemy2Frames, this.imageIndex);
                            return;
                        }
                        return;
                    case 9:
                        drawFrame(g, GameCanvas.enemy2Image, SpriteTable.enemy2Frames, SpriteTable.enemy2Seq[this.frameCounter++ % SpriteTable.enemy2Seq.length]);
                        return;
                    default:
                        return;
                }
            case 3:
                switch (this.state) {
                    case 4:
                        this.imageIndex = 1;
                        if (this.frameCounter++ % 2 == 0) {
                            drawFrame(g, GameCanvas.enemy3Image, SpriteTable.enemy3Frames, this.imageIndex);
                            return;
                        }
                        return;
                    case 7:
                        // This branch advances frameCounter twice per call, once in the length
                        // check and once when indexing, so the value seen here is always even.
                        // Starting at 0, the bullet spawns on the 13th call. Once the value passes
                        // 31, one call draws nothing and resets the counter to 0.
                        if (this.frameCounter == this.cycleLength - 7) {
                            short x;
                            // The bullet starts 6 pixels left of posX when facing left, or 40
                            // pixels right of it otherwise, and 22 pixels above the bottom edge.
                            if (this.facingLeft) {
                                x = (short) (this.posX - 6);
                            } else {
                                x = (short) (this.posX + 40);
                            }
                            short y = (short) (this.posY - 22);
                            LevelScene.instance.enemyBullets.addElement(new Enemy(x, y, (short) 12, (short) 0, (byte) 4, this.facingLeft));
                        }
                        if (this.frameCounter++ < this.cycleLength) {
                            drawFrame(g, GameCanvas.enemy3Image, SpriteTable.enemy3Frames, SpriteTable.enemy3Seq[this.frameCounter++ % SpriteTable.enemy3Seq.length]);
                            return;
                        }
                        this.frameCounter = 0;
                        return;
                    default:
                        return;
                }
            case 4:
                switch (this.state) {
                    case 4:
                        this.imageIndex = 1;
                        if (this.frameCounter++ % 2 == 0) {
                            drawFrame(g, GameCanvas.enemy4Image, SpriteTable.enemy4Frames, this.imageIndex);
                            return;
                        }
                        return;
                    case 7:
                        drawFrame(g, GameCanvas.enemy4Image, SpriteTable.enemy4Frames, SpriteTable.enemy4AttackSeq[this.frameCounter++ % SpriteTable.enemy4AttackSeq.length]);
                        return;
                    case 9:
                    case 11:
                        drawFrame(g, GameCanvas.enemy4Image, SpriteTable.enemy4Frames, SpriteTable.enemy4MoveSeq[this.frameCounter++ % SpriteTable.enemy4MoveSeq.length]);
                        return;
                    case 17:
                        this.imageIndex = 2;
                        drawFrame(g, GameCanvas.enemy4Image, SpriteTable.enemy4Frames, this.imageIndex);
                        return;
                    default:
                        return;
                }
            case 7:
                switch (this.state) {
                    case 4:
                        this.imageIndex = 2;
                        if (this.frameCounter++ % 2 == 0) {
                            drawFrame(g, GameCanvas.enemy7Image, SpriteTable.enemy7Frames, this.imageIndex);
                            return;
                        }
                        return;
                    case 7:
                        // Here frameCounter advances once per call. Calls 0 to 10 step through the
                        // attack sequence, with the bullet spawned at 4; call 11 shows the still
                        // frame 2 and resets the counter. The attack therefore repeats every 12
                        // calls while the state stays 7.
                        if (this.frameCounter == this.attackLimit - 7) {
                            short x;
                            if (this.facingLeft) {
                                x = this.posX;
                            } else {
                                x = (short) (this.posX + 40);
                            }
                            short y = (short) (this.posY - 26);
                            LevelScene.instance.enemyBullets.addElement(new Enemy(x, y, (short) 12, (short) 0, (byte) 8, this.facingLeft));
                        }
                        if (this.frameCounter < this.attackLimit) {
                            drawFrame(g, GameCanvas.enemy7Image, SpriteTable.enemy7Frames, SpriteTable.enemy7AttackSeq[this.frameCounter++ % SpriteTable.enemy7AttackSeq.length]);
                            return;
                        }
                        this.imageIndex = 2;
                        drawFrame(g, GameCanvas.enemy7Image, SpriteTable.enemy7Frames, this.imageIndex);
                        this.frameCounter = 0;
                        return;
                    case 9:
                        drawFrame(g, GameCanvas.enemy7Image, SpriteTable.enemy7Frames, SpriteTable.enemy7WalkSeq[this.frameCounter++ % SpriteTable.enemy7WalkSeq.length]);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Each row of data holds the four source-region values passed to GraphicsUtil. Facing left
     * selects the mirrored draw; both draws use the scrolled x and a bottom-left anchor.
     */
    void drawFrame(Graphics g, Image img, short[][] data, short imageIndex) {
        if (this.facingLeft) {
            GraphicsUtil.drawMirroredIfVisible(g, img, LevelScene.instance.scrollX + this.posX, this.posY, data[imageIndex][0], data[imageIndex][1], data[imageIndex][2], data[imageIndex][3], Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        GraphicsUtil.drawAnchored(g, img, LevelScene.instance.scrollX + this.posX, this.posY, data[imageIndex][0], data[imageIndex][1], data[imageIndex][2], data[imageIndex][3], Graphics.LEFT | Graphics.BOTTOM);
    }

    void move(Graphics g) {
        // tick runs first, so a death or state change this frame takes effect before the position
        // moves.
        tick(g);
        switch (this.kind) {
            case 2:
                switch (this.state) {
                    case 9:
                        if (this.facingLeft) {
                            this.posX -= this.speed;
                            return;
                        } else {
                            this.posX += this.speed;
                            return;
                        }
                    default:
                        return;
                }
            case 4:
                switch (this.state) {
                    case 9:
                    case 11:
                        if (this.facingLeft) {
                            this.posX -= this.speed;
                            return;
                        } else {
                            this.posX += this.speed;
                            return;
                        }
                    default:
                        return;
                }
            // Kind 5 swoop with swingX 16 and swingY 8: the first four moves rise 32 pixels in
            // total. After that, every move descends 8 pixels until tick sees posY greater than
            // 172 and ends the swoop.
            case 5:
                switch (this.state) {
                    case 5:
                        if (this.facingLeft) {
                            this.posX -= this.swingX;
                        } else {
                            this.posX += this.swingX;
                        }
                        if (this.swayCounter++ < 4) {
                            this.posY -= this.swingY;
                            return;
                        } else {
                            this.posY += this.swingY;
                            return;
                        }
                    default:
                        return;
                }
            case 7:
                switch (this.state) {
                    case 9:
                        if (this.facingLeft) {
                            this.posX -= this.speed;
                            return;
                        } else {
                            this.posX += this.speed;
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * The item appears 4 pixels right of posX at the bottom edge and carries dropType as its type.
     * tick calls this once, guarded by dead.
     */
    void dropItems() {
        switch (this.dropType) {
            case 1:
                LevelScene.instance.items.addElement(new Actor((short) (this.posX + 4), this.posY, this.dropType));
                return;
            case 2:
                LevelScene.instance.items.addElement(new Actor((short) (this.posX + 4), this.posY, this.dropType));
                return;
            case 3:
                LevelScene.instance.items.addElement(new Actor((short) (this.posX + 4), this.posY, this.dropType));
                return;
            case 4:
                LevelScene.instance.items.addElement(new Actor((short) (this.posX + 4), this.posY, this.dropType));
                return;
            default:
                return;
        }
    }

    void tick(Graphics g) {
        // Example: posX 100, scrollX -20 and player.posX 60 give (100 - 6) - 20 - 60 = 14, so the
        // player is to the left.
        this.relativeX = (short) ((this.posX - 6) + LevelScene.instance.scrollX - LevelScene.instance.player.posX);
        this.relativeY = (short) ((this.posY + 10) - LevelScene.instance.player.posY);
        // Screen-relative x shifted by 87; kind 5 compares it against 64 or -64 to decide when to
        // begin its swoop.
        this.screenX = (short) ((LevelScene.instance.scrollX + this.posX) - 87);
        // The dead flag makes this block run once: score and drop are awarded a single time, and
        // later ticks run the kind's state 4 countdown.
        if (this.hitPoints <= 0 && !this.dead) {
            setState((byte) 4);
            LevelScene.instance.player.score += this.scoreValue;
            dropItems();
            this.dead = true;
        }
        switch (this.kind) {
            case 2:
                switch (this.state) {
                    case 4:
                        if (this.timer++ > this.shootLimit) {
                            setState((byte) 13);
                            this.timer = 0;
                            return;
                        }
                        return;
                    // Kind 2 patrols between originX and originX + range. With speed 5 it can pass
                    // either end by up to 4 pixels before the turn.
                    case 9:
                        if (this.facingLeft) {
                            if (this.posX <= this.originX) {
                                this.facingLeft = !this.facingLeft;
                                return;
                            }
                            return;
                        } else if (this.posX >= this.originX + this.range) {
                            this.facingLeft = !this.facingLeft;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 3:
                switch (this.state) {
                    case 4:
                        if (this.timer++ > this.fireLimit) {
                            setState((byte) 13);
                            this.timer = 0;
                            return;
                        }
                        return;
                    case 7:
                        // Kind 3 keeps turning toward the player while it shoots.
                        if (this.relativeX > 0) {
                            this.facingLeft = true;
                            return;
                        } else {
                            this.facingLeft = false;
                            return;
                        }
                    case 18:
                        // State 18 is a wait: the creature stays idle until the player is far
                        // enough to its right.
                        if (this.relativeX < this.leftLimit) {
                            setState((byte) 7);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 4:
                switch (this.state) {
                    case 4:
                        if (this.timer++ > this.reloadLimit) {
                            setState((byte) 13);
                            this.timer = 0;
                            return;
                        }
                        return;
                    case 7:
                        // The boundaries differ from state 11. At exactly closeRange or
                        // closeHeight, an attack already running continues, but state 11 will not
                        // enter one.
                        if (Math.abs(this.relativeX) <= this.closeRange && Math.abs(this.relativeY) <= this.closeHeight) {
                            return;
                        }
                        setState((byte) 11);
                        return;
                    case 9:
                        if (this.facingLeft) {
                            if (this.posX > this.originX) {
                                // While patrolling, a player within nearRange horizontally and
                                // less than 80 pixels below (relativeY negative) makes the
                                // creature dive in state 17.
                                if (Math.abs(this.relativeX) < this.nearRange && this.relativeY < 0 && Math.abs(this.relativeY) < 80) {
                                    setState((byte) 17);
                                    return;
                                }
                                return;
                            }
                            this.facingLeft = !this.facingLeft;
                            return;
                        } else if (this.posX < this.originX + this.range) {
                            if (Math.abs(this.relativeX) < this.nearRange && this.relativeY < 0 && Math.abs(this.relativeY) < 80) {
                                setState((byte) 17);
                                return;
                            }
                            return;
                        } else {
                            this.facingLeft = !this.facingLeft;
                            return;
                        }
                    case 11:
                        if (Math.abs(this.relativeX) < this.closeRange && Math.abs(this.relativeY) < this.closeHeight) {
                            setState((byte) 7);
                            return;
                        }
                        if (this.relativeX > 0) {
                            this.facingLeft = true;
                        } else {
                            this.facingLeft = false;
                        }
                        // The creature approaches vertically only while posY is less than the
                        // story's limit; once posY reaches the limit, it takes no vertical step in
                        // either direction. relativeY > 0 means the creature is lower than the
                        // player, so it moves up.
                        if (this.posY < this.heights[GameCanvas.instance.storyIndex]) {
                            if (this.relativeY > 0) {
                                this.posY -= this.speed;
                            } else {
                                this.posY += this.speed;
                            }
                        }
                        return;
                    case 17:
                        if (Math.abs(this.relativeX) >= this.closeRange || Math.abs(this.relativeY) >= this.closeHeight) {
                            // gridStep receives the creature's screen position, the player's
                            // position and step size 8, and its two results are added as x and y
                            // deltas. Both facing branches add stepX, so the direction of travel
                            // comes from the sign gridStep returns.
                            int[] gridStep = GraphicsUtil.gridStep(this.posX + LevelScene.instance.scrollX, this.posY, LevelScene.instance.player.posX, LevelScene.instance.player.posY, 8);
                            short stepX = (short) gridStep[0];
                            short stepY = (short) gridStep[1];
                            if (this.relativeX > 0) {
                                this.facingLeft = true;
                                this.posX += stepX;
                            } else {
                                this.facingLeft = false;
                                this.posX += stepX;
                            }
                            if (this.posY < this.heights[GameCanvas.instance.storyIndex]) {
                                this.posY += stepY;
                            }
                            return;
                        }
                        setState((byte) 7);
                        return;
                    default:
                        return;
                }
            case 5:
                switch (this.state) {
                    case 4:
                        if (this.timer++ > this.shootLimit) {
                            setState((byte) 13);
                            this.timer = 0;
                            return;
                        }
                        return;
                    case 5:
                        // The swoop ends once posY passes 172; swayCounter is cleared so the next
                        // swoop starts by rising.
                        if (this.posY > 172) {
                            this.swayCounter = 0;
                            setState((byte) 0);
                            return;
                        }
                        return;
                    case 23:
                        // Entry states: 23 starts the swoop once screenX is under 64, and 24 once
                        // it is under -64.
                        if (this.screenX < 64) {
                            setState((byte) 5);
                            return;
                        }
                        return;
                    case 24:
                        if (this.screenX < -64) {
                            setState((byte) 5);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 6:
                switch (this.state) {
                    case 0:
                        // Kind 6 waits at least 32 ticks, and then as long as it takes for the
                        // player to come within 176 pixels horizontally, before entering state 7.
                        // timer keeps counting during the wait.
                        if (this.timer++ > 30 && Math.abs(this.relativeX) < 176) {
                            this.timer = 0;
                            setState((byte) 7);
                            return;
                        }
                        return;
                    case 4:
                        if (this.timer++ > this.shootLimit) {
                            setState((byte) 13);
                            this.timer = 0;
                            return;
                        }
                        return;
                    case 7:
                        // State 7 lasts 15 ticks for a walkLimit of 13. The creature then returns
                        // to state 0 with timer cleared for the next wait.
                        if (this.timer++ > this.walkLimit) {
                            this.timer = 0;
                            setState((byte) 0);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 7:
                switch (this.state) {
                    case 4:
                        if (this.timer++ > this.reloadLimit) {
                            setState((byte) 13);
                            this.timer = 0;
                            return;
                        }
                        return;
                    case 7:
                        // Switching to the patrol and turning toward the player both happen in the
                        // same tick, so the creature faces the player as it starts walking.
                        if (Math.abs(this.relativeX) > this.chaseRange) {
                            setState((byte) 9);
                        }
                        if (this.relativeX > 0) {
                            this.facingLeft = true;
                            return;
                        } else {
                            this.facingLeft = false;
                            return;
                        }
                    case 9:
                        // Patrols between originX and originX + range, and drops back to state 7
                        // when the player comes within chaseRange.
                        if (this.facingLeft) {
                            if (this.posX > this.originX) {
                                if (Math.abs(this.relativeX) < this.chaseRange) {
                                    setState((byte) 7);
                                    return;
                                }
                                return;
                            }
                            this.facingLeft = !this.facingLeft;
                            return;
                        } else if (this.posX < this.originX + this.range) {
                            if (Math.abs(this.relativeX) < this.chaseRange) {
                                setState((byte) 7);
                                return;
                            }
                            return;
                        } else {
                            this.facingLeft = !this.facingLeft;
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
