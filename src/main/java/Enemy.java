/*
 * Enemy objects are projectiles, blasts and hazards whose behaviour in both paint and update is
 * chosen by type. Each update moves the object or advances a timer, and removes it from its
 * LevelScene vector once it leaves the screen bounds, passes a y limit or its timer runs out.
 * Positions are world coordinates shifted by LevelScene.instance.scrollX when drawn, except type
 * 11, which moves and draws in screen coordinates and wraps back above the top.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each enemy lives in one of LevelScene's vectors and removes itself from the one fixed by its
 * type. Types 1..3 use bullets, types 4..6 and 8 use enemyBullets, and types 7, 9 and 10 use
 * hazards.
 * An enemy added elsewhere is never removed. Type 11 never leaves; it respawns.
 */
public class Enemy implements SpriteTable {
	
	short x;
	short y;
	short startX;
	short startY;
	short dx;
	short dy;
	byte type;
	byte subState;
	boolean mirrored;
	short damage;
	int frameTick;
	
	/**
	 * Bounds are in screen space: removal happens when scrollX + x falls below 0 or rises above
	 * 160.
	 */
	short minX = 0;
	short maxX = 160;
	
	byte age;
	/**
	 * Type 3 is removed when age++ exceeds lifetime; with 4, updates one to five read age 0..4 and
	 * the sixth update removes it.
	 */
	byte lifetime = 4;
	byte timer;
	/**
	 * Type 7 leaves sub-state 0 on its 12th update, when timer reads 11 > 10; sub-state 7 then
	 * ends on the 8th update, when timer reads 7 > timerLimit.
	 */
	byte timerLimit = 6;
	byte phaseTimer;
	/**
	 * Type 10 uses phaseTimer in both sub-states, and each one ends on its 4th update, when the
	 * counter reads 3 > 2.
	 */
	byte phaseLimit = 2;
	byte delay = 4;
	
	/**
	 * Resetting frameTick makes the new sub-state's animation start at entry 0 of its sequence.
	 */
	void setSubState(byte s) {
		frameTick = 0; 
		subState = s;
	}
	
	public Enemy(short x, short y, short dx, short dy, byte type, boolean mirrored) {
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.type = type;
		this.mirrored = mirrored;
		subState = 0;
		
		startX = x;
		startY = y;
		
		// Types outside 1..10 keep damage at 0.
		switch (type) {
			case 1:
				damage = 2;
				break;
			case 2:
				damage = 2;
				break;
			case 3:
				damage = 2;
				break;
			case 4:
				damage = 2;
				break;
			case 5:
				damage = 2;
				break;
			case 6:
				damage = 2;
				break;
			case 7:
				damage = 2;
				break;
			case 8:
				damage = 2;
				break;
			case 9:
				damage = 1;
				break;
			case 10:
				damage = 2;
				break;
		}
	}

