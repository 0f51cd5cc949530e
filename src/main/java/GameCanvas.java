/*
 * Runs the game's screen flow on one MIDP canvas: a byte `state` chooses what paint draws and how
 * keyPressed reacts, and setState is the only place the code here assigns it. A background thread
 * asks for a repaint about every 100 ms, so each paint call is one frame, and the splash,
 * game-over, win and transition counters all count those frames. setState loads the images the
 * next screen needs into static fields and drops the ones it no longer needs before it switches,
 * so each draw method can rely on its images being present. Play itself (state 1) is handed to
 * LevelScene, while menus, help pages, the stage intro, boss dialogue, saved progress and looping
 * MIDI music are handled here.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Lays everything out for a fixed 176 by 220 display; the size is written as literals, so 88 and
 * 110 are the screen centre in every drawImage call. SOFT_KEY_RECTS and BANNER_RECTS are not
 * declared here and reach this class through SpriteTable.
 */
public class GameCanvas extends Canvas implements Runnable, SpriteTable {
    /**
     * Repaint loop thread; run() is its body and the constructor starts it.
     */
    Thread gameThread;
    /**
     * Built when the class is initialised, so the constructor runs only once, on first use of
     * GameCanvas.
     */
    public static GameCanvas instance = new GameCanvas();
    /**
     * Screen id that paint and keyPressed switch on. It stays 0 until the constructor's
     * setState(-2) returns, and paint draws nothing for 0, so frames the thread asks for before
     * then are blank.
     */
    byte state;
    /**
     * Level number that setState(17) uses to pick which level images to load; the code here always
     * takes it from stageOrder[storyIndex].
     */
    byte stage;
    //渲染属性
    static Image winImage;
    /**
     * Needed only by the first logo screen; setState(-1) releases it.
     */
    static Image logoImage;
    /**
     * Second logo image, released when setState(19) moves on to the title picture.
     */
    static Image logoAltImage;
    /**
     * Title picture for state 19, released on entering the main menu or a stage intro.
     */
    static Image mainSplash;
    static Image mainBackdrop;
    static Image menuImage;
    static Image cursorImage;
    static Image reserveImage1;
    static Image reserveImage2;
    static Image reserveImage3;
    static Image winBanner;
    static Image reserveImage4;
    static Image reserveImage5;
    static Image reserveImage6;
    static Image reserveImage7;
    static Image gameOverImage;
    static Image talk1Image;
    static Image talk2Image;
    static Image pauseImage;
    static Image softKeyImage;
    static Image helpImage;
    static Image playMenuImage;
    static Image interface1Image;
    static Image interface2Image;
    static Image interface3Image;
    static Image numberImage;
    static Image chapterTitleImage;
    static Image backdrop10Image;
    static Image woodFloorImage;
    static Image woodImage;
    static Image bowImage;
    static Image blood1Image;
    static Image blood2Image;
    static Image backdrop20Image;
    static Image backdrop22Image;
    static Image backdrop30Image;
    static Image backdrop31Image;
    static Image backdrop32Image;
    static Image backdrop33Image;
    static Image backdrop34Image;
    static Image backdrop35Image;

    /**
     * Level sprites: setState(17) loads them, some only for a given level, and setState(9) and
     * setState(10) release all of them except rainImage.
     */
    static Image playerImage;
    static Image enemy1Image;
    static Image enemy2Image;
    static Image enemy3Image;
    static Image enemy4Image;
    static Image mineImage;
    static Image arrowImage;
    static Image blastImage;
    static Image enemy3BulletImage;
    static Image enemy7Image;
    static Image enemy7BulletImage;
    static Image boss2BulletImage;
    static Image boss3Bullet1Image;
    static Image rainImage;
    static Image boss3Bullet2Image;
    static Image boss3Bullet3Image;
    static Image bunkerImage;
    static Image stickImage;
    static Image boss1Image;
    static Image boss2Image;
    static Image boss3Image;
    static Image bloodImage;

    /**
     * Set by hideNotify and cleared by showNotify, and read by the repaint thread. While it is
     * true, run() loops without sleeping or repainting.
     */
    volatile boolean paused = false;

    /**
     * Frames drawn by the main menu since the last accepted selection. It is reset only when a
     * selection is accepted and counts only while the main menu is drawn, so after returning from
     * any submenu the first five menu frames ignore confirm.
     */
    int menuCooldown;
    /**
     * Source rectangles {x, y, width, height} in talk2Image. Rows 0 to 4 are 24 by 24 portraits
     * picked through talkFace, row 5 is the arrow drawn while more text lies below, and row 6 the
     * arrow drawn while text lies above.
     */
    byte[][] frameRects = new byte[][]{
            //头像
            {0, 0, 24, 24},
            {24, 0, 24, 24},
            {48, 0, 24, 24},
            {0, 24, 24, 24},
            {24, 24, 24, 24},
            //下一页
            {48, 24, 7, 6},
            //上一页
            {55, 24, 7, 6}
    };
    static boolean chapter0Shown;
    static boolean chapter1Shown;
    static boolean chapter2Shown;
    static boolean chapter3Shown;
    static boolean chapter4Shown;
    static boolean chapter5Shown;
    static boolean chapter6Shown;
    static boolean chapter7Shown;

    // 每句对话使用的头像
    byte[][] talkFace = new byte[][]{
            {0, 1},
            {0},
            {0},
            {0},
            {2, 0, 2},
            {0, 3, 0},
            {4, 0, 4},
            {0}
    };
    /**
     * Boss and event dialogue indexed [chapter][line]. Each row must have as many entries as the
     * matching talkFace row (2, 1, 1, 1, 3, 3, 3, 1), because drawTalk reads
     * talkFace[chapter][line] for every line it shows.
     */
    String[][] dialogTexts = new String[][]{
            {
                    "纣王暴政，今我起三路兵马，欲助周王夺取天下。却被你们这些妖孽阻挡，使我大军无法前进。若再不让开道路，休怪我手下无情！"
                    , "就凭你一个人，也敢闯我西岐？今天就让你见识下我的厉害！"
            },
            {
                    "武器数量增加！！！"
            },
            {
                    "想不到这些可恶的妖孽居然敢暗算我！",
            },
            {
                    "想不到敌人居然设计了这样的陷阱。"
            },
            {
                    "你好大的胆子，竟然敢公开作乱。纣王平日有恩于我，今天若想从这过去，除非先杀了我！",
                    "你等为何要助纣为虐！若能迷途知返，我便可饶了你的性命！",
                    "哈哈，就你这样也能要我性命？那就看各自的本领吧，接招！"
            },
            {
                    "纣王残暴不仁，危害天下苍生，我劝你等回头是岸啊！",
                    "哈哈，我劝你回头是岸才是！我看你真是不知死活，居然敢来我西岐城内。今天我看你能否有本事出了此城！",
                    "大言不惭！看招！"
            },
            {
                    "你居然能闯到我这里来，看来你还是有些本领的，不如归顺于我，我向纣王保荐你，也好讨个封赏！",
                    "商纣王已使得民不聊生，所以我才要助周王推翻纣王暴政。若你能早点醒悟，加入我军，我现在可饶了你！",
                    "那看来没什么好商量的了，今天让你见识下我的厉害！"
            },
            {
                    "作乱妖孽已除，我要赶紧与大军会合，去推翻纣王！"
            }
    };

