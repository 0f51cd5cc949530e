/*
 * Runs the player character as a state machine keyed by state. onKey and onKeyReleased change
 * states and record held keys. updateAndDraw handles hit recovery, death and the falling check
 * before drawing the current state's frame, and move applies that state's horizontal, vertical and
 * scroll changes. The player shares scrollX, bullets, levelEnded and the landing check with
 * LevelScene.instance and passes game-level state changes to GameCanvas.instance. reset places the
 * player for the current stage and keeps ammo, lives and score after its first call.
 */
import javax.microedition.lcdui.Graphics;

public class Player2 implements SpriteTable {
    short posX;
    short posY;
    short health;
    byte weaponType;
    boolean busy;
    /**
     * Number of updateAndDraw calls left before hit protection ends; hit loads it from
     * busyDuration.
     */
    short busyTimer = 0;
    byte busyDuration = 12;
    /**
     * State at the last accepted hit. It decides whether recovery returns to state 3 and which
     * frame blinks during state 12.
     */
    byte prevState;
    byte state;
    boolean jumpPressed;
    /**
     * Attack kind used by state 7: 1 plays MELEE_ANIM and spawns nothing, 2 spawns a shot using
     * primaryAmmo, and 3 spawns a throw using secondaryAmmo.
     */
    byte subState;
    byte frameIndex;
    boolean leftPressed;
    boolean crouchPressed;
    byte drawOffsetX;
    /**
     * Frame counter taken modulo each animation table's length. It also times the blink and the
     * earliest exit from state 12.
     */
    int animTick;
    byte subTick;
    byte burstLimit = 4;
    byte shotLimit = 4;
    byte burstCount = 4;
    boolean dead;
    byte walkTick;
    byte walkFrames = 5;
    byte walkStep = 8;
    byte fallStep = 3;
    byte riseStep = 5;
    byte pushSpeed = 8;
    short minX = -14;
    short maxX = 140;
    /**
     * Screen window for posX while the level scrolls. Walking inside it changes scrollX instead of
     * posX.
     */
    short minScreenX = 44;
    short maxScreenX = 56;
    /**
     * Walking left scrolls only while scrollX is at or below this value; above it, the player
     * moves on screen down to minX.
     */
    short scrollThreshold = -8;
    byte moveSpeedX = 4;
    int deathTick;
    byte deathDelay = 20;
    /**
     * A posY beyond this counts as falling out of the level and costs a life.
     */
    short fallLimit = 260;
    int attackTick;
    byte attackDelay = 2;
    boolean rightPressed;
    short lives;
    short meleeDamage;
    short hitCount;
    short shotsFired;
    int score;
    byte secondaryAmmo;
    byte primaryAmmo;
    boolean facingLeft;
    /**
     * Set by the first reset, so ammo, lives and score carry over across later resets.
     */
    boolean initialized;
    short spareShort;
    short spareShortB;
    int spareInt;
    boolean holdingLeft;
    boolean holdingRight;

    /**
     * Zeroing the counters restarts the new state's animation, rise length and attack timing.
     * Re-entering the same state restarts them too.
     */
    void setState(byte stateIndex) {
        walkTick = 0;
        animTick = 0;
        subTick = 0;
        state = stateIndex;
    }

    /**
     * For stages other than 1 to 3, position and health are left as they were.
     */
    void reset() {
        meleeDamage = 3;
        hitCount = 2;
        shotsFired = 2;
        leftPressed = false;
        rightPressed = false;
        crouchPressed = false;
        facingLeft = false;
        setState((byte) 0);
        weaponType = 2;
        if (!initialized) {
            primaryAmmo = secondaryAmmo = 10;
            initialized = true;
            lives = 3;
            score = 0;
        }

        switch (GameCanvas.instance.stage) {
            case 1:

                posX = 50;
                posY = 203;
                health = 20;
                break;
            case 2:

                posX = 60;
                posY = 178;
                health = 20;
                break;
            case 3:

                posX = 50;
                posY = 153;
                health = 20;
                break;
        }

    }