	/**
	 * frameTick++ sits in paint, so animations advance once per paint call rather than per update,
	 * and the modulo wraps each sequence. Types 5 and 6 have no case here.
	 */
	void paint(Graphics g) {
		switch (type) {
			case 1: 
				if (mirrored)
					GraphicsUtil.drawMirroredIfVisible(g, GameCanvas.arrowImage, LevelScene.instance.scrollX + x, y, 0, 0, GameCanvas.arrowImage.getWidth(), GameCanvas.arrowImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
				else
					GraphicsUtil.drawAnchored(g, GameCanvas.arrowImage, LevelScene.instance.scrollX + x, y, 0, 0, GameCanvas.arrowImage.getWidth(), GameCanvas.arrowImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
			break;
			case 2: 
				GraphicsUtil.drawAnchored(g, GameCanvas.mineImage, LevelScene.instance.scrollX + x, y, 0, 0, GameCanvas.mineImage.getWidth(), GameCanvas.mineImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
			break;
			case 3:
				drawFrame(g, GameCanvas.blastImage, blastFrames, blastSeq[frameTick++ % blastSeq.length]);
			break;
			case 4:
				if (mirrored)
					GraphicsUtil.drawMirroredIfVisible(g, GameCanvas.enemy3BulletImage, LevelScene.instance.scrollX + x, y, 0, 0, GameCanvas.enemy3BulletImage.getWidth(), GameCanvas.enemy3BulletImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
				else
					GraphicsUtil.drawAnchored(g, GameCanvas.enemy3BulletImage, LevelScene.instance.scrollX + x, y, 0, 0, GameCanvas.enemy3BulletImage.getWidth(), GameCanvas.enemy3BulletImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
			break;
			case 7:
				switch (subState) {
					case 0:
						drawFrame(g, GameCanvas.boss2BulletImage, boss2BulletRiseFrames, boss2BulletRiseSeq[frameTick++ % boss2BulletRiseSeq.length]);
						break;
					case 7:
						drawFrame(g, GameCanvas.boss2BulletImage, boss2BulletFrames, boss2BulletSeq[frameTick++ % boss2BulletSeq.length]);
						break;
				}
			break;
			case 8:
				drawFrame(g, GameCanvas.enemy7BulletImage, enemy7BulletFrames, enemy7BulletSeq[frameTick++ % enemy7BulletSeq.length]);
				break;
			case 9:
				drawFrame(g, GameCanvas.boss3Bullet1Image, boss3Bullet1Frames, boss3Bullet1Seq[frameTick++ % boss3Bullet1Seq.length]);
				break;
			case 10:
				switch (subState) {
					case 0:
						drawFrame(g, GameCanvas.boss3Bullet2Image, boss3Bullet2Frames, boss3Bullet2Seq[frameTick++ % boss3Bullet2Seq.length]);
						break;
					case 7:
						drawFrame(g, GameCanvas.boss3Bullet3Image, boss3Bullet3Frames, boss3Bullet3Seq[frameTick++ % boss3Bullet3Seq.length]);
						break;
				}
				break;
			case 11:
				// Rain is drawn without scrollX and anchored top-left, so it keeps its screen
				// position while the level scrolls.
				GraphicsUtil.drawAnchored(g, GameCanvas.rainImage, x, y, 0, 0, GameCanvas.rainImage.getWidth(), GameCanvas.rainImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	/**
	 * Each frames row is a source rectangle (x, y, width, height) in image, and index selects the
	 * row.
	 */
	void drawFrame(Graphics g, Image image, short frames[][], short index) {
		GraphicsUtil.drawAnchored(g, image, LevelScene.instance.scrollX + x, y, frames[index][0], frames[index][1], frames[index][2], frames[index][3], Graphics.LEFT | Graphics.BOTTOM);
	}
	
	void update() {
		switch (type) {
			case 1:
				// mirrored only picks the sign with which dx is applied; types 2, 4, 5, 6 and 8
				// repeat this step.
				if (mirrored)
					x -= dx;
				else
					x += dx;
					
				if (LevelScene.instance.scrollX + x < minX || LevelScene.instance.scrollX + x > maxX)
					LevelScene.instance.bullets.removeElement(this);
			break;
			case 2:
				if (mirrored)
					x -= dx;
				else
					x += dx;
				
				// Type 2 also moves vertically, but it is removed only when it leaves the screen
				// horizontally.
				y += dy;
					
				if (LevelScene.instance.scrollX + x < minX || LevelScene.instance.scrollX + x > maxX)
					LevelScene.instance.bullets.removeElement(this);
			break;
			case 3:
				if (age++ > lifetime)
					LevelScene.instance.bullets.removeElement(this);
				break;
			case 4:
				if (mirrored)
					x -= dx;
				else
					x += dx;
					
				if (LevelScene.instance.scrollX + x < minX || LevelScene.instance.scrollX + x > maxX)
					LevelScene.instance.enemyBullets.removeElement(this);
			break;
			case 5:
				if (mirrored)
					x -= dx;
				else
					x += dx;
				
				y += dy;
					
				// Type 5 has no horizontal check and is removed only once y passes 180.
				if (y > 180)
					LevelScene.instance.enemyBullets.removeElement(this);
			break;
			case 6:
				if (mirrored)
					x -= dx;
				else
					x += dx;
				
				y += dy;
					
				// Below y 60 the shell is replaced by three type 5 pieces that fall 14 per update
				// with dx 0, 10 and -10, and mirrored is passed on to them. From y 58, a piece
				// passes 180 after 9 updates (58 + 126 = 184) and is removed.
				if (y < 60) {
					LevelScene.instance.enemyBullets.removeElement(this);
						// split into three falling pieces
						LevelScene.instance.enemyBullets.addElement(new Enemy(x, y, (short) 0, (short) 14, (byte)5, mirrored));
						LevelScene.instance.enemyBullets.addElement(new Enemy(x, y, (short) 10, (short) 14, (byte)5, mirrored));
						LevelScene.instance.enemyBullets.addElement(new Enemy(x, y, (short) -10, (short) 14, (byte)5, mirrored));
				}
				break;
			case 7:
				switch (subState) {
					case 0:
						if (timer++ > 10) {
							timer = 0;
							setSubState((byte)7);
						}
						break;
					case 7:
						if (timer++ > timerLimit) {
							timer = 0;
							LevelScene.instance.hazards.removeElement(this);
						}

						break;
				}
				break;
			case 8:
				if (mirrored)
					x -= dx;
				else
					x += dx;
					
				if (LevelScene.instance.scrollX + x < minX || LevelScene.instance.scrollX + x > maxX)
					LevelScene.instance.enemyBullets.removeElement(this);
			break;
			case 9:
				// Type 9 ignores mirrored, so the sign of dx alone sets its direction.
				x += dx;
				y += dy;
					
				if (LevelScene.instance.scrollX + x < minX || LevelScene.instance.scrollX + x > maxX)
					LevelScene.instance.hazards.removeElement(this);
				break;
			case 10:
				switch (subState) {
					case 0:
						if (phaseTimer++ > phaseLimit) {
							phaseTimer = 0;
							// Leaving sub-state 0, the piece shifts right by 5 and its bottom edge
							// is set to y 154 for the tall boss3Bullet3 frames drawn in sub-state
							// 7.
							x += STEP_FIVE;
							y = 154;
							
							setSubState((byte)7);
						}
						break;
					case 7:
						if (phaseTimer++ > phaseLimit) {
							phaseTimer = 0;
							LevelScene.instance.hazards.removeElement(this);
						}
						break;
				}
				break;
			case 11:
				x -= dx;
				y += dy;
					
				// Past BOTTOM_Y (220) the drop respawns at a random x, normally -50..199, and a y
				// that is normally -40..-31, so it re-enters from above the top edge.
				if (y > BOTTOM_Y) {
					x = (short)(Math.abs(LevelScene.random.nextInt()) % 250 - 50);
					y = (short)(Math.abs(LevelScene.random.nextInt()) % 10 - 40);
				}
			break;
		}
	}
}