    //脚本阶段
    static byte chapter = 0;
    // 行
    static byte line = 0;
    //分行标记
    byte linesPerPage = 2;
    //上下翻页标记
    byte lineScroll = 0;
    /**
     * Number of starting rows the current dialogue line can scroll to. drawTalk recomputes it each
     * frame, and keyPressed in state 21 uses it to decide whether down scrolls or moves to the
     * next line.
     */
    int pageCount = 0;
    /**
     * Frame counter for the talk screen; only talkTick / 2 % 2 is used, to bob the page arrows by
     * one pixel.
     */
    int talkTick;
    //转场标记
    int transitionStep;
    /**
     * Zero-based page of the list drawPagedList shows. Key handlers can push it to listPageTotal,
     * and drawPagedList wraps it back into range on the next frame.
     */
    byte listPage = 0;
    /**
     * 共分页
     */
    int listPageTotal;
    /**
     * 页显示行
     */
    byte itemsPerPage = 7;
    /**
     * 菜单选项
     */
    int optionIndex = 0;
    /**
     * 主菜单选项
     */
    int mainMenuIndex = 0;
    /**
     * 启动界面延迟
     */
    int splashTick;
    /**
     * Frames the current logo has been on screen, compared with splashDuration. keyPressed zeroes
     * it when moving from one logo screen to the next.
     */
    byte splashCounter = 0;
    /**
     * 启动界面延迟
     */
    byte splashDuration = 10;
    /**
     * Frames since a screen was entered, counted in paint only for states -1, 17 and 19.
     * keyPressed for those states ignores keys until it passes 8 (or 10 for state 17) and then
     * zeroes it.
     */
    int frameTick;
    int gameOverTick;
    /**
     * 显示时间
     */
    byte gameOverDuration = 20;
    int winTick;
    /**
     * The win picture stays for the same 20 frames before drawWinScreen moves on.
     */
    byte winDuration = 20;

    /**
     * 玩法选项
     */
    static int playMenuIndex;
    /**
     * Where back leads from the sound and help menus: 0 returns to the main menu (state 4), 1 to
     * the in-game menu (state 11). Whichever menu opens them sets it.
     */
    byte playMode;
    /**
     * Chooses what back does on the pause screen: 0 goes through the curtain transition of state
     * 18, which resets the level, and 1 resumes play directly.
     */
    byte pauseMode;
    /**
     * 切换状态期间屏蔽按键
     */
    boolean inputEnabled = true;
    /**
     * Maps story progress to a level number: storyIndex 0 plays level 3, 1 plays level 1, and 2
     * plays level 2. chapterNames and storyTexts are indexed by the same storyIndex, so all three
     * arrays need three entries.
     */
    byte[] stageOrder = new byte[] { 3, 1, 2 };
    /**
     * Chapter reached, 0 to 2. It is written to record slot 5 by in-game menu entries 3 and 4 and
     * after the last win, and main menu entry 1 reads it back from there.
     */
    int storyIndex;

    /**
     * Text of the stage intro, set only through setDialogText.
     */
    String dialogText;
    /**
     * Characters per row of the stage intro. setDialogText and drawDialogText both divide by it,
     * so they cut rows at the same places.
     */
    int charsPerLine = 8;
    /**
     * Row count of dialogText, rounded up by setDialogText.
     */
    int dialogLines = 0;
    int dialogScroll = 0;
    /**
     * True while the stage intro is running. drawStageIntro switches to the curtain transition on
     * the first frame after drawDialogText clears it.
     */
    boolean dialogActive = false;
    /**
     * When true, drawDialogText advances the intro by itself, one row per charDelay + 1 frames.
     */
    boolean dialogAutoScroll = false;
    byte dialogCharTick = 0;
    /**
     * Frames between automatic intro rows, minus one: the counter runs from 0 to 15, so a row
     * advances on every sixteenth frame.
     */
    byte charDelay = 15;
    /**
     * Counts frames only once the intro has scrolled near its end, and ends the intro when it
     * passes 200. Confirm in state 17 sets it to 201, which ends the intro on the next frame that
     * also meets the scroll condition.
     */
    short dialogTimer = 0;

    /**
     * Chapter titles shown by drawStageIntro, indexed by storyIndex like storyTexts below.
     */
    String[] chapterNames = new String[] { "兵伐西岐", "岐城大战", "破诛仙阵" };
    String[] storyTexts = new String[] {
            "纣王暴政，使得民不聊生。于是姜子牙决定兵分三路，推翻纣王，拯救天下苍生！",
            "原来还有这么多的妖怪在助纣为虐，今天一定要消灭它们！",
            "此诛仙阵易守难攻，需多加小心啊！"
    };

    /**
     * Highlighted row of the sound menu, 0 for on and 1 for off. The sound menu's keys change it
     * together with musicOn, and both start in the off position.
     */
    byte soundIndex = 1;
    /**
     * Resource stream behind musicPlayer; playMusic closes it before opening the next one.
     */
    InputStream musicStream;
    /**
     * Static so the static resumeMusic and stopMusic can reach the one player the canvas creates.
     */
    private static Player musicPlayer;
    /**
     * Only resumeMusic reads this. Turning it on in the sound menu starts nothing by itself;
     * playback begins the next time resumeMusic runs.
     */
    static boolean musicOn = false;


    /**
     * Starts the repaint thread before the first setState, then loads the first logo, selects the
     * level of chapter 0 and prepares MIDI track 0 without playing it.
     */
    public GameCanvas() {
        gameThread = new Thread(this);
        this.setFullScreenMode(true);
        gameThread.start();
        setState((byte) -2);
        stage = stageOrder[0];
        storyIndex = 0;
        playMusic(0);
    }