    /**
     * No upper bound, so health can go above the 20 set on reset or respawn.
     */
    void addHealth(short amount) {
        health += amount;
    }

    void addScore(int amount) {
        score += amount;
    }

    /**
     * While busy, returns false and changes nothing, so one hit gives busyDuration (12) updates of
     * immunity. A hit can leave health at exactly 0 without ending a life, since updateAndDraw
     * only acts on negative health.
     */
    public boolean hit(int damage) {
        if (!busy) {
            prevState = state;
            busyTimer = busyDuration;
            attackTick = 0;
            health -= damage;
            setState((byte) 12);
            busy = true;
            return true;
        }
        return false;
    }

    void updateAndDraw(Graphics g) {
        // The busy countdown is frozen in state 4. When it runs out, state 3 is resumed only if
        // that was the state when hit and crouch is still held; otherwise the player goes to state
        // 0.
        if (busy && state != 4 && --busyTimer <= 0) {
            busy = false;
            if (prevState == 3 && crouchPressed) {
                setState((byte) 3);
            } else {
                setState((byte) 0);
            }
        }
        // The dead flag stops this from firing on later updates. For example, lives 1 becomes 0
        // here, and move later takes the game-over branch.
        if ((health < 0 || posY > fallLimit) && !dead) {
            lives--;
            setState((byte) 4);
            dead = true;
        }
        // Outside the listed states, a true result here starts state 6, or state 22 when
        // jumpPressed is set. States 6 and 22 last until the same call returns false.
        if (state != 5 && state != 21 && state != 7 && state != 4 && state != 17 && state != 25 && LevelScene.instance.checkLandingSurface(g)) {
            if (jumpPressed) {
                setState((byte) 22);
            } else {
                setState((byte) 6);
            }
        }

        switch (state) {
            case 0:
                // Direction and crouch flags stay set until a key release, so a held key resumes
                // walking or state 3 from idle. Crouch is checked last and wins over walking.
                if (leftPressed) {
                    facingLeft = true;
                    setState((byte) 1);
                }
                if (rightPressed) {
                    facingLeft = false;
                    setState((byte) 2);
                }
                if (crouchPressed) {
                    setState((byte) 3);
                }
                frameIndex = 0;
                drawOffsetX = -7;
                drawFrame(g, frameIndex, drawOffsetX);
                break;
            case 1:
            case 2:
                drawOffsetX = -7;


                // animTick++ advances one frame per update, and the modulo wraps the walk cycle.
                drawFrame(g, WALK_ANIM[animTick++ % WALK_ANIM.length], drawOffsetX);
                break;
            case 3:
                frameIndex = 3;
                drawOffsetX = -7;
                drawFrame(g, frameIndex, drawOffsetX);
                break;
            case 4:
                frameIndex = 14;
                drawOffsetX = 0;
                drawFrame(g, frameIndex, drawOffsetX);
                break;
            case 5:
            case 21:
                drawOffsetX = -9;

                drawFrame(g, JUMP_ANIM[animTick++ % JUMP_ANIM.length], drawOffsetX);
                break;
            case 6:
            case 22:

                if (!LevelScene.instance.checkLandingSurface(g)) {
                    setState((byte) 0);
                }
                frameIndex = 17;
                drawOffsetX = -9;
                drawFrame(g, frameIndex, drawOffsetX);
                break;
            // Each attack kind draws one frame per update while subTick++ is below its limit, then
            // returns to idle and draws the idle frame in that same call. With a limit of 4, that
            // means four attack frames followed by idle on the fifth call.
            case 7:
                switch (subState) {
                    case 1:
                        if (subTick++ < burstLimit) {
                            drawOffsetX = -1;
                            drawFrame(g, MELEE_ANIM[animTick++ % MELEE_ANIM.length], drawOffsetX);
                        } else {
                            subTick = 0;
                            setState((byte) 0);
                            frameIndex = 0;
                            drawOffsetX = -7;
                            drawFrame(g, frameIndex, drawOffsetX);
                        }
                        break;
                    case 2:
                        // Fires once, on the fourth call (subTick 3 before its increment), and
                        // only if ammo remains. Subtracting scrollX turns the screen x into level
                        // x: posX 50 facing right with scrollX -100 gives 100 + 90 = 190.
                        if (subTick == shotLimit - 1 && primaryAmmo > 0) {
                            short bx = (short) (-LevelScene.instance.scrollX + (facingLeft ? posX - 12 : posX + 40));
                            short by = (short) (posY - 26);
                            LevelScene.instance.bullets.addElement(
                                    new Enemy(bx, by, (short) 12, (short) 0, (byte) 1, facingLeft)
                            );
                            primaryAmmo--;
                        }
                        if (subTick++ < shotLimit) {
                            drawOffsetX = -6;
                            drawFrame(g, SHOOT_ANIM[animTick++ % SHOOT_ANIM.length], drawOffsetX);
                        } else {
                            subTick = 0;
                            setState((byte) 0);
                            frameIndex = 0;
                            drawOffsetX = -7;
                            drawFrame(g, frameIndex, drawOffsetX);
                        }
                        break;
                    case 3:
                        // Spawns on the third call (subTick 2), earlier in the animation than the
                        // shot. With no ammo left, the animation still plays.
                        if (subTick == burstCount - 2 && secondaryAmmo > 0) {
                            short bx = (short) (-LevelScene.instance.scrollX + (facingLeft ? posX - 8 : posX + 42));
                            short by = (short) (posY - 20);
                            LevelScene.instance.bullets.addElement(
                                    new Enemy(bx, by, (short) 12, (short) 6, (byte) 2, facingLeft)
                            );
                            secondaryAmmo--;
                        }
                        if (subTick++ < burstCount) {
                            drawOffsetX = -6;
                            drawFrame(g, THROW_ANIM[animTick++ % THROW_ANIM.length], drawOffsetX);
                        } else {
                            subTick = 0;
                            setState((byte) 0);
                            frameIndex = 0;
                            drawOffsetX = -7;
                            drawFrame(g, frameIndex, drawOffsetX);
                        }
                        break;

                }
                break;
            case 12:

                // onKey ignores keys in this state until attackTick passes attackDelay.
                attackTick++;
                // The frame depends on prevState: the state 3 frame after a hit taken in state 3,
                // otherwise the idle frame. Both blink because they draw only on even animTick.
                switch (prevState) {
                    case 3:
                        frameIndex = 3;
                        drawOffsetX = -7;
                        if (animTick++ % 2 == 0) {
                            drawFrame(g, frameIndex, drawOffsetX);
                        }
                        break;
                    default:
                        frameIndex = 0;
                        if (facingLeft) {
                            drawOffsetX = -7;
                        } else {
                            drawOffsetX = 0;
                        }
                        if (animTick++ % 2 == 0) {
                            drawFrame(g, frameIndex, drawOffsetX);
                        }
                        // A direction held from before the hit keeps leftPressed or rightPressed
                        // set, which resumes walking on the fifth update (animTick 5). busy still
                        // blocks new hits until busyTimer runs out.
                        if (leftPressed && animTick > 4) {
                            facingLeft = true;
                            setState((byte) 1);
                        }
                        if (rightPressed && animTick > 4) {
                            facingLeft = false;
                            setState((byte) 2);
                        }
                        break;
                }

                break;
            case 17:

                // Blinks like the hit state, while move lowers posY by fallStep on each update.
                frameIndex = 0;
                drawOffsetX = 5;
                if (animTick++ % 2 == 0) {
                    drawFrame(g, frameIndex, drawOffsetX);
                }
                break;
            case 25:

                frameIndex = 17;
                drawOffsetX = 3;
                drawFrame(g, frameIndex, drawOffsetX);
                break;
        }

    }

