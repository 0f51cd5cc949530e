/*
 * Runs one side-scrolling stage. resetLevel builds the stage's enemies and blocks from per-stage
 * spawn tables, and then runFrame runs each frame: it checks for the end of the level, paints
 * everything, and finally resolves collisions and moves each object. World objects keep a world x
 * and get a screen x by adding scrollX, which the thresholds here expect to fall below zero. The
 * player and the boss are compared without that shift. Shared state lives in the singleton: the
 * player, the parallel enemies/enemySpawnTable and blocks/blockSpawnTable arrays, and Vectors of
 * shots, hazards, items and rain. Chapters are raised by setting GameCanvas.chapter and a one-shot
 * flag, then switching to state 21.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelScene implements SpriteTable {
   /**
    * The single shared scene, created when the class loads. The mine code here reaches it as
    * LevelScene.instance when it appends a new shot to bullets. Its constructor therefore runs
    * once, and the one Player2, LevelScreen and Walker it builds are reused for every stage
    * through resetLevel.
    */
   public static LevelScene instance = new LevelScene();
   public static Random random = new Random();
   LevelScreen levelScreen;
   Player2 player;
   /**
    * Parallel to enemySpawnTable: enemies[k] is configured from row k. Every loop here runs up to
    * enemySpawnTable.length and indexes enemies with the same counter, so the two must always be
    * rebuilt together, as buildEnemies does.
    */
   Creature[] enemies;
   /**
    * Parallel to blockSpawnTable in the same way that enemies is parallel to enemySpawnTable. The
    * loops in drawWorld, updateWorld and collidePlayerWithBlocks take their bound from the table's
    * length.
    */
   Sprite[] blocks;
   /**
    * The stage's single boss. Its posX and posY are fed straight into the overlap tests with no
    * scrollX added, unlike enemies and blocks.
    */
   Walker boss;
   /**
    * One row of five shorts per enemy. Column 0 is the world x, column 1 the y, and column 2 the
    * type that every enemy collision switch reads again each frame. The whole row is handed to
    * Creature.loadConfig.
    */
   short[][] enemySpawnTable;
   /**
    * One row of four shorts per block: world x, y, a block type and a fourth value, all passed to
    * Sprite.loadFrame. Column 2 picks the branch taken in collidePlayerWithBlocks.
    */
   short[][] blockSpawnTable;
   /**
    * Horizontal offset added to every world x to turn it into a screen x. resetLevel sets it to 0.
    * Stage 3's chapter fires at -140 or less, and checkEndConditions ends the level once it drops
    * below -2630.
    */
   short scrollX;
   /**
    * Holds enemy projectiles of types 4 and 8. Touching one hurts the player by its damage and
    * removes it.
    */
   Vector enemyBullets;
   /**
    * Player shots, told apart by type. Type 1 uses the arrow image size and is removed when it
    * hits. Type 2 uses the mine image size and is replaced by a new shot on contact. Type 3 is a
    * fixed 30x20 box that damages without being removed. drawWorld and updateWorld cast every
    * element to Enemy.
    */
   Vector bullets;
   /**
    * Tested by collidePlayerWithHazards for types 7, 9 and 10. Every element must be an Enemy,
    * because drawWorld and updateWorld cast to that class.
    */
   Vector hazards;
   /**
    * Pickups cast to Actor, unlike the other lists. Kinds 1 to 4 are collected by
    * collidePlayerWithItems when on screen and in state 0.
    */
   Vector items;
   /**
    * Holds the stage 3 rain (type 11), which LevelScreen starts and clears. Only drawn and updated
    * in this class, never collided.
    */
   Vector raindrops;
   boolean ready;
   /**
    * Blink counter for the selected weapon icon in drawHud. It starts at 6, the value at which
    * blinking is already over. drawHud increments it once per call while weaponType is 2 or 3.
    */
   int animFrame;
   /**
    * Set by checkEndConditions once scrollX passes -2630; cleared by resetLevel.
    */
   boolean levelEnded;
   int spawnX;
   int spawnY;
   /**
    * Advances on every drawSpark call to step through sparkSeq.
    */
   int sequenceIndex;

   /**
    * Builds only the long-lived objects and empty lists. The spawn tables and the enemy and block
    * arrays stay null until resetLevel runs, so resetLevel must come before any drawWorld or
    * updateWorld call, because both read the tables' lengths.
    */
   public LevelScene() {
      this.player = new Player2();
      this.enemyBullets = new Vector();
      this.bullets = new Vector();
      this.hazards = new Vector();
      this.items = new Vector();
      this.raindrops = new Vector();
      this.animFrame = 6;
      this.levelScreen = new LevelScreen();
      this.boss = new Walker();
   }

   /**
    * Prepares a stage from a clean state. It empties all five lists so no shot, hazard, item or
    * raindrop survives into the new stage, and rewinds scrollX. It then lets LevelScreen, the
    * player and the boss reset before the enemy and block arrays are rebuilt for
    * GameCanvas.instance.stage. The chapter flags are not touched here, so a chapter already shown
    * stays skipped.
    */
   void resetLevel() {
      this.items.removeAllElements();
      this.hazards.removeAllElements();
      this.bullets.removeAllElements();
      this.raindrops.removeAllElements();
      this.enemyBullets.removeAllElements();
      this.scrollX = 0;
      this.levelEnded = false;
      // setupLevel runs before the arrays are rebuilt. The collision code later reads its signPos,
      // fencePos, flagPos, tilePos and spikePos lists.
      this.levelScreen.setupLevel();
      this.player.reset();
      this.boss.configure();
      this.buildEnemies();
      this.buildBlocks();
   }

   /**
    * Picks the spawn table for stages 1 to 3 and creates one Creature per row, each configured
    * from its own row index. For any other stage value, enemySpawnTable keeps whatever table it
    * already held, and new Creatures are built from it.
    */
   void buildEnemies() {
      switch(GameCanvas.instance.stage) {
      case 1:
         // Stage 1 rows for types 1, 2 and 3 sit at y 203 or 104. Type 4 rows use 40 or 180. 203
         // is the posY that checkLandingSurface gives a player standing on the stage 1 ground.
         this.enemySpawnTable = new short[][]{{343, 203, 1, 0, 0}, {703, 203, 1, 0, 0}, {810, 203, 1, 0, 0}, {1292, 203, 1, 0, 0}, {1512, 203, 1, 0, 0}, {2236, 203, 1, 0, 0}, {2395, 203, 1, 0, 0}, {553, 104, 1, 0, 0}, {1065, 104, 1, 0, 0}, {1543, 104, 1, 0, 0}, {1750, 104, 1, 0, 0}, {2115, 104, 1, 0, 0}, {2518, 104, 1, 0, 0}, {2626, 104, 1, 0, 0}, {132, 203, 2, 9, 0}, {285, 203, 2, 9, 0}, {775, 203, 2, 9, 0}, {810, 104, 2, 9, 0}, {1050, 104, 2, 9, 1}, {1118, 203, 2, 9, 1}, {1397, 203, 2, 9, 1}, {1495, 104, 2, 9, 0}, {1595, 203, 2, 9, 0}, {1635, 104, 2, 9, 0}, {2054, 203, 2, 9, 1}, {2221, 104, 2, 9, 0}, {2333, 203, 2, 9, 0}, {2437, 104, 2, 9, 1}, {2497, 203, 2, 9, 1}, {330, 104, 3, 18, 0}, {467, 203, 3, 18, 0}, {1109, 104, 3, 18, 0}, {1898, 203, 3, 18, 4}, {1793, 104, 3, 18, 4}, {2251, 104, 3, 18, 0}, {2437, 203, 3, 18, 0}, {495, 104, 3, 7, 3}, {609, 203, 3, 7, 3}, {915, 104, 3, 7, 0}, {1030, 203, 3, 7, 0}, {1650, 203, 3, 7, 0}, {2079, 104, 3, 7, 0}, {2175, 203, 3, 7, 0}, {473, 40, 4, 9, 0}, {775, 40, 4, 9, 0}, {971, 180, 4, 9, 0}, {1219, 40, 4, 9, 0}, {1719, 40, 4, 9, 2}, {1765, 180, 4, 9, 2}, {2054, 40, 4, 9, 0}, {2371, 40, 4, 9, 2}, {2626, 40, 4, 9, 0}};
         break;
      case 2:
         // Type 2 and type 7 rows use y 178, which is the posY checkLandingSurface gives on the
         // stage 2 ground. Type 4 rows sit at y 90.
         this.enemySpawnTable = new short[][]{{299, 90, 4, 9, 3}, {512, 90, 4, 9, 4}, {852, 90, 4, 9, 1}, {1039, 90, 4, 9, 1}, {1246, 90, 4, 9, 1}, {1512, 90, 4, 9, 1}, {1905, 90, 4, 9, 1}, {2298, 90, 4, 9, 1}, {132, 178, 2, 9, 0}, {285, 178, 2, 9, 0}, {775, 178, 2, 9, 0}, {1118, 178, 2, 9, 1}, {1397, 178, 2, 9, 1}, {1595, 178, 2, 9, 0}, {2054, 178, 2, 9, 1}, {2333, 178, 2, 9, 0}, {2497, 178, 2, 9, 1}, {353, 178, 7, 9, 0}, {427, 178, 7, 9, 0}, {739, 178, 7, 9, 0}, {823, 178, 7, 9, 0}, {1042, 178, 7, 9, 0}, {1141, 178, 7, 9, 0}, {1501, 178, 7, 9, 0}, {1563, 178, 7, 9, 0}, {1635, 178, 7, 9, 0}, {2012, 178, 7, 9, 0}, {2250, 178, 7, 9, 4}, {2325, 178, 7, 9, 0}, {2446, 178, 7, 9, 0}};
         break;
      case 3:
         // Stage 3 has only type 7 rows at y 153 and type 4 rows at y 100. The row order does not
         // need to follow x, because every enemy is tested on its own.
         this.enemySpawnTable = new short[][]{{353, 153, 7, 9, 3}, {427, 153, 7, 9, 4}, {739, 153, 7, 9, 0}, {823, 153, 7, 9, 0}, {1042, 153, 7, 9, 0}, {1141, 153, 7, 9, 0}, {1501, 153, 7, 9, 0}, {1563, 153, 7, 9, 0}, {1635, 153, 7, 9, 0}, {2012, 153, 7, 9, 0}, {2250, 153, 7, 9, 4}, {2325, 153, 7, 9, 0}, {2446, 153, 7, 9, 0}, {2502, 100, 4, 9, 2}, {220, 100, 4, 9, 0}, {523, 100, 4, 9, 1}, {710, 100, 4, 9, 0}, {945, 100, 4, 9, 2}, {1260, 100, 4, 9, 1}, {1358, 100, 4, 9, 1}, {1845, 100, 4, 9, 0}, {1868, 100, 4, 9, 1}, {2216, 100, 4, 9, 0}, {2377, 100, 4, 9, 2}};
      }

      // Sizing the array from the table keeps the parallel-array rule the loops depend on.
      this.enemies = new Creature[this.enemySpawnTable.length];

      for(int index = 0; index < this.enemySpawnTable.length; ++index) {
         this.enemies[index] = new Creature();
         // loadConfig gets the whole table plus the row index, and that index is also how
         // collision code finds the row's type again.
         this.enemies[index].loadConfig(this.enemySpawnTable, index);
      }

   }

   /**
    * Same pattern as buildEnemies, with Sprite objects and loadFrame. Stage 2 gets an empty table
    * rather than null, so every block loop runs zero times there instead of failing.
    */
   void buildBlocks() {
      switch(GameCanvas.instance.stage) {
      case 1:
         // Stage 1 uses type 1 blocks only, which collidePlayerWithBlocks treats as the capturing
         // block that raises chapter 2. Their y of 208 is the top of the stage 1 ground strip in
         // checkLandingSurface.
         this.blockSpawnTable = new short[][]{{200, 208, 1, 0}, {1701, 208, 1, 0}, {2595, 208, 1, 0}};
         break;
      case 2:
         this.blockSpawnTable = new short[0][];
         break;
      case 3:
         // Stage 3 uses type 2 blocks in close pairs, 13 to 17 px apart in world x. Each one hurts
         // the player by 1 on contact.
         this.blockSpawnTable = new short[][]{{1431, 173, 2, 0}, {1444, 173, 2, 0}, {1766, 173, 2, 0}, {1783, 173, 2, 0}, {2139, 173, 2, 0}, {2152, 173, 2, 0}};
      }

      this.blocks = new Sprite[this.blockSpawnTable.length];

      for(int index = 0; index < this.blockSpawnTable.length; ++index) {
         this.blocks[index] = new Sprite();
         this.blocks[index].loadFrame(this.blockSpawnTable, index);
      }

   }

   /**
    * Paints one frame back to front, so later layers cover earlier ones. The order is: level
    * screen, blocks, player, a second block pass on stage 1, enemies, boss, player shots, rain,
    * enemy shots, hazards, items, then the HUD. The two chapter checks run first. setState is only
    * called, not returned from, so the rest of this frame is still drawn.
    */
   void drawWorld(Graphics graphics) {
      // Fires once while chapter0Shown stays set. The flag is set before the state change so the
      // next frame does not retrigger. scrollX is 0 right after resetLevel, so this holds at the
      // start of stage 1.
      if(!GameCanvas.chapter0Shown && this.scrollX <= 0 && GameCanvas.instance.stage == 1) {
         GameCanvas.chapter = 0;
         GameCanvas.chapter0Shown = true;
         GameCanvas.instance.setState((byte)21);
      }

      // Stage 3's chapter fires once scrollX reaches -140 or less. The flag is set in the same
      // step, so later frames that stay past the mark do not raise it again.
      if(!GameCanvas.chapter3Shown && this.scrollX <= -140 && GameCanvas.instance.stage == 3) {
         GameCanvas.chapter = 3;
         GameCanvas.chapter3Shown = true;
         GameCanvas.instance.setState((byte)21);
      }

      this.levelScreen.paint(graphics);

      // mirrored is forced back to false before each normal paint, because the stage 1 pass below
      // leaves it true from the previous frame.
      for(int i = 0; i < this.blockSpawnTable.length; ++i) {
         this.blocks[i].mirrored = false;
         this.blocks[i].paint(graphics);
      }

      this.player.updateAndDraw(graphics);
      // On stage 1 the same blocks are painted again with mirrored set, after the player, so this
      // pass covers the player wherever the two overlap.
      if(GameCanvas.instance.stage == 1) {
         for(int i = 0; i < this.blockSpawnTable.length; ++i) {
            this.blocks[i].mirrored = true;
            this.blocks[i].paint(graphics);
         }
      }

      // render is called for every enemy whether or not it is on screen. Only updateWorld and the
      // collision checks limit their work to the 50x50 visibility test.
      for(int i = 0; i < this.enemySpawnTable.length; ++i) {
         this.enemies[i].render(graphics);
      }

      // The boss is painted after the enemies, so it covers them where they overlap.
      this.boss.render(graphics);

      // The four Enemy lists are read by index with size() re-read on each pass, so they must not
      // hold any other class.
      for(int i = 0; i < this.bullets.size(); ++i) {
         ((Enemy)this.bullets.elementAt(i)).paint(graphics);
      }

      for(int i = 0; i < this.raindrops.size(); ++i) {
         ((Enemy)this.raindrops.elementAt(i)).paint(graphics);
      }

      for(int i = 0; i < this.enemyBullets.size(); ++i) {
         ((Enemy)this.enemyBullets.elementAt(i)).paint(graphics);
      }

      for(int i = 0; i < this.hazards.size(); ++i) {
         ((Enemy)this.hazards.elementAt(i)).paint(graphics);
      }

      // Items are painted above shots and hazards and below only the HUD.
      for(int i = 0; i < this.items.size(); ++i) {
         ((Actor)this.items.elementAt(i)).paint(graphics);
      }

      // Drawn last so the HUD stays above every world object.
      this.drawHud(graphics);
   }

   /**
    * Draws the HUD in fixed screen pixels: the frame image, a health bar, the ammo counts of the
    * selected weapon, a lives digit, a chapter title row and the score. The health bar is the
    * interface3Image region health*4+2 px wide, so 20 health gives 82 px and 0 health leaves 2 px.
    * Each drawAnchored call passes a source rectangle, so bars and digits are cut from sprite
    * sheets.
    */
   void drawHud(Graphics graphics) {
      GraphicsUtil.drawAnchored(graphics, GameCanvas.interface1Image, 6, 8, 0, 0, GameCanvas.interface1Image.getWidth(), GameCanvas.interface1Image.getHeight(), Graphics.TOP|Graphics.LEFT);
      GraphicsUtil.drawAnchored(graphics, GameCanvas.interface3Image, 43, 26, 0, 0, this.player.health * 4 + 2, GameCanvas.interface3Image.getHeight(), Graphics.TOP|Graphics.LEFT);
      // A 13x18 base icon taken from x 13 of interface2Image. Weapon type 2 overlays the top 8
      // rows from x 0 at the same spot. Weapon type 3 overlays the lower 10 rows, drawn 8 px lower
      // at y 20.
      GraphicsUtil.drawAnchored(graphics, GameCanvas.interface2Image, 140, 12, 13, 0, 13, 18, Graphics.TOP|Graphics.LEFT);
      if(this.player.weaponType == 2) {
         // While animFrame is below 6, the icon and count blink, and the post-incremented value is
         // what gets tested. From 0, the step 0 to 1 gives an odd value and draws nothing, while 1
         // to 2 draws. This alternation lasts six calls, after which the else branch draws both
         // every call. Starting from the constructor's 6, it goes straight to steady drawing.
         if(this.animFrame++ < 6) {
            if(this.animFrame % 2 == 0) {
               GraphicsUtil.drawAnchored(graphics, GameCanvas.interface2Image, 140, 12, 0, 0, 13, 8, Graphics.TOP|Graphics.LEFT);
               this.drawNumber(graphics, this.player.primaryAmmo, 162, 10);
            }
         } else {
            GraphicsUtil.drawAnchored(graphics, GameCanvas.interface2Image, 140, 12, 0, 0, 13, 8, Graphics.TOP|Graphics.LEFT);
            this.drawNumber(graphics, this.player.primaryAmmo, 162, 10);
         }

         // The secondary count is drawn unconditionally, so with weapon 2 selected only the
         // primary count blinks.
         this.drawNumber(graphics, this.player.secondaryAmmo, 162, 22);
      } else if(this.player.weaponType == 3) {
         // Same blink scheme as weapon 2, applied to the lower icon and the secondary count at y
         // 22.
         if(this.animFrame++ < 6) {
            if(this.animFrame % 2 == 0) {
               GraphicsUtil.drawAnchored(graphics, GameCanvas.interface2Image, 140, 20, 0, 8, 13, 10, Graphics.TOP|Graphics.LEFT);
               this.drawNumber(graphics, this.player.secondaryAmmo, 162, 22);
            }
         } else {
            GraphicsUtil.drawAnchored(graphics, GameCanvas.interface2Image, 140, 20, 0, 8, 13, 10, Graphics.TOP|Graphics.LEFT);
            this.drawNumber(graphics, this.player.secondaryAmmo, 162, 22);
         }

         // The primary count stays steady while the secondary one blinks.
         this.drawNumber(graphics, this.player.primaryAmmo, 162, 10);
      }

      // Lives 0 to 3 each pick a 7-px-wide cell of numberImage at lives*7, the same digit layout
      // drawNumber uses. Any other lives value draws no digit at all.
      switch(this.player.lives) {
      case 0:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, 48, 35, 0, 0, 7, 10, Graphics.LEFT|Graphics.TOP);
         break;
      case 1:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, 48, 35, 7, 0, 7, 10, Graphics.LEFT|Graphics.TOP);
         break;
      case 2:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, 48, 35, 14, 0, 7, 10, Graphics.LEFT|Graphics.TOP);
         break;
      case 3:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, 48, 35, 21, 0, 7, 10, Graphics.LEFT|Graphics.TOP);
      }

      // storyIndex 0 to 2 picks an 11-px-tall row of chapterTitleImage. Other values draw nothing.
      switch(GameCanvas.instance.storyIndex + 1) {
      case 1:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.chapterTitleImage, 85, 10, 0, 0, 48, 11, Graphics.LEFT|Graphics.TOP);
         break;
      case 2:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.chapterTitleImage, 85, 10, 0, 11, 48, 11, Graphics.LEFT|Graphics.TOP);
         break;
      case 3:
         GraphicsUtil.drawAnchored(graphics, GameCanvas.chapterTitleImage, 85, 10, 0, 22, 48, 11, Graphics.LEFT|Graphics.TOP);
      }

      // The score's last digit sits at x 100, and longer scores grow to the left.
      this.drawNumber(graphics, this.player.score, 100, 35);
   }

   /**
    * Draws value right-aligned, with its last digit at x; each digit is the 7x10 cell at digit*7
    * in numberImage. Values of 100 and up recurse: the last digit goes at x and the rest is drawn
    * from x-8. For 123 it draws 3 at x, then recurses with 12 at x-8, which draws 2 at x-8 and 1
    * at x-15. Values under 10 draw one digit, so 0 shows a single 0.
    */
   public void drawNumber(Graphics graphics, int value, int x, int y) {
      int tens = value / 10;
      int digit = value % 10;
      // tens >= 10 means at least three digits remain. Below that, the else branch finishes with
      // one or two digits placed 7 px apart.
      if(tens >= 10) {
         GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, x, y, digit * 7, 0, 7, 10, Graphics.TOP|Graphics.LEFT);
         x -= 8;
         this.drawNumber(graphics, tens, x, y);
      } else {
         GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, x, y, digit * 7, 0, 7, 10, Graphics.LEFT|Graphics.TOP);
         if(value >= 10) {
            GraphicsUtil.drawAnchored(graphics, GameCanvas.numberImage, x - 7, y, tens * 7, 0, 7, 10, Graphics.LEFT|Graphics.TOP);
         }
      }

   }

   /**
    * Resolves collisions first, using the positions painted this frame. It then moves the player,
    * the on-screen blocks and enemies, every shot, raindrop and hazard, and the boss. Blocks and
    * enemies that fail the 50x50 visibility test get no update call, so they stay where they are
    * until scrolled into view. Items receive no update here.
    */
   void updateWorld(Graphics graphics) {
      // Collisions run before player.move, so grabs and snaps made by the checks are in place when
      // the player moves.
      this.checkAllCollisions(graphics);
      this.player.move(graphics);

      int i;
      for(i = 0; i < this.blockSpawnTable.length; ++i) {
         // World x plus scrollX gives the screen x for the visibility test. The 50x50 size and
         // BOTTOM|LEFT anchor are shared by most visibility tests here.
         if(GraphicsUtil.isOnScreen(this.blocks[i].posX + this.scrollX, this.blocks[i].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
            this.blocks[i].update();
         }
      }

      for(i = 0; i < this.enemySpawnTable.length; ++i) {
         if(GraphicsUtil.isOnScreen(this.enemies[i].posX + this.scrollX, this.enemies[i].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
            this.enemies[i].move(graphics);
         }
      }

      // Every entry in these lists is updated each frame with no visibility test.
      for(i = 0; i < this.bullets.size(); ++i) {
         ((Enemy)this.bullets.elementAt(i)).update();
      }

      for(i = 0; i < this.raindrops.size(); ++i) {
         ((Enemy)this.raindrops.elementAt(i)).update();
      }

      for(i = 0; i < this.enemyBullets.size(); ++i) {
         ((Enemy)this.enemyBullets.elementAt(i)).update();
      }

      for(i = 0; i < this.hazards.size(); ++i) {
         ((Enemy)this.hazards.elementAt(i)).update();
      }

      // The boss slides every frame regardless of scroll position.
      this.boss.slide(graphics);
   }

   /**
    * Once scrollX drops below -2630 it sets levelEnded on every call and raises the end-of-stage
    * chapter for the current stage, once per flag. Stage 1 gives chapter 4, stage 3 chapter 5, and
    * stage 2 chapter 6. Only one stage matches, so at most one chapter is raised per call.
    */
   void checkEndConditions() {
      if(this.scrollX < -2630) {
         this.levelEnded = true;
         if(!GameCanvas.chapter4Shown && GameCanvas.instance.stage == 1) {
            GameCanvas.chapter = 4;
            GameCanvas.chapter4Shown = true;
            GameCanvas.instance.setState((byte)21);
         }

         if(!GameCanvas.chapter5Shown && GameCanvas.instance.stage == 3) {
            GameCanvas.chapter = 5;
            GameCanvas.chapter5Shown = true;
            GameCanvas.instance.setState((byte)21);
         }

         if(!GameCanvas.chapter6Shown && GameCanvas.instance.stage == 2) {
            GameCanvas.chapter = 6;
            GameCanvas.chapter6Shown = true;
            GameCanvas.instance.setState((byte)21);
         }
      }

   }

   /**
    * Runs one frame in a fixed order: end check, painting, then collisions and movement. Because
    * painting comes before updating, each frame shows the positions left by the previous update,
    * and the collision tests see the same positions that were just drawn.
    */
   void runFrame(Graphics graphics) {
      this.checkEndConditions();
      this.drawWorld(graphics);
      this.updateWorld(graphics);
   }

   /**
    * Runs every check once per frame and ignores their results. Rope grabbing goes first because
    * it moves player.posX, and every later player box is built from the snapped position. Every
    * check except collidePlayerWithHazards returns at its first hit, so each applies at most one
    * hit per frame. Mines are handled before the bullet checks, so a shot a mine appends can hit
    * an enemy or the boss later in the same frame.
    */
   void checkAllCollisions(Graphics graphics) {
      this.tryGrabRope(graphics);
      this.collideMinesWithTargets(graphics);
      this.collideArrowsWithScenery(graphics);
      this.collidePlayerWithSpikes(graphics);
      this.collidePlayerWithBlocks(graphics);
      this.collidePlayerWithEnemies(graphics);
      this.collidePlayerWithEnemyBullets(graphics);
      this.collidePlayerWithBoss(graphics);
      this.collidePlayerWithHazards(graphics);
      this.collideMeleeWithEnemies(graphics);
      this.collideBulletsWithEnemies(graphics);
      this.collideMeleeWithBoss(graphics);
      this.collideBulletsWithBoss(graphics);
      this.collidePlayerWithItems(graphics);
   }

   /**
    * Only type 1 shots on stage 1 are stopped by scenery. An arrow overlapping an on-screen sign
    * or fence is removed and the method returns, so at most one arrow is removed per frame. On
    * other stages, and for other shot types, nothing happens here.
    */
   boolean collideArrowsWithScenery(Graphics graphics) {
      for(int i = 0; i < this.bullets.size(); ++i) {
         Enemy bullet = (Enemy)this.bullets.elementAt(i);
         switch(bullet.type) {
         case 1: {
            // Shots store world x, so scrollX is added before comparing with screen-space boxes. y
            // needs no shift because only x scrolls.
            short bulletX = (short)(bullet.x + this.scrollX);
            short bulletY = bullet.y;
            short bulletW = (short)GameCanvas.arrowImage.getWidth();
            short bulletH = (short)GameCanvas.arrowImage.getHeight();
            switch(GameCanvas.instance.stage) {
            case 1:
               // Signs use the woodImage size for both the visibility test and the overlap box,
               // and fences below use woodFloorImage.
               for(int k = 0; k < this.levelScreen.signPos.length; ++k) {
                  if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.signPos[k][0], this.levelScreen.signPos[k][1], GameCanvas.woodImage.getWidth(), GameCanvas.woodImage.getHeight(), Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.scrollX + this.levelScreen.signPos[k][0]), this.levelScreen.signPos[k][1], (short)GameCanvas.woodImage.getWidth(), (short)GameCanvas.woodImage.getHeight())) {
                     this.bullets.removeElement(bullet);
                     return true;
                  }
               }

               for(int k = 0; k < this.levelScreen.fencePos.length; ++k) {
                  if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.fencePos[k][0], this.levelScreen.fencePos[k][1], GameCanvas.woodFloorImage.getWidth(), GameCanvas.woodFloorImage.getHeight(), Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.scrollX + this.levelScreen.fencePos[k][0]), this.levelScreen.fencePos[k][1], (short)GameCanvas.woodFloorImage.getWidth(), (short)GameCanvas.woodFloorImage.getHeight())) {
                     this.bullets.removeElement(bullet);
                     return true;
                  }
               }
               continue;
            default:
               continue;
            }
         }
         default:
            break;
         }
      }

      return false;
   }

   /**
    * Stage 3 only. The first on-screen spike whose box meets the player's 21x37 box at posX+15
    * calls player.hit(1) and ends the check. The spike box is a quarter of backdrop32Image wide
    * and 18 high, while its visibility test uses 27x18.
    */
   boolean collidePlayerWithSpikes(Graphics graphics) {
      short hitX = (short)(this.player.posX + 15);
      short hitY = this.player.posY;
      int hitW = 21;
      int hitH = 37;
      if(GameCanvas.instance.stage == 3) {
         for(int i = 0; i < this.levelScreen.spikePos.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.spikePos[i][0], this.levelScreen.spikePos[i][1], 27, 18, Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(this.scrollX + this.levelScreen.spikePos[i][0]), this.levelScreen.spikePos[i][1], (short)(GameCanvas.backdrop32Image.getWidth() / 4), 18)) {
               this.player.hit(1);
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * The listed states use the standing box and state 3 uses the crouch box. Other states take no
    * hazard damage. Hazards stay in the list and the loop keeps going, so one frame can apply
    * several hits.
    */
   boolean collidePlayerWithHazards(Graphics graphics) {
      // Player states outside this list and 3 take no hazard damage at all.
      switch(this.player.state) {
      case 0:
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 21:
      case 22: {
         // The standing box starts 9 px right of posX and is 21x37, the same box the boss and
         // enemy contact checks use.
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 37;

         for(int i = 0; i < this.hazards.size(); ++i) {
            Enemy hazard = (Enemy)this.hazards.elementAt(i);
            switch(hazard.type) {
            case 7:
               switch(hazard.subState) {
               case 7:
                  // Type 7 hazards hurt only in subState 7, through a 7x58 column starting 7 px
                  // right of the hazard's screen x.
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(hazard.x + this.scrollX + 7), hazard.y, 7, 58)) {
                     this.player.hit(hazard.damage);
                  }
                  continue;
               default:
                  continue;
               }
            case 9:
               // Type 9 hurts in any subState. Its box is half of boss3Bullet1Image's width and
               // the full image height.
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(hazard.x + this.scrollX), hazard.y, (short)(GameCanvas.boss3Bullet1Image.getWidth() / 2), (short)GameCanvas.boss3Bullet1Image.getHeight())) {
                  this.player.hit(hazard.damage);
               }
               break;
            case 10:
               switch(hazard.subState) {
               case 7:
                  // Type 10 hurts only in subState 7, through a box half of boss3Bullet3Image's
                  // width.
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(hazard.x + this.scrollX), hazard.y, (short)(GameCanvas.boss3Bullet3Image.getWidth() / 2), (short)GameCanvas.boss3Bullet3Image.getHeight())) {
                     this.player.hit(hazard.damage);
                  }
                  continue;
               default:
                  continue;
               }
            default:
               break;
            }
         }
         break;
      }
      case 3: {
         // crouching: shorter hitbox
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 21;

         for(int i = 0; i < this.hazards.size(); ++i) {
            Enemy hazard = (Enemy)this.hazards.elementAt(i);
            switch(hazard.type) {
            case 7:
               switch(hazard.subState) {
               case 7:
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(hazard.x + this.scrollX + 7), hazard.y, 7, 58)) {
                     this.player.hit(hazard.damage);
                  }
                  continue;
               default:
                  continue;
               }
            case 9:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(hazard.x + this.scrollX), hazard.y, (short)(GameCanvas.boss3Bullet1Image.getWidth() / 2), (short)GameCanvas.boss3Bullet1Image.getHeight())) {
                  this.player.hit(hazard.damage);
               }
               break;
            case 10:
               switch(hazard.subState) {
               case 7:
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(hazard.x + this.scrollX), hazard.y, (short)(GameCanvas.boss3Bullet3Image.getWidth() / 2), (short)GameCanvas.boss3Bullet3Image.getHeight())) {
                     this.player.hit(hazard.damage);
                  }
                  continue;
               default:
                  continue;
               }
            default:
               break;
            }
         }
         break;
      }
      default:
         break;
      }

      return false;
   }

   /**
    * Collects at most one item per frame. An on-screen item in state 0 whose box, sized from its
    * own image, meets the player's 21x37 box at posX+15 is removed and applied, unless the player
    * is in state 4. Kinds 1 and 2 restore health. Kinds 3 and 4 add 500 to the score and set
    * primaryAmmo to 10 or secondaryAmmo to 20.
    */
   boolean collidePlayerWithItems(Graphics graphics) {
      short hitX = (short)(this.player.posX + 15);
      short hitY = this.player.posY;
      int hitW = 21;
      int hitH = 37;

      for(int i = 0; i < this.items.size(); ++i) {
         Actor item = (Actor)this.items.elementAt(i);
         if(GraphicsUtil.isOnScreen(item.posX + this.scrollX, item.posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
            switch(item.kind) {
            case 1:
               switch(item.state) {
               case 0:
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(item.posX + this.scrollX), item.posY, (short)GameCanvas.blood1Image.getWidth(), (short)GameCanvas.blood1Image.getHeight()) && this.player.state != 4) {
                     this.items.removeElement(item);
                     // At 15 health or less the item goes through addHealth(5). Above that, health
                     // is set straight to 20: 12 health takes the addHealth path, while 17 becomes
                     // 20.
                     if(this.player.health <= 15) {
                        this.player.addHealth((short)5);
                     } else {
                        this.player.health = 20;
                     }

                     return true;
                  }
                  continue;
               default:
                  continue;
               }
            case 2:
               switch(item.state) {
               case 0:
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(item.posX + this.scrollX), item.posY, (short)GameCanvas.blood2Image.getWidth(), (short)GameCanvas.blood2Image.getHeight()) && this.player.state != 4) {
                     this.items.removeElement(item);
                     // The same scheme with a threshold of 10 and an amount of 10: 8 health takes
                     // addHealth(10), while 14 becomes 20.
                     if(this.player.health <= 10) {
                        this.player.addHealth((short)10);
                     } else {
                        this.player.health = 20;
                     }

                     return true;
                  }
                  continue;
               default:
                  continue;
               }
            case 3:
               switch(item.state) {
               case 0:
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(item.posX + this.scrollX), item.posY, (short)GameCanvas.bowImage.getWidth(), (short)GameCanvas.bowImage.getHeight()) && this.player.state != 4) {
                     // The bow and the mine share chapter1Shown, so whichever is collected first
                     // plays the chapter 1 cutscene and the other does not.
                     if(!GameCanvas.chapter1Shown) {
                        GameCanvas.chapter = 1;
                        GameCanvas.chapter1Shown = true;
                        GameCanvas.instance.setState((byte)21);
                     }

                     // Removed only after the chapter check, so picking up the bow first still
                     // leaves chapter1Shown set for the mine.
                     this.items.removeElement(item);
                     // primaryAmmo is replaced with 10 outright, not added to, so any remaining
                     // arrows are dropped in favour of a full 10.
                     this.player.score += 500;
                     this.player.primaryAmmo = 10;
                     return true;
                  }
                  continue;
               default:
                  continue;
               }
            case 4:
               switch(item.state) {
               case 0:
                  if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(item.posX + this.scrollX), item.posY, (short)GameCanvas.mineImage.getWidth(), (short)GameCanvas.mineImage.getHeight()) && this.player.state != 4) {
                     if(!GameCanvas.chapter1Shown) {
                        GameCanvas.chapter = 1;
                        GameCanvas.chapter1Shown = true;
                        GameCanvas.instance.setState((byte)21);
                     }

                     this.items.removeElement(item);
                     this.player.score += 500;
                     // secondaryAmmo is likewise set to 20, not increased by it.
                     this.player.secondaryAmmo = 20;
                     return true;
                  }
                  continue;
               default:
                  continue;
               }
            default:
               break;
            }
         }
      }

      return false;
   }

   /**
    * Applies boss contact damage to the player at most once per frame, with the same standing and
    * crouch boxes as the hazard check. The boss box depends on boss.kind and is only tested in the
    * listed boss states. Damage is boss.reward, except that kind 1 in state 7 uses boss.pace
    * instead.
    */
   boolean collidePlayerWithBoss(Graphics graphics) {
      switch(this.player.state) {
      case 0:
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 21:
      case 22: {
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 37;
         switch(this.boss.kind) {
         case 1:
            switch(this.boss.state) {
            case 0:
            case 9:
            case 11:
               // When the kind-1 boss faces right, its box shifts 6 px left. Width and height come
               // from the first boss1Frames row.
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX, this.boss.posY, boss1Frames[0][2], boss1Frames[0][3])) {
                  this.player.hit(this.boss.reward);
                  return true;
               }
               break;
            // In state 7 the kind-1 boss uses the same box but passes boss.pace to hit.
            case 7:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX, this.boss.posY, boss1Frames[0][2], boss1Frames[0][3])) {
                  this.player.hit(this.boss.pace);
                  return true;
               }
               break;
            default:
               break;
            }
            break;
         case 2:
            switch(this.boss.state) {
            case 0:
            case 7:
               // Kind 2's box starts 8 px right of posX and is a fixed 60 wide, with its height
               // taken from the first boss2Frames row.
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(this.boss.posX + 8), this.boss.posY, 60, boss2Frames[0][3])) {
                  this.player.hit(this.boss.reward);
                  return true;
               }
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(this.boss.state) {
            case 0:
            case 7:
               // Kind 3's box is fixed at screen x 110, y 130, size 40x60. It ignores posX, posY
               // and scrollX, so it is always at that spot.
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, 110, 130, 40, 60)) {
                  this.player.hit(this.boss.reward);
                  return true;
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      }
      // Crouching keeps the box origin and width but cuts the height from 37 to 21. The boss
      // branches below repeat the standing ones exactly.
      case 3: {
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 21;
         switch(this.boss.kind) {
         case 1:
            switch(this.boss.state) {
            case 0:
            case 9:
            case 11:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX, this.boss.posY, boss1Frames[0][2], boss1Frames[0][3])) {
                  this.player.hit(this.boss.reward);
                  return true;
               }
               break;
            case 7:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX, this.boss.posY, boss1Frames[0][2], boss1Frames[0][3])) {
                  this.player.hit(this.boss.pace);
                  return true;
               }
               break;
            default:
               break;
            }
            break;
         case 2:
            switch(this.boss.state) {
            case 0:
            case 7:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(this.boss.posX + 8), this.boss.posY, 60, boss2Frames[0][3])) {
                  this.player.hit(this.boss.reward);
                  return true;
               }
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(this.boss.state) {
            case 0:
            case 7:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, 110, 130, 40, 60)) {
                  this.player.hit(this.boss.reward);
                  return true;
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }
         break;
      }
      default:
         break;
      }

      return false;
   }

   /**
    * Lets one player shot per frame damage the boss through boss.takeHit, which also receives an
    * effect position near the boss. Boss boxes and hittable states match collidePlayerWithBoss.
    * Type 1 shots are removed on a hit, while type 3 shots stay in the list. Other shot types are
    * skipped.
    */
   boolean collideBulletsWithBoss(Graphics graphics) {
      for(int i = 0; i < this.bullets.size(); ++i) {
         Enemy bullet = (Enemy)this.bullets.elementAt(i);
         switch(bullet.type) {
         case 1: {
            short bulletX = (short)(bullet.x + this.scrollX);
            short bulletY = bullet.y;
            short bulletW = (short)GameCanvas.arrowImage.getWidth();
            short bulletH = (short)GameCanvas.arrowImage.getHeight();
            switch(this.boss.kind) {
            case 1:
               switch(this.boss.state) {
               case 0:
               case 7:
               case 9:
               case 11: {
                  short bossX = this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX;
                  short bossY = this.boss.posY;
                  short bossW = boss1Frames[0][2];
                  short bossH = boss1Frames[0][3];
                  // The effect position follows the player's facing, not the boss's. Facing left
                  // puts it 40 px right of the box's x. Its y is always 44 px above posY.
                  short effectX = this.player.facingLeft?(short)(bossX + 40):bossX;
                  short effectY = (short)(bossY - 44);
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, bossX, bossY, bossW, bossH)) {
                     this.bullets.removeElement(bullet);
                     this.boss.takeHit(bullet.damage, graphics, effectX, effectY);
                     return true;
                  }
                  continue;
               }
               default:
                  continue;
               }
            case 2:
               switch(this.boss.state) {
               case 0:
               case 7: {
                  short bossX = (short)(this.boss.posX + 8);
                  short bossY = this.boss.posY;
                  int bossW = 60;
                  short bossH = boss2Frames[0][3];
                  short effectX = bossX;
                  // For kind 2 the effect sits at the box's x and 54 px above posY.
                  short effectY = (short)(bossY - 54);
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, bossX, bossY, bossW, bossH)) {
                     this.bullets.removeElement(bullet);
                     this.boss.takeHit(bullet.damage, graphics, effectX, effectY);
                     return true;
                  }
                  continue;
               }
               default:
                  continue;
               }
            case 3:
               switch(this.boss.state) {
               case 0:
               case 7: {
                  int bossX = 110;
                  int bossY = 130;
                  int bossW = 40;
                  int bossH = 60;
                  int effectX = bossX;
                  // For kind 3 the effect lands at screen x 110, y 110, 20 px above the fixed box.
                  short effectY = (short)(bossY - 20);
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, bossX, bossY, bossW, bossH)) {
                     this.bullets.removeElement(bullet);
                     this.boss.takeHit(bullet.damage, graphics, (short)effectX, effectY);
                     return true;
                  }
                  continue;
               }
               default:
                  continue;
               }
            default:
               continue;
            }
         }
         case 3: {
            // explosions hit the boss but stay alive
            short bulletX = (short)(bullet.x + this.scrollX);
            short bulletY = bullet.y;
            // Type 3 shots use a fixed 30x20 box starting at their screen x, not an image size.
            int bulletW = 30;
            int bulletH = 20;
            switch(this.boss.kind) {
            case 1:
               switch(this.boss.state) {
               case 0:
               case 7:
               case 9:
               case 11: {
                  short bossX = this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX;
                  short bossY = this.boss.posY;
                  short bossW = boss1Frames[0][2];
                  short bossH = boss1Frames[0][3];
                  short effectX = this.player.facingLeft?(short)(bossX + 40):bossX;
                  short effectY = (short)(bossY - 44);
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, bossX, bossY, bossW, bossH)) {
                     // Unlike the arrow branch, the shot is not removed, so the same blast keeps
                     // being tested on later frames while it stays in the list.
                     this.boss.takeHit(bullet.damage, graphics, effectX, effectY);
                     return true;
                  }
                  continue;
               }
               default:
                  continue;
               }
            case 2:
               switch(this.boss.state) {
               case 0:
               case 7: {
                  short bossX = (short)(this.boss.posX + 8);
                  short bossY = this.boss.posY;
                  int bossW = 60;
                  short bossH = boss2Frames[0][3];
                  short effectX = bossX;
                  short effectY = (short)(bossY - 54);
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, bossX, bossY, bossW, bossH)) {
                     this.boss.takeHit(bullet.damage, graphics, effectX, effectY);
                     return true;
                  }
                  continue;
               }
               default:
                  continue;
               }
            case 3:
               switch(this.boss.state) {
               case 0:
               case 7: {
                  int bossX = 110;
                  int bossY = 130;
                  int bossW = 40;
                  int bossH = 60;
                  int effectX = bossX;
                  short effectY = (short)(bossY - 20);
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, bossX, bossY, bossW, bossH)) {
                     this.boss.takeHit(bullet.damage, graphics, (short)effectX, effectY);
                     return true;
                  }
                  continue;
               }
               default:
                  continue;
               }
            default:
               continue;
            }
         }
         default:
            break;
         }
      }

      return false;
   }

   /**
    * A melee strike counts only in player state 7 with subState 1. Its box is 28 wide on the
    * facing side: at posX facing left, at posX+20 facing right. Damage is player.meleeDamage.
    */
   boolean collideMeleeWithBoss(Graphics graphics) {
      if(this.player.state == 7 && this.player.subState == 1) {
         // Facing left the box starts at posX; facing right it starts at posX+20. The 28-px box
         // therefore covers the side the player faces: posX 60 facing right gives x 80 to 108.
         short hitX = this.player.facingLeft?this.player.posX:(short)(this.player.posX + 20);
         short hitY = this.player.posY;
         int hitW = 28;
         int hitH = 37;
         // Boss boxes and hittable states match collideBulletsWithBoss, so a strike and a shot can
         // land on the boss in the same states.
         switch(this.boss.kind) {
         case 1:
            switch(this.boss.state) {
            case 0:
            case 7:
            case 9:
            case 11: {
               short bossX = this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX;
               short bossY = this.boss.posY;
               short bossW = boss1Frames[0][2];
               short bossH = boss1Frames[0][3];
               short effectX = this.player.facingLeft?(short)(bossX + 40):bossX;
               short effectY = (short)(bossY - 44);
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, bossX, bossY, bossW, bossH)) {
                  this.boss.takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                  return true;
               }
               break;
            }
            default:
               break;
            }
            break;
         case 2:
            switch(this.boss.state) {
            case 0:
            case 7: {
               short bossX = (short)(this.boss.posX + 8);
               short bossY = this.boss.posY;
               int bossW = 60;
               short bossH = boss2Frames[0][3];
               short effectX = bossX;
               short effectY = (short)(bossY - 54);
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, bossX, bossY, bossW, bossH)) {
                  this.boss.takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                  return true;
               }
               break;
            }
            default:
               break;
            }
            break;
         case 3:
            switch(this.boss.state) {
            case 0:
            case 7: {
               int bossX = 110;
               int bossY = 130;
               int bossW = 40;
               int bossH = 60;
               int effectX = bossX;
               short effectY = (short)(bossY - 20);
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, bossX, bossY, bossW, bossH)) {
                  this.boss.takeHit(this.player.meleeDamage, graphics, (short)effectX, effectY);
                  return true;
               }
               break;
            }
            default:
               break;
            }
            break;
         default:
            break;
         }
      }

      return false;
   }

   /**
    * Lets at most one arrow or blast per frame hit one on-screen enemy, calling takeHit with the
    * shot's damage and an effect position beside the enemy. The enemy type comes from column 2 of
    * the spawn row and decides both the box and the hittable states. Type 2 is hittable in states
    * 0 and 9, types 3 and 6 in 7, type 4 in 7, 9, 11 and 17, type 5 in 5, and type 7 in 7 and 9.
    * Type 1 has no branch here.
    */
   boolean collideBulletsWithEnemies(Graphics graphics) {
      for(int i = 0; i < this.bullets.size(); ++i) {
         Enemy bullet = (Enemy)this.bullets.elementAt(i);
         switch(bullet.type) {
         case 1: {
            short bulletX = (short)(bullet.x + this.scrollX);
            short bulletY = bullet.y;
            short bulletW = (short)GameCanvas.arrowImage.getWidth();
            short bulletH = (short)GameCanvas.arrowImage.getHeight();

            // Enemies are scanned in spawn-table order, so when two on-screen enemies overlap one
            // arrow, the lower index is the one hit.
            for(int k = 0; k < this.enemySpawnTable.length; ++k) {
               if(GraphicsUtil.isOnScreen(this.enemies[k].posX + this.scrollX, this.enemies[k].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
                  byte enemyType = (byte)this.enemySpawnTable[k][2];
                  switch(enemyType) {
                  case 2: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy2Frames[0][2];
                     short targetH = enemy2Frames[0][3];
                     // The effect x follows the player's facing: 12 px right of the box when
                     // facing left, 4 px left of it otherwise. It sits 24 px above posY.
                     short effectX = this.player.facingLeft?(short)(targetX + 12):(short)(targetX - 4);
                     short effectY = (short)(targetY - 24);
                     switch(this.enemies[k].state) {
                     case 0:
                     case 9:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 3: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     // Type 3 boxes are 8 px narrower than the enemy3Frames width.
                     short targetW = (short)(enemy3Frames[0][2] - 8);
                     short targetH = enemy3Frames[0][3];
                     // Type 3's effect sits 20 px right when the player faces left, 8 px left
                     // otherwise, and 44 px above posY.
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 44);
                     switch(this.enemies[k].state) {
                     case 7:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 4: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy4Frames[0][2];
                     short targetH = enemy4Frames[0][3];
                     // Type 4 uses the full first enemy4Frames row size and accepts hits in four
                     // states.
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 4);
                     short effectY = (short)(targetY - 24);
                     switch(this.enemies[k].state) {
                     case 7:
                     case 9:
                     case 11:
                     case 17:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 5: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy5Frames[0][2];
                     short targetH = enemy5Frames[0][3];
                     // Type 5 is hittable only in its state 5, with the effect 36 px above posY.
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 36);
                     switch(this.enemies[k].state) {
                     case 5:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 6: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     // Type 6 boxes use the first enemy6Frames row and are hittable only in state
                     // 7.
                     short targetW = enemy6Frames[0][2];
                     short targetH = enemy6Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 36);
                     switch(this.enemies[k].state) {
                     case 7:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 7: {
                     // Type 7's box shifts 10 px right when the enemy is not facing left, and it
                     // is a fixed 39 px wide rather than a frame width.
                     short targetX = this.enemies[k].facingLeft?(short)(this.enemies[k].posX + this.scrollX):(short)(this.enemies[k].posX + this.scrollX + 10);
                     short targetY = this.enemies[k].posY;
                     int targetW = 39;
                     short targetH = enemy7Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 36);
                     switch(this.enemies[k].state) {
                     case 7:
                     case 9:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  default:
                     break;
                  }
               }
            }
            break;
         }
         // Type 3 shots test the same enemy boxes, states and effect positions as arrows, but stay
         // in the list after a hit.
         case 3: {
            short bulletX = (short)(bullet.x + this.scrollX);
            short bulletY = bullet.y;
            int bulletW = 30;
            int bulletH = 20;

            // Because the blast is not removed, the same blast is tested again on later frames
            // while it remains in bullets.
            for(int k = 0; k < this.enemySpawnTable.length; ++k) {
               if(GraphicsUtil.isOnScreen(this.enemies[k].posX + this.scrollX, this.enemies[k].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
                  byte enemyType = (byte)this.enemySpawnTable[k][2];
                  switch(enemyType) {
                  case 2: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy2Frames[0][2];
                     short targetH = enemy2Frames[0][3];
                     short effectY = (short)(targetY - 24);
                     short effectX = this.player.facingLeft?(short)(targetX + 12):(short)(targetX - 4);
                     switch(this.enemies[k].state) {
                     case 0:
                     case 9:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 3: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = (short)(enemy3Frames[0][2] - 8);
                     short targetH = enemy3Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 44);
                     switch(this.enemies[k].state) {
                     case 7:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 4: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy4Frames[0][2];
                     short targetH = enemy4Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 4);
                     short effectY = (short)(targetY - 24);
                     switch(this.enemies[k].state) {
                     case 7:
                     case 9:
                     case 11:
                     case 17:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 5: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy5Frames[0][2];
                     short targetH = enemy5Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 36);
                     switch(this.enemies[k].state) {
                     case 5:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 6: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy6Frames[0][2];
                     short targetH = enemy6Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 36);
                     switch(this.enemies[k].state) {
                     case 7:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 7: {
                     short targetX = this.enemies[k].facingLeft?(short)(this.enemies[k].posX + this.scrollX):(short)(this.enemies[k].posX + this.scrollX + 10);
                     short targetY = this.enemies[k].posY;
                     int targetW = 39;
                     short targetH = enemy7Frames[0][3];
                     short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                     short effectY = (short)(targetY - 36);
                     switch(this.enemies[k].state) {
                     case 7:
                     case 9:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.enemies[k].takeHit(bullet.damage, graphics, effectX, effectY);
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  default:
                     break;
                  }
               }
            }
            break;
         }
         default:
            break;
         }
      }

      return false;
   }

   /**
    * Detonates at most one type 2 shot per frame. On its first contact the shot is removed and a
    * new Enemy is appended at its world position, built with (byte)3 and its mirrored flag.
    * Targets are tried in order: the stage's ground strip, stage scenery, the boss box for that
    * stage, then on-screen enemies in their hittable states. Nothing is damaged here; the shot
    * only turns into the new one.
    */
   boolean collideMinesWithTargets(Graphics graphics) {
      for(int i = 0; i < this.bullets.size(); ++i) {
         Enemy bullet = (Enemy)this.bullets.elementAt(i);
         switch(bullet.type) {
         case 2: {
            // a mine that hits something turns into an explosion at its position
            short bulletX = (short)(bullet.x + this.scrollX);
            short bulletY = bullet.y;
            short bulletW = (short)GameCanvas.mineImage.getWidth();
            short bulletH = (short)GameCanvas.mineImage.getHeight();
            // The boss tests below pick their box by stage number, not by boss.kind. Stage 1 uses
            // the kind 1 box, stage 2 the kind 2 box, and stage 3 the fixed box at 110,130.
            switch(GameCanvas.instance.stage) {
            case 1:
               // The stage 1 ground is the strip from x 0, y 208, 176 wide and 5 high, the same
               // strip checkLandingSurface lands on. This test is skipped while the player is in
               // state 17.
               if(GraphicsUtil.rectsOverlap(0, 208, 176, 5, bulletX, bulletY, bulletW, bulletH) && this.player.state != 17) {
                  this.bullets.removeElement(bullet);
                  // The new shot is placed at bullet.x, the world x, not the screen bulletX, so it
                  // stays in world coordinates like every other entry in bullets.
                  short explosionX = bullet.x;
                  short explosionY = bullet.y;
                  LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                  return true;
               }

               for(int k = 0; k < this.levelScreen.signPos.length; ++k) {
                  if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.signPos[k][0], this.levelScreen.signPos[k][1], GameCanvas.woodImage.getWidth(), GameCanvas.woodImage.getHeight(), Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.scrollX + this.levelScreen.signPos[k][0]), this.levelScreen.signPos[k][1], (short)GameCanvas.woodImage.getWidth(), (short)GameCanvas.woodImage.getHeight())) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
               }

               for(int k = 0; k < this.levelScreen.fencePos.length; ++k) {
                  if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.fencePos[k][0], this.levelScreen.fencePos[k][1], GameCanvas.woodFloorImage.getWidth(), GameCanvas.woodFloorImage.getHeight(), Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.scrollX + this.levelScreen.fencePos[k][0]), this.levelScreen.fencePos[k][1], (short)GameCanvas.woodFloorImage.getWidth(), (short)GameCanvas.woodFloorImage.getHeight())) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
               }

               switch(this.boss.state) {
               case 0:
               case 7:
               case 9:
               case 11:
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, this.boss.facingRight?(short)(this.boss.posX - 6):this.boss.posX, this.boss.posY, boss1Frames[0][2], boss1Frames[0][3])) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
                  break;
               default:
                  break;
               }
               break;
            case 2:
               // Stage 2's strip is 30 high, matching the stage 2 ground in checkLandingSurface.
               if(GraphicsUtil.rectsOverlap(0, 208, 176, 30, bulletX, bulletY, bulletW, bulletH) && this.player.state != 17) {
                  this.bullets.removeElement(bullet);
                  short explosionX = bullet.x;
                  short explosionY = bullet.y;
                  LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                  return true;
               }

               // A flag's box is the backdrop22Image width and 8 px high, with its top at the
               // flag's y minus the image height plus 8. That is the same strip the player lands
               // on.
               for(int k = 0; k < this.levelScreen.flagPos.length; ++k) {
                  if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.flagPos[k][0], this.levelScreen.flagPos[k][1] - GameCanvas.backdrop22Image.getHeight() + 8, 20, 50, Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.scrollX + this.levelScreen.flagPos[k][0]), (short)(this.levelScreen.flagPos[k][1] - GameCanvas.backdrop22Image.getHeight() + 8), (short)GameCanvas.backdrop22Image.getWidth(), 8)) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
               }

               switch(this.boss.state) {
               case 0:
               case 7:
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.boss.posX + 8), this.boss.posY, 60, boss2Frames[0][3])) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
                  break;
               default:
                  break;
               }
               break;
            case 3:
               // Stage 3 has no ground test; its tiles use backdrop31Image the same way flags use
               // backdrop22Image.
               for(int k = 0; k < this.levelScreen.tilePos.length; ++k) {
                  if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.tilePos[k][0], this.levelScreen.tilePos[k][1] - GameCanvas.backdrop31Image.getHeight() + 8, 20, 50, Graphics.BOTTOM|Graphics.LEFT) && GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, (short)(this.scrollX + this.levelScreen.tilePos[k][0]), (short)(this.levelScreen.tilePos[k][1] - GameCanvas.backdrop31Image.getHeight() + 8), (short)GameCanvas.backdrop31Image.getWidth(), 8)) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
               }

               switch(this.boss.state) {
               case 0:
               case 7:
                  if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, 110, 130, 40, 60)) {
                     this.bullets.removeElement(bullet);
                     short explosionX = bullet.x;
                     short explosionY = bullet.y;
                     LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                     return true;
                  }
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }

            // Reached only when no ground, scenery or boss contact was found. Enemy boxes and
            // states here match collideBulletsWithEnemies, without effect positions.
            for(int k = 0; k < this.enemySpawnTable.length; ++k) {
               if(GraphicsUtil.isOnScreen(this.enemies[k].posX + this.scrollX, this.enemies[k].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
                  byte enemyType = (byte)this.enemySpawnTable[k][2];
                  switch(enemyType) {
                  case 2: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy2Frames[0][2];
                     short targetH = enemy2Frames[0][3];
                     switch(this.enemies[k].state) {
                     case 0:
                     case 9:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           short explosionX = bullet.x;
                           short explosionY = bullet.y;
                           LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 3: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = (short)(enemy3Frames[0][2] - 8);
                     short targetH = enemy3Frames[0][3];
                     switch(this.enemies[k].state) {
                     case 7:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           short explosionX = bullet.x;
                           short explosionY = bullet.y;
                           LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 4: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy4Frames[0][2];
                     short targetH = enemy4Frames[0][3];
                     switch(this.enemies[k].state) {
                     case 7:
                     case 9:
                     case 11:
                     case 17:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           short explosionX = bullet.x;
                           short explosionY = bullet.y;
                           LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 5: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy5Frames[0][2];
                     short targetH = enemy5Frames[0][3];
                     switch(this.enemies[k].state) {
                     case 5:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           short explosionX = bullet.x;
                           short explosionY = bullet.y;
                           LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 6: {
                     short targetX = (short)(this.enemies[k].posX + this.scrollX);
                     short targetY = this.enemies[k].posY;
                     short targetW = enemy6Frames[0][2];
                     short targetH = enemy6Frames[0][3];
                     switch(this.enemies[k].state) {
                     case 7:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           short explosionX = bullet.x;
                           short explosionY = bullet.y;
                           LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  case 7: {
                     short targetX = this.enemies[k].facingLeft?(short)(this.enemies[k].posX + this.scrollX):(short)(this.enemies[k].posX + this.scrollX + 10);
                     short targetY = this.enemies[k].posY;
                     int targetW = 39;
                     short targetH = enemy7Frames[0][3];
                     switch(this.enemies[k].state) {
                     case 7:
                     case 9:
                        if(GraphicsUtil.rectsOverlap(bulletX, bulletY, bulletW, bulletH, targetX, targetY, targetW, targetH)) {
                           this.bullets.removeElement(bullet);
                           short explosionX = bullet.x;
                           short explosionY = bullet.y;
                           LevelScene.instance.bullets.addElement(new Enemy(explosionX, explosionY, (short)12, (short)0, (byte)3, bullet.mirrored));
                           return true;
                        }
                        continue;
                     default:
                        continue;
                     }
                  }
                  default:
                     break;
                  }
               }
            }
            break;
         }
         default:
            break;
         }
      }

      return false;
   }

   /**
    * Uses the same strike window and facing-side box as collideMeleeWithBoss, tested against
    * on-screen enemies in spawn order. The first overlap calls takeHit with player.meleeDamage and
    * ends the check. Boxes, effect positions and hittable states match collideBulletsWithEnemies
    * for the types handled here: 2, 3, 4, 5 and 7.
    */
   boolean collideMeleeWithEnemies(Graphics graphics) {
      if(this.player.state == 7 && this.player.subState == 1) {
         short hitX = this.player.facingLeft?this.player.posX:(short)(this.player.posX + 20);
         short hitY = this.player.posY;
         int hitW = 28;
         int hitH = 37;

         for(int i = 0; i < this.enemySpawnTable.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.enemies[i].posX + this.scrollX, this.enemies[i].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
               byte enemyType = (byte)this.enemySpawnTable[i][2];
               switch(enemyType) {
               case 2: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy2Frames[0][2];
                  short targetH = enemy2Frames[0][3];
                  // Effect placement copies the arrow case, so strikes and shots show their effect
                  // in the same place.
                  short effectX = this.player.facingLeft?(short)(targetX + 12):(short)(targetX - 4);
                  short effectY = (short)(targetY - 24);
                  switch(this.enemies[i].state) {
                  case 0:
                  case 9:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.enemies[i].takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 3: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = (short)(enemy3Frames[0][2] - 8);
                  short targetH = enemy3Frames[0][3];
                  short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                  short effectY = (short)(targetY - 44);
                  switch(this.enemies[i].state) {
                  case 7:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.enemies[i].takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 4: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy4Frames[0][2];
                  short targetH = enemy4Frames[0][3];
                  short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 4);
                  short effectY = (short)(targetY - 24);
                  switch(this.enemies[i].state) {
                  case 7:
                  case 9:
                  case 11:
                  case 17:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.enemies[i].takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 5: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy5Frames[0][2];
                  short targetH = enemy5Frames[0][3];
                  short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                  short effectY = (short)(targetY - 36);
                  switch(this.enemies[i].state) {
                  case 5:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.enemies[i].takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 7: {
                  short targetX = this.enemies[i].facingLeft?(short)(this.enemies[i].posX + this.scrollX):(short)(this.enemies[i].posX + this.scrollX + 10);
                  short targetY = this.enemies[i].posY;
                  int targetW = 39;
                  short targetH = enemy7Frames[0][3];
                  short effectX = this.player.facingLeft?(short)(targetX + 20):(short)(targetX - 8);
                  short effectY = (short)(targetY - 36);
                  switch(this.enemies[i].state) {
                  case 7:
                  case 9:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.enemies[i].takeHit(this.player.meleeDamage, graphics, effectX, effectY);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               default:
                  break;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Standing uses a narrow box, 13 wide at posX+19. Crouching (state 3) uses 21x21 at posX+15.
    */
   boolean collidePlayerWithEnemyBullets(Graphics graphics) {
      switch(this.player.state) {
      case 0:
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 21:
      case 22: {
         // The standing box is 13 wide, narrower than the 21-px box used for enemy contact.
         short hitX = (short)(this.player.posX + 19);
         short hitY = this.player.posY;
         int hitW = 13;
         int hitH = 37;

         // Only types 4 and 8 hurt, each sized from its own image, with type 8 using a quarter of
         // enemy7BulletImage's width. The shot is removed as soon as it hits, so each one damages
         // once.
         for(int i = 0; i < this.enemyBullets.size(); ++i) {
            Enemy enemyBullet = (Enemy)this.enemyBullets.elementAt(i);
            switch(enemyBullet.type) {
            case 4:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(enemyBullet.x + this.scrollX), enemyBullet.y, (short)GameCanvas.enemy3BulletImage.getWidth(), (short)GameCanvas.enemy3BulletImage.getHeight())) {
                  this.player.hit(enemyBullet.damage);
                  this.enemyBullets.removeElement(enemyBullet);
                  return true;
               }
               break;
            case 8:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(enemyBullet.x + this.scrollX), enemyBullet.y, (short)(GameCanvas.enemy7BulletImage.getWidth() / 4), (short)GameCanvas.enemy7BulletImage.getHeight())) {
                  this.player.hit(enemyBullet.damage);
                  this.enemyBullets.removeElement(enemyBullet);
                  return true;
               }
               break;
            default:
               break;
            }
         }
         break;
      }
      case 3: {
         // The crouch box moves to posX+15 and is 21x21, wider but shorter than the standing box.
         short hitX = (short)(this.player.posX + 15);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 21;

         for(int i = 0; i < this.enemyBullets.size(); ++i) {
            Enemy enemyBullet = (Enemy)this.enemyBullets.elementAt(i);
            switch(enemyBullet.type) {
            case 4:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(enemyBullet.x + this.scrollX), enemyBullet.y, (short)GameCanvas.enemy3BulletImage.getWidth(), (short)GameCanvas.enemy3BulletImage.getHeight())) {
                  this.player.hit(enemyBullet.damage);
                  this.enemyBullets.removeElement(enemyBullet);
                  return true;
               }
               break;
            case 8:
               if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(enemyBullet.x + this.scrollX), enemyBullet.y, (short)(GameCanvas.enemy7BulletImage.getWidth() / 4), (short)GameCanvas.enemy7BulletImage.getHeight())) {
                  this.player.hit(enemyBullet.damage);
                  this.enemyBullets.removeElement(enemyBullet);
                  return true;
               }
               break;
            default:
               break;
            }
         }
         break;
      }
      default:
         break;
      }

      return false;
   }

   /**
    * Stage 3 only. It tests a 4x8 hand box 10 px above posY against each on-screen tile's
    * backdrop31Image box. The hand sits 14 px right of posX when facing left, or 32 px when facing
    * right. On the first touch it snaps player.posX beside the tile and returns true, leaving posY
    * unchanged. Facing right with a tile at screen x 100, posX becomes 66 and the hand moves to x
    * 98; facing left with the same tile, posX becomes 128.
    */
   boolean tryGrabRope(Graphics graphics) {
      if(GameCanvas.instance.stage == 3) {
         if(this.player.facingLeft) {
            short handX = (short)(this.player.posX + 14);
            short handY = (short)(this.player.posY - 10);
            int handW = 4;
            int handH = 8;

            for(int i = 0; i < this.levelScreen.tilePos.length; ++i) {
               // Tiles are culled with a 20x50 visibility test before the overlap test.
               if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.tilePos[i][0], this.levelScreen.tilePos[i][1], 20, 50, Graphics.BOTTOM|Graphics.LEFT)) {
                  short ropeX = (short)(this.scrollX + this.levelScreen.tilePos[i][0]);
                  if(GraphicsUtil.rectsOverlap(handX, handY, handW, handH, ropeX, this.levelScreen.tilePos[i][1], (short)GameCanvas.backdrop31Image.getWidth(), (short)GameCanvas.backdrop31Image.getHeight())) {
                     this.player.posX = (short)(ropeX + 28);
                     return true;
                  }
               }
            }

            return false;
         } else {
            short handX = (short)(this.player.posX + 32);
            short handY = (short)(this.player.posY - 10);
            int handW = 4;
            int handH = 8;
            graphics.setColor(16777215);

            for(int i = 0; i < this.levelScreen.tilePos.length; ++i) {
               if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.tilePos[i][0], this.levelScreen.tilePos[i][1], 20, 50, Graphics.BOTTOM|Graphics.LEFT)) {
                  short ropeX = (short)(this.scrollX + this.levelScreen.tilePos[i][0]);
                  if(GraphicsUtil.rectsOverlap(handX, handY, handW, handH, ropeX, this.levelScreen.tilePos[i][1], (short)GameCanvas.backdrop31Image.getWidth(), (short)GameCanvas.backdrop31Image.getHeight())) {
                     this.player.posX = (short)(ropeX - 34);
                     return true;
                  }
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Applies contact damage from the first on-screen enemy, in spawn order, whose box meets the
    * player's while that enemy is in a harmful state. It then calls player.hit and stops. Standing
    * states use a 21x37 box at posX+9, state 3 uses a 21x17 box, and all other states take no
    * contact damage. Harmful states: type 1 in 0, type 2 in 0 and 9, type 3 in 7, type 4 in 7, 9,
    * 11 and 17, type 5 in 5, and type 7 in 7 and 9.
    */
   boolean collidePlayerWithEnemies(Graphics graphics) {
      switch(this.player.state) {
      case 0:
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 21:
      case 22: {
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 37;

         for(int i = 0; i < this.enemySpawnTable.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.enemies[i].posX + this.scrollX, this.enemies[i].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
               byte enemyType = (byte)this.enemySpawnTable[i][2];
               switch(enemyType) {
               case 1: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = (short)GameCanvas.enemy1Image.getWidth();
                  // While standing, type 1's box is the full image width but only half its height.
                  // The crouch branch below uses the full height.
                  short targetH = (short)(GameCanvas.enemy1Image.getHeight() / 2);
                  switch(this.enemies[i].state) {
                  case 0:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 2: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX + 4);
                  short targetY = this.enemies[i].posY;
                  // Type 2 boxes are inset: 4 px from the left, 10 px narrower and 6 px shorter
                  // than the enemy2Frames row.
                  short targetW = (short)(enemy2Frames[0][2] - 10);
                  short targetH = (short)(enemy2Frames[0][3] - 6);
                  switch(this.enemies[i].state) {
                  case 0:
                  case 9:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 3: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = (short)(enemy3Frames[0][2] - 8);
                  short targetH = enemy3Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 7:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 4: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy4Frames[0][2];
                  short targetH = enemy4Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 7:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  // While standing, type 4 applies its own damage in all four harmful states.
                  case 9:
                  case 11:
                  case 17:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 5: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy5Frames[0][2];
                  short targetH = enemy5Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 5:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 7: {
                  short targetX = this.enemies[i].facingLeft?(short)(this.enemies[i].posX + this.scrollX):(short)(this.enemies[i].posX + this.scrollX + 10);
                  short targetY = this.enemies[i].posY;
                  int targetW = 39;
                  short targetH = enemy7Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 7:
                  case 9:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               default:
                  break;
               }
            }
         }
         break;
      }
      case 3: {
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         // The crouch box keeps the origin and width but is 17 high, shorter than the 21 used by
         // the hazard and boss checks.
         int hitH = 17;

         for(int i = 0; i < this.enemySpawnTable.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.enemies[i].posX + this.scrollX, this.enemies[i].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
               byte enemyType = (byte)this.enemySpawnTable[i][2];
               switch(enemyType) {
               case 1: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = (short)GameCanvas.enemy1Image.getWidth();
                  short targetH = (short)GameCanvas.enemy1Image.getHeight();
                  switch(this.enemies[i].state) {
                  case 0:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 2: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX + 4);
                  short targetY = this.enemies[i].posY;
                  short targetW = (short)(enemy2Frames[0][2] - 10);
                  short targetH = (short)(enemy2Frames[0][3] - 6);
                  switch(this.enemies[i].state) {
                  case 0:
                  case 9:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 3: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = (short)(enemy3Frames[0][2] - 8);
                  short targetH = enemy3Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 7:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 4: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy4Frames[0][2];
                  short targetH = enemy4Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 7:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  // While crouching, type 4 in states 9, 11 and 17 calls hit(1) instead of passing
                  // the enemy's damage.
                  case 9:
                  case 11:
                  case 17:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(1);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 5: {
                  short targetX = (short)(this.enemies[i].posX + this.scrollX);
                  short targetY = this.enemies[i].posY;
                  short targetW = enemy5Frames[0][2];
                  short targetH = enemy5Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 5:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               case 7: {
                  short targetX = this.enemies[i].facingLeft?(short)(this.enemies[i].posX + this.scrollX):(short)(this.enemies[i].posX + this.scrollX + 10);
                  short targetY = this.enemies[i].posY;
                  int targetW = 39;
                  short targetH = enemy7Frames[0][3];
                  switch(this.enemies[i].state) {
                  case 7:
                  case 9:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, targetX, targetY, targetW, targetH)) {
                        this.player.hit(this.enemies[i].damage);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               default:
                  break;
               }
            }
         }
         break;
      }
      default:
         break;
      }

      return false;
   }

   /**
    * Only player states 0, 1 and 2 touch blocks. A type 1 block in state 0 captures the player:
    * chapter 2 plays once, the player is moved flush with the block and set to state 17. A type 2
    * block calls hit(1) through a box shifted 2 px right and half the stickImage width minus 4.
    * That box is 19 high in block state 0 and the full image height in state 17.
    */
   boolean collidePlayerWithBlocks(Graphics graphics) {
      switch(this.player.state) {
      case 0:
      case 1:
      case 2: {
         short hitX = (short)(this.player.posX + 9);
         short hitY = this.player.posY;
         int hitW = 21;
         int hitH = 37;

         for(int i = 0; i < this.blockSpawnTable.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.blocks[i].posX + this.scrollX, this.blocks[i].posY, 50, 50, Graphics.BOTTOM|Graphics.LEFT)) {
               short blockType = this.blockSpawnTable[i][2];
               switch(blockType) {
               case 1:
                  switch(this.blocks[i].state) {
                  case 0: {
                     short bunkerX = (short)(this.blocks[i].posX + this.scrollX + 10);
                     // The box is inset 10 px on each side: it starts 10 px in from the block's
                     // screen x and is 20 px narrower than bunkerImage.
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, bunkerX, this.blocks[i].posY, (short)(GameCanvas.bunkerImage.getWidth() - 20), (short)GameCanvas.bunkerImage.getHeight())) {
                        if(!GameCanvas.chapter2Shown) {
                           GameCanvas.chapter = 2;
                           GameCanvas.chapter2Shown = true;
                           GameCanvas.instance.setState((byte)21);
                        }

                        // With posX = bunkerX - 19, the player box (posX+9) starts at bunkerX -
                        // 10. That is exactly the block's own screen x, posX + scrollX.
                        this.player.posX = (short)(bunkerX - 19);
                        // State 17 also makes the ground tests in checkLandingSurface and
                        // collideMinesWithTargets skip the ground strip.
                        this.player.setState((byte)17);
                        return true;
                     }
                     continue;
                  }
                  default:
                     continue;
                  }
               case 2:
                  switch(this.blocks[i].state) {
                  case 0:
                     // In block state 0 the box is a fixed 19 high; state 17 below uses the
                     // image's full height.
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(this.blocks[i].posX + this.scrollX + 2), this.blocks[i].posY, (short)(GameCanvas.stickImage.getWidth() / 2 - 4), 19)) {
                        this.player.hit(1);
                        return true;
                     }
                     continue;
                  case 17:
                     if(GraphicsUtil.rectsOverlap(hitX, hitY, hitW, hitH, (short)(this.blocks[i].posX + this.scrollX + 2), this.blocks[i].posY, (short)(GameCanvas.stickImage.getWidth() / 2 - 4), (short)GameCanvas.stickImage.getHeight())) {
                        this.player.hit(1);
                        return true;
                     }
                     continue;
                  default:
                     continue;
                  }
               default:
                  break;
               }
            }
         }
         break;
      }
      default:
         break;
      }

      return false;
   }

   /**
    * Returns false once a 4x4 foot box at posX+23, posY+4 sits on a sign's top strip, after
    * snapping posY onto it. Returns true when no sign is under it. It tests every sign with no
    * visibility or stage check, and tests no ground or other platforms. With a sign at y 150 and a
    * 20-px woodImage, the strip is at y 134 and posY becomes 130.
    */
   boolean checkGroundBelow() {
      short footX = (short)(this.player.posX + 23);
      short footY = (short)(this.player.posY + 4);
      int footW = 4;
      int footH = 4;

      for(int i = 0; i < this.levelScreen.signPos.length; ++i) {
         short surfaceX = (short)(this.scrollX + this.levelScreen.signPos[i][0]);
         short surfaceY = (short)(this.levelScreen.signPos[i][1] - GameCanvas.woodImage.getHeight() + 4);
         short surfaceW = (short)GameCanvas.woodImage.getWidth();
         int surfaceH = 4;
         if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, surfaceX, surfaceY, surfaceW, surfaceH)) {
            this.player.posY = (short)(surfaceY - surfaceH);
            return false;
         }
      }

      return true;
   }

   /**
    * Returns false once the 8x4 foot box at posX+16, posY+4 meets a surface of the current stage,
    * after snapping posY onto it. Returns true when there is nothing below. Each stage tests its
    * ground strip first, then its platforms in list order, and the first match wins. The ground
    * strip is skipped while the player is in state 17.
    */
   boolean checkLandingSurface(Graphics graphics) {
      short footX = (short)(this.player.posX + 16);
      short footY = (short)(this.player.posY + 4);
      int footW = 8;
      int footH = 4;
      int groundX = 0;
      int groundW = 176;
      int groundH = 5;
      graphics.setColor(16777215);
      switch(GameCanvas.instance.stage) {
      case 1:
         // The strip starts at y 208 and is 5 high; the fixed snap to 203 is 208 minus those 5 px.
         if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, groundX, 208, groundW, groundH) && this.player.state != 17) {
            this.player.posY = 203;
            return false;
         }

         for(int i = 0; i < this.levelScreen.signPos.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.signPos[i][0], this.levelScreen.signPos[i][1], GameCanvas.woodImage.getWidth(), 4, Graphics.BOTTOM|Graphics.LEFT)) {
               short surfaceX = (short)(this.scrollX + this.levelScreen.signPos[i][0]);
               short surfaceY = (short)(this.levelScreen.signPos[i][1] - GameCanvas.woodImage.getHeight() + 4);
               short surfaceW = (short)GameCanvas.woodImage.getWidth();
               int surfaceH = 4;
               if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, surfaceX, surfaceY, surfaceW, surfaceH)) {
                  // This puts posY at the sign's y minus the woodImage height, because the strip
                  // top is 4 px below that point and posY is set 4 px above the strip.
                  this.player.posY = (short)(surfaceY - surfaceH);
                  return false;
               }
            }
         }

         for(int i = 0; i < this.levelScreen.fencePos.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.fencePos[i][0], this.levelScreen.fencePos[i][1], GameCanvas.woodFloorImage.getWidth(), GameCanvas.woodFloorImage.getHeight(), Graphics.BOTTOM|Graphics.LEFT)) {
               short surfaceX = (short)(this.scrollX + this.levelScreen.fencePos[i][0]);
               short surfaceY = this.levelScreen.fencePos[i][1];
               short surfaceW = (short)GameCanvas.woodFloorImage.getWidth();
               short surfaceH = (short)GameCanvas.woodFloorImage.getHeight();
               if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, surfaceX, surfaceY, surfaceW, surfaceH)) {
                  // Fences use the whole woodFloorImage as the surface. A 10-px floor at y 150
                  // gives posY 150 - 10 + 1 = 141.
                  this.player.posY = (short)(surfaceY - surfaceH + 1);
                  return false;
               }
            }
         }
         break;
      case 2:
         // Stage 2's ground is 30 px tall from y 208, and the snap to 178 puts posY 30 px above
         // its top.
         if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, groundX, 208, groundW, 30) && this.player.state != 17) {
            this.player.posY = 178;
            return false;
         }

         for(int i = 0; i < this.levelScreen.flagPos.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.flagPos[i][0], this.levelScreen.flagPos[i][1] - GameCanvas.backdrop22Image.getHeight() + 8, 20, 50, Graphics.BOTTOM|Graphics.LEFT)) {
               short surfaceX = (short)(this.scrollX + this.levelScreen.flagPos[i][0]);
               short surfaceY = (short)(this.levelScreen.flagPos[i][1] - GameCanvas.backdrop22Image.getHeight() + 8);
               short surfaceW = (short)GameCanvas.backdrop22Image.getWidth();
               int surfaceH = 8;
               if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, surfaceX, surfaceY, surfaceW, surfaceH)) {
                  // posY ends at the flag's y minus the image height, since the strip top adds 8
                  // and the snap takes 8 away. A flag at y 170 with a 40-px image gives a strip at
                  // 138 and posY 130.
                  this.player.posY = (short)(surfaceY - surfaceH);
                  return false;
               }
            }
         }
         break;
      case 3:
         // Stage 3's ground strip starts at y 178; the snap to 173 is 5 px above it.
         if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, groundX, 178, groundW, groundH) && this.player.state != 17) {
            this.player.posY = 173;
            return false;
         }

         for(int i = 0; i < this.levelScreen.tilePos.length; ++i) {
            if(GraphicsUtil.isOnScreen(this.scrollX + this.levelScreen.tilePos[i][0], this.levelScreen.tilePos[i][1] - GameCanvas.backdrop31Image.getHeight() + 8, 20, 50, Graphics.BOTTOM|Graphics.LEFT)) {
               short surfaceX = (short)(this.scrollX + this.levelScreen.tilePos[i][0]);
               short surfaceY = (short)(this.levelScreen.tilePos[i][1] - GameCanvas.backdrop31Image.getHeight() + 8);
               short surfaceW = (short)GameCanvas.backdrop31Image.getWidth();
               int surfaceH = 8;
               if(GraphicsUtil.rectsOverlap(footX, footY, footW, footH, surfaceX, surfaceY, surfaceW, surfaceH)) {
                  this.player.posY = (short)(surfaceY - surfaceH);
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Each call advances sequenceIndex and cycles through sparkSeq. Each entry picks a sparkFrames
    * row used as source x, y, width and height in bloodImage. Every spark drawn in the same frame
    * advances the shared counter.
    */
   void drawSpark(Graphics graphics, short x, short y) {
      // The modulo wraps the ever-growing counter onto sparkSeq. If sparkSeq had four entries, six
      // calls would use entries 0, 1, 2, 3, 0, 1.
      short frame = sparkSeq[this.sequenceIndex++ % sparkSeq.length];
      GraphicsUtil.drawAnchored(graphics, GameCanvas.bloodImage, x, y, sparkFrames[frame][0], sparkFrames[frame][1], sparkFrames[frame][2], sparkFrames[frame][3], Graphics.LEFT|Graphics.TOP);
   }

   /**
    * Inserts player.score into a five-entry table read and written through loadRank and saveRank,
    * treating rank 0 as the highest. The first rank the score strictly beats receives it, after
    * each lower entry has moved down one place and the old fifth entry is dropped. Scores 900,
    * 700, 500, 300, 100 with 600 become 900, 700, 600, 500, 300. A score equal to a stored one
    * goes below it, and a score not above any entry changes nothing.
    */
   void updateHighScores() {
      for(int rank = 0; rank < 5; ++rank) {
         if(this.player.score > GameCanvas.instance.loadRank(rank)) {
            // Shifting from the bottom up copies each entry before its slot is overwritten. Going
            // top-down would copy one value into every lower slot.
            for(int lower = 4; lower > rank; --lower) {
               GameCanvas.instance.saveRank(lower, GameCanvas.instance.loadRank(lower - 1));
            }

            GameCanvas.instance.saveRank(rank, this.player.score);
            return;
         }
      }

   }
}