    /**
     * Switches screens in three steps: block key input; load this state's images, each only when
     * its field is null, and null the ones the new screen does not use; then unblock input and
     * publish the new state. Because state is written last, paint keeps drawing the previous
     * screen during loading rather than a screen whose images are still null. States missing from
     * the switch, such as 13 to 15 and 18, load nothing and use images loaded by the screen that
     * leads to them.
     */
    void setState(byte s) {
        // keyPressed checks this flag before anything else, so keys pressed during the loads below
        // are dropped, not queued.
        inputEnabled = false;
        switch (s) {
            case -2:
                // First logo; it is loaded here and released when state -1 begins.
                if (logoImage == null) {
                    logoImage = GraphicsUtil.loadImage("logo");
                }
                break;
            // Second logo: frees the first one before loading its own picture.
            case -1:
                logoImage = null;
                if (logoAltImage == null) {
                    logoAltImage = GraphicsUtil.loadImage("logo1");
                }
                break;
            // Entering play restarts the music when sound is on. States 4, 9, 10, 11 and 12 stop
            // it instead.
            case 1:
                resumeMusic();
                break;
            // Main menu: releases the title, game-over, win, softkey, help and in-game menu
            // images, and keeps the menu sheet, backdrop and cursor.
            case 4:
                stopMusic();
                mainSplash = null;
                gameOverImage = null;
                winImage = null;
                softKeyImage = null;
                helpImage = null;
                playMenuImage = null;
                if (mainBackdrop == null) {
                    mainBackdrop = GraphicsUtil.loadImage("main1");
                }
                if (menuImage == null) {
                    menuImage = GraphicsUtil.loadImage("menu");
                }
                if (cursorImage == null) {
                    cursorImage = GraphicsUtil.loadImage("cur");
                }
                break;
            // Help menu: needs the help sheet for its entries, the cursor, and the softkey sheet
            // for the corner labels.
            case 5:
                playMenuImage = null;
                if (menuImage == null) {
                    menuImage = GraphicsUtil.loadImage("menu");
                }
                if (mainBackdrop == null) {
                    mainBackdrop = GraphicsUtil.loadImage("main1");
                }
                if (helpImage == null) {
                    helpImage = GraphicsUtil.loadImage("help");
                }
                if (cursorImage == null) {
                    cursorImage = GraphicsUtil.loadImage("cur");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                break;
            // Rank screen: draws no cursor, so it is released.
            case 6:
                cursorImage = null;
                if (mainBackdrop == null) {
                    mainBackdrop = GraphicsUtil.loadImage("main1");
                }
                if (menuImage == null) {
                    menuImage = GraphicsUtil.loadImage("menu");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                break;
            // Credits screen: like the rank screen, it releases the cursor and keeps the backdrop,
            // menu and softkey sheets.
            case 7:
                cursorImage = null;
                if (mainBackdrop == null) {
                    mainBackdrop = GraphicsUtil.loadImage("main1");
                }
                if (menuImage == null) {
                    menuImage = GraphicsUtil.loadImage("menu");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                break;
            // Game over: releases every level image except rainImage, plus the softkey sheet,
            // before loading the game-over picture.
            case 9:
                stopMusic();
                backdrop10Image = null;
                woodImage = null;
                woodFloorImage = null;
                enemy1Image = null;
                enemy2Image = null;
                enemy3Image = null;
                enemy3BulletImage = null;
                enemy4Image = null;
                bunkerImage = null;
                boss1Image = null;
                backdrop20Image = null;
                backdrop22Image = null;
                boss2Image = null;
                boss2BulletImage = null;
                backdrop30Image = null;
                backdrop31Image = null;
                backdrop32Image = null;
                backdrop33Image = null;
                backdrop34Image = null;
                backdrop35Image = null;
                enemy7Image = null;
                enemy7BulletImage = null;
                stickImage = null;
                boss3Image = null;
                boss3Bullet1Image = null;
                boss3Bullet2Image = null;
                boss3Bullet3Image = null;
                interface1Image = null;
                interface2Image = null;
                interface3Image = null;
                numberImage = null;
                chapterTitleImage = null;
                playerImage = null;
                mineImage = null;
                bowImage = null;
                blood1Image = null;
                blood2Image = null;
                arrowImage = null;
                blastImage = null;
                bloodImage = null;
                softKeyImage = null;
                if (gameOverImage == null) {
                    gameOverImage = GraphicsUtil.loadImage("gameover");
                }
                break;
            // Win screen: makes the same releases as game over and then loads the win picture.
            case 10:
                stopMusic();
                backdrop10Image = null;
                woodImage = null;
                woodFloorImage = null;
                enemy1Image = null;
                enemy2Image = null;
                enemy3Image = null;
                enemy3BulletImage = null;
                enemy4Image = null;
                bunkerImage = null;
                boss1Image = null;
                backdrop20Image = null;
                backdrop22Image = null;
                boss2Image = null;
                boss2BulletImage = null;
                backdrop30Image = null;
                backdrop31Image = null;
                backdrop32Image = null;
                backdrop33Image = null;
                backdrop34Image = null;
                backdrop35Image = null;
                enemy7Image = null;
                enemy7BulletImage = null;
                stickImage = null;
                boss3Image = null;
                boss3Bullet1Image = null;
                boss3Bullet2Image = null;
                boss3Bullet3Image = null;
                interface1Image = null;
                interface2Image = null;
                interface3Image = null;
                numberImage = null;
                chapterTitleImage = null;
                playerImage = null;
                mineImage = null;
                bowImage = null;
                blood1Image = null;
                blood2Image = null;
                arrowImage = null;
                blastImage = null;
                bloodImage = null;
                softKeyImage = null;
                if (winImage == null) {
                    winImage = GraphicsUtil.loadImage("win");
                }
                break;
            // In-game menu: level images are left alone here, so a return to state 1 reloads
            // nothing.
            case 11:
                stopMusic();
                helpImage = null;
                if (mainBackdrop == null) {
                    mainBackdrop = GraphicsUtil.loadImage("main1");
                }
                if (playMenuImage == null) {
                    playMenuImage = GraphicsUtil.loadImage("playmenu");
                }
                if (cursorImage == null) {
                    cursorImage = GraphicsUtil.loadImage("cur");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                break;
            // Pause: stops the music and loads the pause panel and the softkey sheet.
            case 12:
                stopMusic();
                if (pauseImage == null) {
                    pauseImage = GraphicsUtil.loadImage("pause");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                break;
            // Stage intro: prepares the intro text for storyIndex, releases menu images, then
            // loads the sprites of level `stage` and after them the images every level shares. The
            // null checks keep images that an earlier level already loaded, such as enemy4, which
            // levels 1 to 3 all use. Nothing here releases the images of another level.
            case 17:
                setDialogText(storyTexts[storyIndex]);
                mainSplash = null;
                mainBackdrop = null;
                cursorImage = null;
                winImage = null;
                menuImage = null;
                switch (stage) {
                    case 1:
                        if (backdrop10Image == null) {
                            backdrop10Image = GraphicsUtil.loadImage("backdrop10");
                        }
                        if (woodImage == null) {
                            woodImage = GraphicsUtil.loadImage("wood");
                        }
                        if (woodFloorImage == null) {
                            woodFloorImage = GraphicsUtil.loadImage("woodfloor");
                        }
                        if (enemy1Image == null) {
                            enemy1Image = GraphicsUtil.loadImage("enemy1");
                        }
                        if (enemy2Image == null) {
                            enemy2Image = GraphicsUtil.loadImage("enemy2");
                        }
                        if (enemy3Image == null) {
                            enemy3Image = GraphicsUtil.loadImage("enemy3");
                        }
                        if (enemy3BulletImage == null) {
                            enemy3BulletImage = GraphicsUtil.loadImage("enemy3bullet");
                        }
                        if (enemy4Image == null) {
                            enemy4Image = GraphicsUtil.loadImage("enemy4");
                        }
                        if (bunkerImage == null) {
                            bunkerImage = GraphicsUtil.loadImage("bunker");
                        }
                        if (boss1Image == null) {
                            boss1Image = GraphicsUtil.loadImage("boss1");
                        }
                        break;
                    case 2:
                        if (backdrop20Image == null) {
                            backdrop20Image = GraphicsUtil.loadImage("backdrop20");
                        }
                        if (backdrop22Image == null) {
                            backdrop22Image = GraphicsUtil.loadImage("backdrop22");
                        }
                        if (enemy4Image == null) {
                            enemy4Image = GraphicsUtil.loadImage("enemy4");
                        }
                        if (enemy2Image == null) {
                            enemy2Image = GraphicsUtil.loadImage("enemy2");
                        }
                        if (enemy7Image == null) {
                            enemy7Image = GraphicsUtil.loadImage("enemy7");
                        }
                        if (enemy7BulletImage == null) {
                            enemy7BulletImage = GraphicsUtil.loadImage("enemy7bullet");
                        }
                        if (boss2Image == null) {
                            boss2Image = GraphicsUtil.loadImage("boss2");
                        }
                        if (boss2BulletImage == null) {
                            boss2BulletImage = GraphicsUtil.loadImage("boss2Bullet");
                        }
                        break;
                    case 3:
                        if (backdrop30Image == null) {
                            backdrop30Image = GraphicsUtil.loadImage("backdrop30");
                        }
                        if (backdrop31Image == null) {
                            backdrop31Image = GraphicsUtil.loadImage("backdrop31");
                        }
                        if (backdrop32Image == null) {
                            backdrop32Image = GraphicsUtil.loadImage("backdrop32");
                        }
                        if (backdrop33Image == null) {
                            backdrop33Image = GraphicsUtil.loadImage("backdrop33");
                        }
                        if (backdrop34Image == null) {
                            backdrop34Image = GraphicsUtil.loadImage("backdrop34");
                        }
                        if (backdrop35Image == null) {
                            backdrop35Image = GraphicsUtil.loadImage("backdrop35");
                        }
                        if (enemy4Image == null) {
                            enemy4Image = GraphicsUtil.loadImage("enemy4");
                        }
                        if (enemy7Image == null) {
                            enemy7Image = GraphicsUtil.loadImage("enemy7");
                        }
                        if (enemy7BulletImage == null) {
                            enemy7BulletImage = GraphicsUtil.loadImage("enemy7bullet");
                        }
                        if (stickImage == null) {
                            stickImage = GraphicsUtil.loadImage("stick");
                        }
                        if (boss3Image == null) {
                            boss3Image = GraphicsUtil.loadImage("boss3");
                        }
                        if (boss3Bullet1Image == null) {
                            boss3Bullet1Image = GraphicsUtil.loadImage("boss3bullet1");
                        }
                        if (boss3Bullet2Image == null) {
                            boss3Bullet2Image = GraphicsUtil.loadImage("boss3bullet2");
                        }
                        if (boss3Bullet3Image == null) {
                            boss3Bullet3Image = GraphicsUtil.loadImage("boss3bullet3");
                        }
                        break;
                    default:
                        break;
                }
                if (interface1Image == null) {
                    interface1Image = GraphicsUtil.loadImage("interface1");
                }
                if (interface2Image == null) {
                    interface2Image = GraphicsUtil.loadImage("interface2");
                }
                if (interface3Image == null) {
                    interface3Image = GraphicsUtil.loadImage("interface3");
                }
                if (numberImage == null) {
                    numberImage = GraphicsUtil.loadImage("number");
                }
                if (chapterTitleImage == null) {
                    chapterTitleImage = GraphicsUtil.loadImage("zi");
                }
                if (playerImage == null) {
                    playerImage = GraphicsUtil.loadImage("player");
                }
                if (mineImage == null) {
                    mineImage = GraphicsUtil.loadImage("mine");
                }
                if (bowImage == null) {
                    bowImage = GraphicsUtil.loadImage("bow");
                }
                if (blood1Image == null) {
                    blood1Image = GraphicsUtil.loadImage("blood1");
                }
                if (blood2Image == null) {
                    blood2Image = GraphicsUtil.loadImage("blood2");
                }
                if (arrowImage == null) {
                    arrowImage = GraphicsUtil.loadImage("arrow");
                }
                if (blastImage == null) {
                    blastImage = GraphicsUtil.loadImage("blast");
                }
                if (bloodImage == null) {
                    bloodImage = GraphicsUtil.loadImage("blood");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                if (rainImage == null) {
                    rainImage = GraphicsUtil.loadImage("rain");
                }
                break;
            // Title picture: releases the second logo.
            case 19:
                logoAltImage = null;
                if (mainSplash == null) {
                    mainSplash = GraphicsUtil.loadImage("main");
                }
                break;
            // Sound menu: needs the menu sheet for its title, the backdrop and the softkey sheet.
            case 20:
                if (menuImage == null) {
                    menuImage = GraphicsUtil.loadImage("menu");
                }
                if (mainBackdrop == null) {
                    mainBackdrop = GraphicsUtil.loadImage("main1");
                }
                if (softKeyImage == null) {
                    softKeyImage = GraphicsUtil.loadImage("softkey");
                }
                break;
            // Dialogue: loads only the box and portrait sheets, and leaves the level images alone
            // because drawTalk paints the level behind the box.
            case 21:
                if (talk1Image == null) {
                    talk1Image = GraphicsUtil.loadImage("talk1");
                }
                if (talk2Image == null) {
                    talk2Image = GraphicsUtil.loadImage("talk2");
                }
                break;
        }
        inputEnabled = true;
        state = s;
    }

    // 显示
    public void showNotify() {
        // MIDP calls this when the canvas becomes visible. Clearing paused lets run() repaint
        // again, and the music restarts only when the game was in play.
        paused = false;
        switch (state) {
            //恢复音效
            case 1:
                resumeMusic();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the canvas is hidden. state is left unchanged, so the same screen comes back
     * when showNotify runs.
     */
    public void hideNotify() {
        paused = true;
        stopMusic();
    }

    /**
     * Repaint loop, about ten frames a second while visible. It has no exit, and while paused it
     * spins without sleeping or repainting.
     */
    public void run() {
        // 主循环
        while (true) {
            if (paused) {
                continue;
            }
            try {
                // 降低CPU使用率
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
            // 触发绘制
            repaint();
        }
    }

    /**
     * Draws one frame for the current state. Several draw methods also advance timers and call
     * setState, so most timed screen changes happen inside this callback. States -1, 17 and 19
     * count frames here for keyPressed's delay checks.
     */
    public void paint(Graphics g) {
        switch (state) {
            // logo画面
            case -2:
                drawLogoSplash(g);
                break;
            // logo备用画面
            case -1:
                frameTick++;
                drawLogoSplashAlt(g);
                break;
            // 进游戏画面=游戏主逻辑
            case 1:
                // 获取单例并执行一帧
                LevelScene.instance.runFrame(g);
                break;
            case 4:
                drawMainMenu(g);
                break;
            case 5:
                drawOptionsMenu(g);
                break;
            case 6:
                drawRankMenu(g);
                break;
            case 7:
                drawCredits(g);
                break;
            //游戏结束画面
            case 9:
                drawGameOver(g);
                break;
            //游戏胜利画面
            case 10:
                drawWinScreen(g);
                break;
            case 11:
                drawPlayMenu(g);
                break;
            case 12:
                drawPauseMenu(g);
                break;
            case 13:
                drawHelpStory(g);
                break;
            case 14:
                drawHelpGameplay(g);
                break;
            case 15:
                drawHelpControls(g);
                break;
            case 17:
                frameTick++;
                drawStageIntro(g);
                break;
            case 18:
                drawStageFadeOut(g);
                break;
            case 19:
                frameTick++;
                drawSplashMain(g);
                break;
            case 20:
                drawSoundMenu(g);
                break;
            // 对话
            case 21:
                drawTalk(g);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the current level frame and HUD, then a dialogue box for dialogTexts[chapter][line]
     * over them. Portrait 0 draws the box unmirrored with the face on the left; 9 draws the box
     * with no face; other values mirror the box and put the face 98 px further right. Two rows of
     * six characters are shown from row lineScroll, with arrows when the line can scroll.
     */
    void drawTalk(Graphics g) {
        talkTick++;
        LevelScene.instance.levelScreen.paint(g);
        LevelScene.instance.drawHud(g);
        //起点
        int x = 24;
        int y = 65;
        int numberOffsetX = 12;
        int numberOffsetY = 32;
        // 计算对话可翻页数
        pageCount = dialogTexts[chapter][line].length() % 6 == 0 ?
                dialogTexts[chapter][line].length() / 6 : dialogTexts[chapter][line].length() / 6 + 1;
        // Rows needed at six characters each, rounded up, minus the two visible rows, plus one,
        // gives the number of starting rows. Example: 20 characters need 4 rows, so pageCount is 3
        // and lineScroll runs from 0 to 2. A line of six characters or fewer gives 0, and no arrow
        // is drawn.
        pageCount = pageCount - linesPerPage + 1;
        //当前头像
        byte activeFrame = talkFace[chapter][line];
        //绘制左或右对话框
        if (activeFrame == 0 || activeFrame == 8) {
            //绘制背景轮廓
            GraphicsUtil.drawAnchored(g, talk1Image, x, y, 0, 0, talk1Image.getWidth(), talk1Image.getHeight(),
                    // top | left
                    4 | 16);
            //绘制角色
            GraphicsUtil.drawAnchored(g, talk2Image, x + numberOffsetX / 2, y + 5, frameRects[activeFrame][0],
                    frameRects[activeFrame][1], frameRects[activeFrame][2], frameRects[activeFrame][3], 4 | 16);
        } else if (activeFrame == 9) {
            //绘制左侧背景轮廓
            GraphicsUtil.drawAnchored(g, talk1Image, x, y, 0, 0, talk1Image.getWidth(),
                    talk1Image.getHeight(), 4 | 16);
        } else {
            //绘制右侧背景轮廓
            GraphicsUtil.drawMirroredIfVisible(g, talk1Image, x, y, 0, 0, talk1Image.getWidth(), talk1Image.getHeight(),
                    4 | 16);
            //绘制角色
            GraphicsUtil.drawAnchored(g, talk2Image, x + 98, y + 5,
                    frameRects[activeFrame][0], frameRects[activeFrame][1], frameRects[activeFrame][2], frameRects[activeFrame][3], 4 | 16);
        }

        // Upper arrow while rows above are hidden, drawn at x 85 and moved up one pixel on
        // alternate pairs of frames.
        if (lineScroll > 0) {
            //上方图标
            GraphicsUtil.drawAnchored(g, talk2Image, 176 / 2 - 3, y + 22 - talkTick / 2 % 2, frameRects[6][0],
                    frameRects[6][1], frameRects[6][2], frameRects[6][3], 4 | 16);
        }
        // Lower arrow while lineScroll can still grow. It is drawn 82 px below the box top (94
        // minus 12) and bobs down while the upper arrow bobs up.
        if (lineScroll < pageCount - 1) {
            //下方图标
            GraphicsUtil.drawAnchored(g, talk2Image, 176 / 2 - 3, y + 94 - numberOffsetX + talkTick / 2 % 2, frameRects[5][0],
                    frameRects[5][1], frameRects[5][2], frameRects[5][3], 4 | 16);
        }
        //绘制对话文字
        drawWrappedText(g, dialogTexts[chapter][line], linesPerPage, lineScroll, (byte) 6, (short) (176 / 2), (short) (y + numberOffsetY));
    }

    //按固定字数分行，从第startRow行开始显示lines行
    void drawWrappedText(Graphics g, String text, byte lines, byte startRow, byte length, short x, short y) {
        // Shows `lines` rows of `length` characters, starting at row startRow. The last row
        // takes whatever is left. Example: 20 characters at 6 per row make 4 rows, and the last
        // holds characters 18 to 20. Rows are 20 px apart and anchored top and horizontal centre
        // at x.
        int dialogLen = text.length();
        // Counting the partial last row as a full one keeps the final characters from being
        // dropped. The loop then stops after `lines` rows or at the end of the text, whichever
        // comes first.
        int remainder = dialogLen % length;
        int totalLines = remainder == 0 ? dialogLen / length : dialogLen / length + 1;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        //控制行数
        for (int i = 0; i < lines && i < totalLines - startRow; i++) {
            //截取一行文字
            if (startRow + i < totalLines - 1) {
                // Rows before the last are cut at exactly `length` characters. The else branch
                // takes the tail, so a short last row does not run past the end of the string.
                g.drawString(text.substring((startRow + i) * length, (startRow + i + 1) * length),
                        x, y + i * 20, 1 | 16);
            } else {
                g.drawString(text.substring((startRow + i) * length, dialogLen),
                        x, y + i * 20, 1 | 16);
            }
        }
    }

    /**
     * Curtain transition into play: each frame repaints the reset level and covers it with two
     * black bars whose gap grows 16 px per frame from the centre. transitionStep is 1 to 11 while
     * the bars are drawn (11 gives them width 0), reaches 12 on the next frame with nothing drawn,
     * then goes back to 0 and play starts, so the transition takes 12 frames. resetLevel runs on
     * each of those frames.
     */
    void drawStageFadeOut(Graphics g) {
        LevelScene.instance.resetLevel();
        LevelScene.instance.levelScreen.paint(g);
        g.setColor(0x000000);
        if (transitionStep++ < 11) {
            // At step 1 the left bar is 80 px wide and the right bar starts at x 96, leaving a 16
            // px gap.
            g.fillRect(0, 0, 88 - transitionStep * 8, 220);
            g.fillRect(88 + transitionStep * 8, 0, 88 - transitionStep * 8, 220);
        }
        if (transitionStep == 12) {
            transitionStep = 0;
            setState((byte) 1);
        }
    }

    /**
     * Shows the chapter name and the scrolling intro on black. Once drawDialogText marks the text
     * finished, the next frame switches to the curtain transition (state 18). The skip hint is
     * always drawn; keyPressed in state 17 does the skipping through dialogTimer.
     */
    void drawStageIntro(Graphics g) {
        fillScreen(g, 0x000000);
        g.setColor(0x00EE0E0E);
        g.drawString(chapterNames[storyIndex], 88, 14,
                // 上中
                16 | 1);
        if (dialogActive) {
            drawDialogText(g, 38, 0x00FFFFFF);
        } else {
            setState((byte) 18);
        }
        String skipHint = "按确定键跳过";
        g.setColor(0x00D6EE0E);
        g.drawString(skipHint, 88, 188,
                // 上中
                16 | 1);
    }

    /**
     * In-game menu with five entries taken from 49 by 13 cells of playMenuImage, 26 px apart from
     * y 44. Each row is first drawn from the x 49 column, then the selected row is redrawn from
     * the x 0 column with the cursor 20 px to its left. SOFT_KEY_RECTS entries 2 and 3 go in the
     * bottom-left and bottom-right corners.
     */
    void drawPlayMenu(Graphics g) {
        fillScreen(g, 0x000000);
        g.drawImage(mainBackdrop, 88, 110, 1 | 2);
        int menuX = 66;
        int menuY = 44;
        int step = 26;
        for (int i = 0; i < 5; i++) {
            GraphicsUtil.drawAnchored(g, playMenuImage, menuX, menuY + i * step, 49, i * 13, 49, 13,
                    // 上左
                    16 | 4);
        }
        GraphicsUtil.drawAnchored(g, playMenuImage, menuX, menuY + playMenuIndex * step, 0, 13 * playMenuIndex,
                49, 13,
                // 上左
                16 | 4);
        GraphicsUtil.drawAnchored(g, cursorImage, menuX - 20, menuY + playMenuIndex * step, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                //top | left
                4 | 16);
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 174, 220 - 14, SOFT_KEY_RECTS[2][0], SOFT_KEY_RECTS[2][1], SOFT_KEY_RECTS[2][2], SOFT_KEY_RECTS[2][3],
                // 上左
                16 | 4);
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    /**
     * Paints no background, only the pause panel with its top-left at (76, 100) and the right
     * corner label.
     */
    void drawPauseMenu(Graphics g) {
        GraphicsUtil.drawAnchored(g, pauseImage, 176 - 100, 220 - 120, 0, 0, pauseImage.getWidth(), pauseImage.getHeight(),
                // 上左
                4 | 16);
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 16, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    /**
     * First help page: the backdrop, the title cell at y 0 of helpImage's x 49 column, and eleven
     * text rows paged seven at a time, so drawPagedList shows two pages.
     */
    void drawHelpStory(Graphics g) {
        fillScreen(g, 0x000000);
        g.drawImage(mainBackdrop, 88, 110, 1 | 2);
        GraphicsUtil.drawAnchored(g, helpImage, 176 / 2 - 24, 220 / 2 - 96, 49, 0, 49, 13,
                // 上左
                16 | 4);
        String[] story = new String[] {
                "话说姜子牙三路分兵", "，欲助周王夺取天下", "之际，却遇上鬼怪作", "乱，三路大军皆无法",
                "前进。无奈之下，姜", "子牙只得安顿好大军", "，而孤身前去消灭鬼", "怪。究竟姜子牙能否",
                "平定三路鬼怪之乱，", "而让大军顺利通过，", "就要看玩家的努力了！"
        };
        drawPagedList(g, story, "");
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                16 | 4);
    }

    /**
     * Second help page: title cell at y 13. Its eight rows give two pages, the second holding a
     * single row.
     */
    void drawHelpGameplay(Graphics g) {
        fillScreen(g, 0x000000);
        g.drawImage(mainBackdrop, 88, 110, 1 | 2);
        GraphicsUtil.drawAnchored(g, helpImage, 176 / 2 - 24, 220 / 2 - 96, 49, 13, 49, 13,
                // 上左
                16 | 4);
        String[] lines = new String[] {
                "游戏中，玩家控制着", "主角姜子牙，去消灭", "阻挡三路大军的鬼怪", "。玩家需要合理的运",
                "用自己的技能和仙术", "，便可以制服作乱的", "鬼怪。具体的游戏操", "作，见按键信息。"
        };
        drawPagedList(g, lines, "");
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    /**
     * Controls page: title cell at y 26. Its eighteen rows give (17 / 7) + 1 = 3 pages.
     */
    void drawHelpControls(Graphics g) {
        fillScreen(g, 0x000000);
        g.drawImage(mainBackdrop, 88, 110, 1 | 2);
        GraphicsUtil.drawAnchored(g, helpImage, 176 / 2 - 24, 220 / 2 - 96, 49, 26, 49, 13,
                // 上左
                16 | 4);
        String[] controls = new String[] {
                "方向键上/数字键", "2：控制主角向上", "跳跃", "方向键左/数字键", "4：控制主角向左", "走",
                "方向键右/数字键", "6：控制主角向右", "走", "方向键下/数字键", "8：控制主角蹲下", "方向键上/数字键",
                "2：主角跳跃", "数字键5：攻击", "数字键0：切换武器", "*键：发大招", "左软键：确定/暂停",
                "右软键：返回/菜单"
        };
        drawPagedList(g, controls, "");
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    //分页业务 总项目 标题
    void drawPagedList(Graphics g, String[] lines, String title) {
        // Pages of seven, rounded up: 18 rows give 3 pages. An empty array still gives one page,
        // since -1 / 7 is 0 in Java.
        listPageTotal = (lines.length - 1) / itemsPerPage + 1;
        // Down in keyPressed can leave listPage equal to listPageTotal, and this wraps it to 0.
        // Adding listPageTotal before the modulo also brings a negative page into range: with 3
        // pages, -1 becomes 2.
        if (listPage >= listPageTotal || listPage < 0) {
            listPage = (byte) ((listPage + listPageTotal) % listPageTotal);
        }
        int startIndex = listPage * itemsPerPage;

        int titleX = 176 / 2 - 25;
        int titleY = 20;
        g.setColor(0x00CC9933);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(title, titleX, titleY,
                // top | left
                4 | 16);

        int pageX = 40;
        int pageY = 40;
        int pageStep = 20;
        g.setColor(0x0028E33A);
        //绘制文字 前7项
        for (int i = 0; i < itemsPerPage && startIndex + i < lines.length; i++) {
            // Rows are centred on x 88 and spaced 20 px from y 40, so seven rows end at y 160. The
            // k/n page counter sits below them at (80, 184).
            g.drawString(lines[startIndex + i], 88, pageY + i * pageStep,
                    // top | hcenter
                    1 | 16);
        }

        g.drawString((listPage + 1) + "/" + listPageTotal, pageX + 40, pageY + 144,
                // top | left
                4 | 16);
    }

    /**
     * Help menu: a title cell from menuImage, then three entries from helpImage 40 px apart, drawn
     * with the same plain-then-selected redraw as the in-game menu and selected by optionIndex (0
     * to 2).
     */
    void drawOptionsMenu(Graphics g) {
        fillScreen(g, 0x00FFFFFF);
        g.drawImage(mainBackdrop, 88, 110, 1 | 2);
        GraphicsUtil.drawAnchored(g, menuImage, 64, 14, 50, 39, 50, 13,
                // 上左
                16 | 4);
        int x = 66;
        int y = 60;
        int step = 40;
        for (int i = 0; i < 3; i++) {
            GraphicsUtil.drawAnchored(g, helpImage, x, y + step * i, 49, i * 13, 49, 13,
                    // 上左
                    16 | 4);
        }
        GraphicsUtil.drawAnchored(g, helpImage, x, y + step * optionIndex, 0, 13 * optionIndex, 49, 13,
                // 上左
                16 | 4);
        GraphicsUtil.drawAnchored(g, cursorImage, x - 20, y + step * optionIndex, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                //top | left
                4 | 16);
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 174, 220 - 14, SOFT_KEY_RECTS[2][0], SOFT_KEY_RECTS[2][1], SOFT_KEY_RECTS[2][2], SOFT_KEY_RECTS[2][3],
                // 上左
                16 | 4);
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    /**
     * Lists record slots 0 to 4 as ranks 1 to 5, 25 px apart. Each loadRank call builds a new
     * RecordStorage, so every frame reads all five slots again.
     */
    void drawRankMenu(Graphics g) {
        fillScreen(g, 0x00663300);
        g.drawImage(mainBackdrop, 176 / 2, 220 / 2, 1 | 2);
        GraphicsUtil.drawAnchored(g, menuImage, 64, 14, 50, 52, 50, 13,
                //top | left
                4 | 16);
        //显示英雄榜
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x0028E33A);
        int px = 40;
        int py = 48;
        int pStep = 25;
        for (int i = 1; i <= 5; i++) {
            g.drawString("第  " + String.valueOf(i) + "  名:    " + loadRank(i - 1), px, py + (i - 1) * pStep, 4 | 16);
        }
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    /**
     * Credit lines go through drawPagedList. Six lines fit on one page, so the counter reads 1/1,
     * and the paging keys in state 7 only wrap back to page 0.
     */
    void drawCredits(Graphics g) {
        fillScreen(g, 0x000000);
        g.drawImage(mainBackdrop, 176 / 2, 220 / 2, 1 | 2);
        GraphicsUtil.drawAnchored(g, menuImage, 64, 14, 50, 65, 50, 13,
                // 上左
                16 | 4);
        String[] credits = new String[] {
                "发行:示例发行", "service@publisher.example", "客服电话:", "000-00000000", "制作:示例工作室",
                "www.studio.example"
        };
        drawPagedList(g, credits, "");
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                // 上左
                16 | 4);
    }

    /**
     * Shows the title picture for 20 frames, then opens the main menu. keyPressed in state 19 can
     * leave earlier, once frameTick passes 8. splashTick is zeroed on the timed exit.
     */
    void drawSplashMain(Graphics g) {
        if (splashTick++ < 20) {
            g.drawImage(mainSplash, 88, 110, 1 | 2);
        } else {
            // 重置计数器
            splashTick = 0;
            setState((byte) 4);
        }
    }

    // 绘制启动画面
    public void drawLogoSplash(Graphics g) {
        // Shows the first logo while splashCounter is 1 to 9, so for nine frames. On the tenth it
        // feeds key code 48, the digit 0, through keyPressed, which leaves state -2 as any key
        // would.
        if (++splashCounter < splashDuration) {
            fillScreen(g, 0x00FFFFFF);
            g.drawImage(logoImage, 88, 110, 1 | 2);
        } else {
            keyPressed(48);
        }
    }

    void drawLogoSplashAlt(Graphics g) {
        // Second logo, also nine frames. From the tenth frame on it sends key 48 every frame.
        // keyPressed in state -1 acts only once frameTick exceeds 8, and paint raises frameTick by
        // one each frame in this state, so starting from 0 that holds by then.
        if (++splashCounter < splashDuration) {
            fillScreen(g, 0x00FFFFFF);
            g.drawImage(logoAltImage, 88, 110, 1 | 2);
        } else {
            keyPressed(48);
        }
    }

    // 绘制主菜单
    void drawMainMenu(Graphics g) {
        // Counts frames for the confirm delay in keyPressed. Seven 50 by 13 labels from menuImage
        // are drawn 20 px apart from y 38, and the selected one is redrawn from the x 0 column
        // beside the cursor. The sound, help, rank and credits screens reuse rows 2 to 5 of the x
        // 50 column as their titles.
        menuCooldown++;
        fillScreen(g, 0x00FFFFFF);
        g.drawImage(mainBackdrop, 88, 110, 1 | 2);
        int menuX = 66;
        int menuY = 38;
        int menuStep = 20;
        for (int i = 0; i < 7; i++) {
            GraphicsUtil.drawAnchored(g, menuImage, menuX, menuY + i * menuStep, 50, 13 * i, 50, 13,
                    // 上左
                    16 | 4);
        }
        GraphicsUtil.drawAnchored(g, menuImage, menuX, menuY + mainMenuIndex * menuStep, 0, 13 * mainMenuIndex, 50, 13,
                // 上左
                16 | 4);
        GraphicsUtil.drawAnchored(g, cursorImage, menuX - 20, menuY + mainMenuIndex * menuStep, 0, 0,
                cursorImage.getWidth(), cursorImage.getHeight(),
                // 上左
                16 | 4);
    }

    // 填充屏幕
    public void fillScreen(Graphics g, int color) {
        // Clears a fixed 176 by 220 area rather than one taken from getWidth and getHeight.
        g.setColor(color);
        g.fillRect(0, 0, 176, 220);
    }

    void drawGameOver(Graphics g) {
        // Counts 20 frames on the game-over picture, then zeroes the counter for next time and
        // opens the main menu.
        if (gameOverTick++ < gameOverDuration) {
            g.drawImage(gameOverImage, 88, 110, 1 | 2);
        } else {
            gameOverTick = 0;
            setState((byte) 4);
        }
    }

    /**
     * Shows winImage for 20 frames. Before the last chapter it then advances storyIndex and starts
     * the next intro; stageOrder gives levels 3, then 1, then 2. At storyIndex 2 it also draws the
     * banner and then opens the main menu, updates LevelScene's high scores and saves 2 in slot 5,
     * so main menu entry 1 later reopens the last chapter.
     */
    void drawWinScreen(Graphics g) {
        int manX = 40;
        int manY = 20;
        if (storyIndex < 2) {
            if (winTick++ < winDuration) {
                g.drawImage(winImage, 88, 110, 1 | 2);
            } else {
                winTick = 0;
                storyIndex++;
                stage = stageOrder[storyIndex];
                setState((byte) 17);
            }
        } else {
            // Last chapter: the banner's source rectangle is BANNER_RECTS[0], drawn with its
            // top-left at (40, 20).
            if (winTick++ < winDuration) {
                g.drawImage(winImage, 88, 110, 1 | 2);
                GraphicsUtil.drawAnchored(g, winBanner, manX, manY,
                        BANNER_RECTS[0][0], BANNER_RECTS[0][1], BANNER_RECTS[0][2], BANNER_RECTS[0][3],
                        // 上左
                        16 | 4);
            } else {
                winTick = 0;
                setState((byte) 4);
                LevelScene.instance.updateHighScores();
                saveRank(5, storyIndex);
            }
        }
    }

    /**
     * Digits, the codes -6 and -7, 8, 35 ('#') and 42 ('*') pass through unchanged; any other code
     * goes through getGameAction, which yields Canvas constants such as UP 1, DOWN 6 and FIRE 8.
     * Since digit 2 stays 50 instead of becoming UP, the menus list 1 and 50 (and 6 and 56) for
     * the same move.
     */
    int toGameAction(int keyCode) {
        return keyCode >= '0' && keyCode <= '9'
                || keyCode == -6
                || keyCode == -7
                || keyCode == 8
                || keyCode == 35
                || keyCode == 42
                ? keyCode : getGameAction(keyCode);
    }

    // 处理按键按下
    public void keyPressed(int keyCode) {
        // Translated before the inputEnabled check; a key that arrives while setState is loading
        // images is dropped.
        int action = toGameAction(keyCode);
        if (inputEnabled) {
            switch (state) {
                // 启动界面
                case -2:
                    // Any key ends the first logo early; drawLogoSplash also ends it by calling
                    // this method with 48.
                    splashCounter = 0;
                    setState((byte) -1);
                    break;
                case -1:
                    // The second logo ignores keys until frameTick passes 8.
                    if (frameTick > 8) {
                        frameTick = 0;
                        splashCounter = 0;
                        setState((byte) 19);
                    }
                    break;
                // During play the translated action goes to the player; keyReleased passes the raw
                // key code instead.
                case 1:
                    // 在游戏中将按键传递给玩家
                    LevelScene.instance.player.onKey(action);
                    break;
                // 主菜单
                case 4:
                    switch (action) {
                        // Confirm is -6 or FIRE (8). It is ignored until menuCooldown exceeds 4.
                        case -6:
                        case 8:
                            // 按下选择键
                            if (menuCooldown > 4) {
                                menuCooldown = 0;
                                switch (mainMenuIndex) {
                                    // 开始游戏
                                    case 0:
                                        // New game starts at story index 0, which stageOrder maps
                                        // to level 3.
                                        LevelScene.instance.player.initialized = false;
                                        storyIndex = 0;
                                        stage = stageOrder[storyIndex];
                                        setState((byte) 17);
                                        break;
                                    // Resumes the chapter saved in record slot 5. That slot must
                                    // hold 0, 1 or 2, because it indexes stageOrder.
                                    case 1:
                                        LevelScene.instance.player.initialized = false;
                                        storyIndex = (byte) loadRank(5);
                                        stage = stageOrder[storyIndex];
                                        setState((byte) 17);
                                        break;
                                    // 声音设置
                                    case 2:
                                        // playMode 0 makes back in the sound menu return to this
                                        // menu.
                                        playMode = 0;
                                        setState((byte) 20);
                                        break;
                                    // Help opens with its first entry selected; playMode 0 sends
                                    // back here.
                                    case 3:
                                        optionIndex = 0;
                                        playMode = 0;
                                        setState((byte) 5);
                                        break;
                                    // 英雄榜
                                    case 4:
                                        setState((byte) 6);
                                        break;
                                    // 游戏声明
                                    case 5:
                                        setState((byte) 7);
                                        break;
                                    // 退出
                                    case 6:
                                        GameMIDlet.quit();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // Up or digit 2 moves up and wraps from the first entry to the seventh;
                        // down or digit 8 wraps the other way.
                        case 1:
                        case 50:
                            mainMenuIndex--;
                            mainMenuIndex = mainMenuIndex < 0 ? 6 : mainMenuIndex;
                            break;
                        case 6:
                        case 56:
                            mainMenuIndex++;
                            mainMenuIndex = mainMenuIndex > 6 ? 0 : mainMenuIndex;
                            break;
                        default:
                            break;
                    }
                    break;
                // 帮助菜单
                case 5:
                    switch (action) {
                        // Back returns to whichever menu opened help, as playMode records.
                        case -7:
                            switch (playMode) {
                                case 0:
                                    setState((byte) 4);
                                    break;
                                case 1:
                                    setState((byte) 11);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -6:
                        case 8:
                            switch (optionIndex) {
                                case 0:
                                    setState((byte) 13);
                                    break;
                                case 1:
                                    setState((byte) 14);
                                    break;
                                case 2:
                                    setState((byte) 15);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                        case 50:
                            optionIndex--;
                            optionIndex = optionIndex < 0 ? 2 : optionIndex;
                            break;
                        case 6:
                        case 56:
                            optionIndex++;
                            optionIndex = optionIndex > 2 ? 0 : optionIndex;
                            break;
                        default:
                            break;
                    }
                    break;
                // The rank screen responds only to the back key.
                case 6:
                    switch (action) {
                        case -7:
                            setState((byte) 4);
                            break;
                        default:
                            break;
                    }
                    break;
                // Credits keys: up from page 0 jumps to the last page; down can step to
                // listPageTotal, which drawPagedList wraps to page 0 on the next frame.
                case 7:
                    switch (action) {
                        case -7:
                            // Reset so the next paged list opens at its first page.
                            listPage = 0;
                            setState((byte) 4);
                            break;
                        //向上翻页
                        case 1:
                            if (listPage > 0) {
                                listPage--;
                            } else {
                                listPage = (byte) (listPageTotal - 1);
                            }
                            break;
                        //向下翻页
                        case 6:
                            if (listPage < listPageTotal) {
                                listPage++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // In-game menu: back or entry 0 resumes play. Entries 1 and 2 open sound and help
                // with playMode 1, so back returns here; entries 3 and 4 save storyIndex to slot 5
                // before opening the main menu or quitting.
                case 11:
                    switch (action) {
                        case -7:
                            setState((byte) 1);
                            break;
                        case -6:
                        case 8:
                            switch (playMenuIndex) {
                                case 0:
                                    setState((byte) 1);
                                    break;
                                case 1:
                                    playMode = 1;
                                    setState((byte) 20);
                                    break;
                                case 2:
                                    playMode = 1;
                                    optionIndex = 0;
                                    setState((byte) 5);
                                    break;
                                case 3:
                                    mainMenuIndex = 0;
                                    saveRank(5, storyIndex);
                                    setState((byte) 4);
                                    break;
                                case 4:
                                    saveRank(5, storyIndex);
                                    GameMIDlet.quit();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                        case 50:
                            playMenuIndex--;
                            playMenuIndex = playMenuIndex < 0 ? 4 : playMenuIndex;
                            break;
                        case 6:
                        case 56:
                            playMenuIndex++;
                            playMenuIndex = playMenuIndex > 4 ? 0 : playMenuIndex;
                            break;
                        default:
                            break;
                    }
                    break;
                // On the pause screen only the back key acts, and pauseMode decides where it
                // leads.
                case 12:
                    switch (action) {
                        case -7:
                            switch (pauseMode) {
                                case 0:
                                    setState((byte) 18);
                                    break;
                                case 1:
                                    setState((byte) 1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Help pages page like the credits screen; back returns to the help menu and
                // resets the page.
                case 13:
                case 14:
                case 15:
                    switch (action) {
                        case -7:
                            setState((byte) 5);
                            listPage = 0;
                            break;
                        case 1:
                            if (listPage > 0) {
                                listPage--;
                            } else {
                                listPage = (byte) (listPageTotal - 1);
                            }
                            break;
                        case 6:
                            if (listPage < listPageTotal) {
                                listPage++;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Keys here act only after frameTick passes 10, and each accepted key zeroes it.
                // Each accepted key scrolls one row while more than eight rows lie from the scroll
                // onward. Confirm also sets dialogTimer past 200, so drawDialogText ends the intro
                // on its next frame once its scroll condition holds.
                case 17:
                    if (frameTick > 10) {
                        frameTick = 0;
                        if (dialogScroll < dialogLines - 8) {
                            dialogCharTick = 0;
                            dialogScroll++;
                        }
                        switch (action) {
                            case -6:
                            case 8:
                                dialogTimer = 201;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Title picture: keys act only after frameTick passes 8, and then go straight to
                // the main menu.
                case 19:
                    if (frameTick > 8) {
                        frameTick = 0;
                        setState((byte) 4);
                    }
                    break;
                // Sound menu: up selects on (row 0) and sets musicOn; down selects off. Nothing
                // starts playing here; resumeMusic does that when state 1 is entered or shown
                // again.
                case 20:
                    switch (action) {
                        case -7:
                            switch (playMode) {
                                case 0:
                                    setState((byte) 4);
                                    break;
                                case 1:
                                    setState((byte) 11);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                        case 50:
                            soundIndex = 0;
                            musicOn = true;
                            break;
                        case 6:
                        case 56:
                            soundIndex = 1;
                            musicOn = false;
                            break;
                        default:
                            break;
                    }
                    break;
                // Dialogue: confirm skips the rest of this chapter's dialogue and resumes play.
                // Down scrolls the current line, then moves to the next line, and returns to play
                // after the last one.
                case 21:
                    switch (action) {
                        case -6:
                        case 8:
                            lineScroll = 0;
                            line = 0;
                            setState((byte) 1);
                            break;
                        case 1:
                            if (lineScroll > 0) {
                                lineScroll--;
                            }
                            break;
                        case 6:
                            if (lineScroll < pageCount - 1) {
                                lineScroll++;
                            } else {
                                line++;
                                lineScroll = 0;
                                // Reaching the end of dialogTexts[chapter] ends the conversation
                                // and resets line to 0.
                                if (line >= dialogTexts[chapter].length) {
                                    line = 0;
                                    setState((byte) 1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 处理按键释放
    public void keyReleased(int keyCode) {
        // 将按键释放传递给玩家
        LevelScene.instance.player.onKeyReleased(keyCode);
    }

    /**
     * Writes one int into slot `slot` through RecordStorage and flushes it. Slot 5 holds chapter
     * progress; slots 0 to 4 are what the rank screen lists.
     */
    void saveRank(int slot, int mark) {
        RecordStorage recordStorage = new RecordStorage();
        recordStorage.setInt(slot, mark);
        recordStorage.flush();
        recordStorage = null;
        System.gc();
    }

    /**
     * Reads slot `slot` from the intValues array of a newly built RecordStorage; the slot must lie
     * within that array.
     */
    int loadRank(int slot) {
        RecordStorage recordStorage = new RecordStorage();
        int value = recordStorage.intValues[slot];
        recordStorage = null;
        System.gc();
        return value;
    }

    // 文本
    void setDialogText(String str) {
        // Prepares the stage intro: the row count is rounded up, so 20 characters at 8 per row
        // give 3 rows; scroll and timer go back to 0, and dialogActive keeps drawStageIntro
        // showing it.
        int len = str.length();
        int remain = len % charsPerLine;
        dialogLines = remain == 0 ? len / charsPerLine : len / charsPerLine + 1;
        dialogActive = true;
        dialogScroll = 0;
        dialogText = str;
        dialogTimer = 0;
    }

    //滚动显示剧情文字
    void drawDialogText(Graphics g, int y, int color) {
        //起始 起始加8
        for (int i = dialogScroll; i < dialogScroll + 8 && i < dialogLines; i++) {
            // Shows at most 8 rows from dialogScroll, 18 px apart and bottom-anchored. With y =
            // 38 the first row's bottom edge is at 57.
            g.setColor(color);
            // Rows before the last are exactly charsPerLine characters; the last takes whatever
            // remains.
            if (i < dialogLines - 1) {
                g.drawString(dialogText.substring(i * charsPerLine, (i + 1) * charsPerLine), 88, y + 19 + (i - dialogScroll) * 18,
                        //bottom | hcenter
                        32 | 1);
            } else {
                g.drawString(dialogText.substring(i * charsPerLine, dialogText.length()), 88, y + 19 + (i - dialogScroll) * 18,
                        //bottom | hcenter
                        32 | 1);
            }
        }
        //自动滚动
        if (dialogAutoScroll && dialogScroll < dialogLines - 8) {
            // With charDelay 15 the counter runs from 0 to 15, and the next frame advances one
            // row. Scrolling stops at dialogLines - 8, the last position that still fills eight
            // rows.
            if (dialogCharTick < charDelay) {
                dialogCharTick++;
            } else {
                dialogCharTick = 0;
                dialogScroll++;
            }
        }
        // Ending needs two things: the scroll within ten rows of the end, which always holds for
        // texts of nine rows or fewer because dialogLines - 10 is then negative, and dialogTimer,
        // counted only on such frames, past 200. Example: a 12-row text needs dialogScroll of 3 or
        // 4.
        if (dialogScroll > dialogLines - 10 && dialogTimer++ > 200) {
            dialogActive = false;
        }
    }

    /**
     * Two text options 36 px apart from y 76: the one at soundIndex in red, the other in green.
     */
    void drawSoundMenu(Graphics g) {
        int startX = 176 / 2;
        int currentY = 76;
        fillScreen(g, 0x00663300);
        g.drawImage(mainBackdrop, 176 / 2, 220 / 2, 1 | 2);
        GraphicsUtil.drawAnchored(g, menuImage, 64, 14, 50, 26, 50, 13,
                //top | left
                4 | 16);
        String[] soundOptions = new String[] { "声音  开", "声音  关" };
        for (byte i = 0; i < soundOptions.length; i++) {
            if (soundIndex == i) {
                g.setColor(0x00FA051C);
            } else {
                g.setColor(0x0028E33A);
            }
            g.drawString(soundOptions[i], startX, currentY + i * 36, 16 | 1);
        }
        GraphicsUtil.drawAnchored(g, softKeyImage, 176 - 28, 220 - 14, SOFT_KEY_RECTS[3][0], SOFT_KEY_RECTS[3][1], SOFT_KEY_RECTS[3][2], SOFT_KEY_RECTS[3][3],
                //top | left
                4 | 16);
    }

    // 播放音乐
    void playMusic(int id) {
        // Builds /sounds/<id>.mid into a realized MIDI player set to loop, after stopping the old
        // player and closing the old stream. It does not start playback, and media or IO errors
        // end the method without a report.
        String file = "/sounds/" + id + ".mid";
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
            if (musicStream != null) {
                musicStream.close();
            }
            musicStream = getClass().getResourceAsStream(file);
            musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
            musicPlayer.realize();
            // A loop count of -1 repeats the track without end.
            musicPlayer.setLoopCount(-1);
        } catch (MediaException e) {
            return;
        } catch (IOException e2) {
        }
    }

    // 恢复音乐
    static void resumeMusic() {
        // Starts or continues the shared player only when sound is on; a MediaException is
        // ignored.
        if (!musicOn) {
            return;
        }
        try {
            musicPlayer.start();
        } catch (MediaException e) {
            return;
        }
    }

    // 停止音乐
    static void stopMusic() {
        // Does nothing before a player exists, and ignores errors from stop.
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (MediaException e) {
                return;
            }
        }
    }
}