    /**
     * Facing left draws a mirrored region with dx added to x. Facing right draws unmirrored
     * through drawAnchored and does not use dx. Both pass anchor Graphics.LEFT | Graphics.BOTTOM,
     * which drawAnchored treats with y as the sprite's bottom edge.
     */
    void drawFrame(Graphics g, byte frame, byte dx) {
        if (facingLeft) {
            GraphicsUtil.drawMirroredIfVisible(g, GameCanvas.playerImage, posX + dx, posY, FRAME_RECTS[frame][0], FRAME_RECTS[frame][1], FRAME_RECTS[frame][2], FRAME_RECTS[frame][3], Graphics.LEFT | Graphics.BOTTOM);
        } else {
            GraphicsUtil.drawAnchored(g, GameCanvas.playerImage, posX, posY, FRAME_RECTS[frame][0], FRAME_RECTS[frame][1], FRAME_RECTS[frame][2], FRAME_RECTS[frame][3], Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Level x is posX - scrollX, the same conversion used for bullet spawns. Walking left inside
     * the 44–56 window adds moveSpeedX to scrollX, so level x drops by 4 while posX stays put.
     */
    void move(Graphics g) {

        switch (state) {
            case 1:

                // After the level ends, the camera stops following and posX moves on its own until
                // it reaches minX.
                if (LevelScene.instance.levelEnded) {
                    if (posX > minX) {
                        posX -= moveSpeedX;
                    }
                } else {
                    // Near the left end of the level, scrolling stops. From scrollX -12, the steps
                    // go to -8 and then -4, after which only posX moves.
                    if (LevelScene.instance.scrollX > scrollThreshold) {
                        if (posX > minX) {
                            posX -= moveSpeedX;
                        }
                    } else {
                        // Outside the window, the player is pulled back toward it. Below 44, posX
                        // +4 with scrollX +8 still nets 4 - 8 = -4 in level x, so the player keeps
                        // moving left through the level.
                        if (posX > maxScreenX || posX < minScreenX) {
                            if (posX > maxScreenX) {
                                posX -= moveSpeedX;
                            } else {
                                if (posX < minScreenX) {
                                    posX += moveSpeedX;
                                    LevelScene.instance.scrollX += moveSpeedX * 2;
                                }
                            }
                        } else {
                            LevelScene.instance.scrollX += moveSpeedX;
                        }
                    }
                }
                break;
            case 2:

                if (LevelScene.instance.levelEnded) {
                    if (posX < maxX) {
                        posX += moveSpeedX;
                    }
                } else {
                    // Mirrors walking left, but with no scroll limit. Above 56, posX -4 with
                    // scrollX -8 nets +4 in level x.
                    if (posX > maxScreenX || posX < minScreenX) {
                        if (posX > maxScreenX) {
                            posX -= moveSpeedX;
                            LevelScene.instance.scrollX -= moveSpeedX * 2;
                        } else {
                            if (posX < minScreenX) {
                                posX += moveSpeedX;
                            }
                        }
                    } else {
                        LevelScene.instance.scrollX -= moveSpeedX;
                    }
                }
                break;
            case 4:

                // lives was already decremented on death, so lives > 0 means at least one life
                // remains. Both branches wait until deathTick passes deathDelay, which is 22 calls
                // with a delay of 20. Then they either respawn with health 20 through GameCanvas
                // state 18, or record scores and switch to state 9.
                if (lives > 0) {
                    if (deathTick++ > deathDelay) {
                        health = 20;
                        dead = false;
                        deathTick = 0;
                        GameCanvas.instance.setState((byte) 18);
                    }

                } else if (deathTick++ > deathDelay) {
                    deathTick = 0;
                    dead = false;
                    LevelScene.instance.updateHighScores();
                    GameCanvas.instance.saveRank(5, GameCanvas.instance.storyIndex);
                    GameCanvas.instance.setState((byte) 9);

                }
                break;
            case 5:
            case 21:

                // Air control uses pushSpeed and works only while a direction is held. holdingLeft
                // and holdingRight are set only from states 21 and 22 and are cleared on any
                // release. Scrolling follows the walking rules.
                if (LevelScene.instance.levelEnded) {
                    if (facingLeft) {
                        if (holdingLeft && posX > minX) {
                            posX -= pushSpeed;
                        }
                    } else if (holdingRight && posX < maxX) {
                        posX += pushSpeed;
                    }
                } else {
                    if (facingLeft) {
                        if (holdingLeft) {
                            if (LevelScene.instance.scrollX > scrollThreshold) {
                                if (posX > minX) {
                                    posX -= pushSpeed;
                                }
                            } else {
                                if (posX > maxScreenX || posX < minScreenX) {
                                    if (posX > maxScreenX) {
                                        posX -= pushSpeed;
                                    } else {
                                        if (posX < minScreenX) {
                                            posX += pushSpeed;
                                            LevelScene.instance.scrollX += pushSpeed * 2;
                                        }
                                    }
                                } else {
                                    LevelScene.instance.scrollX += pushSpeed;
                                }
                            }
                        }
                    } else if (holdingRight) {
                        if (posX > maxScreenX || posX < minScreenX) {
                            if (posX > maxScreenX) {
                                posX -= pushSpeed;
                                LevelScene.instance.scrollX -= pushSpeed * 2;
                            } else {
                                if (posX < minScreenX) {
                                    posX += pushSpeed;
                                }
                            }
                        } else {
                            LevelScene.instance.scrollX -= pushSpeed;
                        }
                    }
                }

                // Rises by walkStep for walkFrames updates (5 × 8 = 40 pixels), then switches to
                // the falling state. setState zeroes walkTick, so every jump starts a full rise.
                if (walkTick++ < walkFrames) {
                    posY -= walkStep;
                } else {
                    setState((byte) 6);
                }
                break;
            case 6:
            case 22:

                if (LevelScene.instance.levelEnded) {
                    if (facingLeft) {
                        if (holdingLeft && posX > minX) {
                            posX -= pushSpeed;
                        }
                    } else if (holdingRight && posX < maxX) {
                        posX += pushSpeed;
                    }
                } else {
                    if (facingLeft) {
                        if (holdingLeft) {
                            if (LevelScene.instance.scrollX > scrollThreshold) {
                                if (posX > minX) {
                                    posX -= pushSpeed;
                                }
                            } else {
                                if (posX > maxScreenX || posX < minScreenX) {
                                    if (posX > maxScreenX) {
                                        posX -= pushSpeed;
                                    } else {
                                        if (posX < minScreenX) {
                                            posX += pushSpeed;
                                            LevelScene.instance.scrollX += pushSpeed * 2;
                                        }
                                    }
                                } else {
                                    LevelScene.instance.scrollX += pushSpeed;
                                }
                            }
                        }
                    } else if (holdingRight) {
                        if (posX > maxScreenX || posX < minScreenX) {
                            if (posX > maxScreenX) {
                                posX -= pushSpeed;
                                LevelScene.instance.scrollX -= pushSpeed * 2;
                            } else {
                                if (posX < minScreenX) {
                                    posX += pushSpeed;
                                }
                            }
                        } else {
                            LevelScene.instance.scrollX -= pushSpeed;
                        }
                    }
                }

                // Falls by walkStep per update with no speed cap; updateAndDraw decides when the
                // fall ends.
                posY += walkStep;
                break;
            case 17:

                posY += fallStep;
                break;
            case 25:

                // Like state 17, this increases posY, here by riseStep.
                posY += riseStep;
                break;
        }

    }

    /**
     * Keys -7 and -6 change GameCanvas.instance state whatever the player state. Each action
     * accepts both a Canvas game-action value (UP 1, LEFT 2, RIGHT 5, DOWN 6) and the KEY_NUM code
     * of a keypad key (50 '2', 52 '4', 54 '6', 56 '8', 53 '5', 48 '0', 42 '*').
     */
    public void onKey(int key) {

        switch (key) {
            case -7:
                GameCanvas.playMenuIndex = 0;
                GameCanvas.instance.setState((byte) 11);
                break;
            case -6:
                GameCanvas.instance.pauseMode = 1;
                GameCanvas.instance.setState((byte) 12);
                break;
        }

        switch (state) {
            case 0:
                switch (key) {
                    case 1:
                    case 50:
                        jumpPressed = true;
                        setState((byte) 21);
                        break;
                    case 2:
                    case 52:
                        facingLeft = true;
                        leftPressed = true;
                        setState((byte) 1);
                        break;
                    case 5:
                    case 54:
                        facingLeft = false;
                        rightPressed = true;
                        setState((byte) 2);
                        break;
                    case 6:
                    case 56:
                        crouchPressed = true;
                        setState((byte) 3);
                        break;
                    case 42:
                        // After reset, weaponType is 2 or 3, so key 42 starts a shot or a throw,
                        // while key 53 starts attack kind 1.
                        subState = weaponType;
                        setState((byte) 7);
                        break;
                    case 48:
                        // Switches between 2 and 3; any other weaponType is left unchanged.
                        // Setting LevelScene.instance.animFrame to 0 restarts that animation on
                        // each switch.
                        if (weaponType == 2) {
                            LevelScene.instance.animFrame = 0;
                            weaponType = 3;
                        } else if (weaponType == 3) {
                            LevelScene.instance.animFrame = 0;
                            weaponType = 2;
                        }
                        break;
                    case 53:
                        subState = 1;
                        setState((byte) 7);
                        break;
                }
                break;
            case 3:
            case 7:
                // Here keys only set flags. When state 7 ends in idle, state 0 reads them on the
                // next update and starts walking or enters state 3, so a key pressed during an
                // attack takes effect afterwards unless it is released first.
                switch (key) {
                    case 2:
                    case 52:
                        leftPressed = true;
                        break;
                    case 5:
                    case 54:
                        rightPressed = true;
                        break;

                    case 6:
                    case 56:
                        crouchPressed = true;
                        break;
                }
                break;
            case 12:



                // Keys are dropped until attackTick exceeds attackDelay, three updates after the
                // hit. An accepted key zeroes attackTick again.
                if (attackTick > attackDelay) {
                    attackTick = 0;
                    switch (key) {
                        case 1:
                        case 50:
                            jumpPressed = true;
                            setState((byte) 21);
                            break;
                        case 2:
                        case 52:
                            facingLeft = true;
                            leftPressed = true;
                            setState((byte) 1);
                            break;
                        case 5:
                        case 54:
                            facingLeft = false;
                            rightPressed = true;
                            setState((byte) 2);
                            break;
                        case 6:
                        case 56:
                            // Crouch ends the hit early by clearing busy, which also lets damage
                            // land again.
                            busy = false;
                            crouchPressed = true;
                            setState((byte) 3);
                            break;
                        case 42:
                            subState = weaponType;
                            setState((byte) 7);
                            break;
                        case 48:
                            if (weaponType == 2) {
                                LevelScene.instance.animFrame = 0;
                                weaponType = 3;
                            } else if (weaponType == 3) {
                                LevelScene.instance.animFrame = 0;
                                weaponType = 2;
                            }
                            break;
                        case 53:
                            subState = 1;
                            setState((byte) 7);
                            break;
                    }
                }
                break;
            case 21:
            case 22:
                // Direction keys set the facing and the holding flags that move reads for air
                // control, but they don't change the state.
                switch (key) {
                    case 2:
                    case 52:
                        facingLeft = true;
                        holdingLeft = true;
                        leftPressed = true;
                        break;
                    case 5:
                    case 54:
                        facingLeft = false;
                        rightPressed = true;
                        holdingRight = true;
                        break;
                    case 6:
                    case 56:
                        crouchPressed = true;
                        break;
                }
                break;
        }
    }

    /**
     * Releasing any key, not only the one pressed, ends walking and state 3. In the other listed
     * states a release clears held directions and crouch without changing the state, which stops air
     * control.
     */
    public void onKeyReleased(int key) {

        switch (state) {
            case 1:
            case 2:
            case 3:
                setState((byte) 0);
                leftPressed = false;
                rightPressed = false;
                crouchPressed = false;
                break;
            case 5:
            case 6:
            case 7:
            case 12:
            case 17:
            case 21:
            case 22:
            case 25:
                holdingLeft = false;
                holdingRight = false;
                leftPressed = false;
                rightPressed = false;
                crouchPressed = false;
                break;
        }

    }
}
