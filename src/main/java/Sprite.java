/*
 * Sprites are scenery pieces whose look and behaviour depend on kind and state, with world
 * positions drawn offset by LevelScene.instance.scrollX. update only calls advanceAnimation, which
 * steps per-kind state machines driven by tick, and paint then draws the current state. Only the
 * bunker and stick kinds are drawn here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite implements SpriteTable {
	
	short posX;
	short posY;
	byte state;
	byte kind;
	short originX;
	short originY;
	short phase;
	boolean flipped;
	boolean visible;
	short alive;
	int elapsed;
	boolean mirrored;
	int tick;
	
	byte tickLimit = 15;
	LevelScene game;
	
	void setState(byte s) {
		state = s;
		elapsed = 0; 
	}
	
	/**
	 * Row i holds posX, posY, kind and state; kind and state are narrowed to byte.
	 */
	void loadFrame(short frames[][], int i) { 
		posX = frames[i][0]; 
		posY = frames[i][1]; 		
		kind = (byte)frames[i][2]; 
		state = (byte)frames[i][3]; 
	}
	
	void paint(Graphics g) {
		switch (kind) {
			case KIND_BUNKER:
				switch (state) {
					case 0:
						// The two branches draw complementary slices: unmirrored draws all but the
						// bottom 3 image rows, raised by 3 pixels, and mirrored draws just those 3
						// rows at posY.
						if (! mirrored)
							GraphicsUtil.drawAnchored(g, GameCanvas.bunkerImage, LevelScene.instance.scrollX + posX, posY - 3, 0, 0, GameCanvas.bunkerImage.getWidth(), GameCanvas.bunkerImage.getHeight() - 3, Graphics.LEFT | Graphics.BOTTOM);
						else
							GraphicsUtil.drawAnchored(g, GameCanvas.bunkerImage, LevelScene.instance.scrollX + posX, posY, 0, GameCanvas.bunkerImage.getHeight() - 3, GameCanvas.bunkerImage.getWidth(), 3, Graphics.LEFT | Graphics.BOTTOM);
					break;
				}
			break;
			case KIND_STICK:
				switch (state) {
					case 0:
						GraphicsUtil.drawAnchored(g, GameCanvas.stickImage, LevelScene.instance.scrollX + posX, posY, stickFrames[0][0], stickFrames[0][1], stickFrames[0][2], stickFrames[0][3], Graphics.LEFT | Graphics.BOTTOM);
						break;
					case 17:
						GraphicsUtil.drawAnchored(g, GameCanvas.stickImage, LevelScene.instance.scrollX + posX, posY, stickFrames[1][0], stickFrames[1][1], stickFrames[1][2], stickFrames[1][3], Graphics.LEFT | Graphics.BOTTOM);
						break;
				}
			break;
		}
	}

	void drawFrame(Graphics g, byte index, short frames[][], Image image) {
		GraphicsUtil.drawAnchored(g, image, LevelScene.instance.scrollX + posX, posY, frames[index][0], frames[index][1], frames[index][2], frames[index][3], Graphics.LEFT | Graphics.BOTTOM);
	}
	
	void update() {
		advanceAnimation();
	}
	
	void advanceAnimation() {
		switch (kind) {
			case KIND_STICK:
				switch (state) {
					case 0:
						// The stick flips between states 0 and 17 on the 17th update of each, when
						// tick reads 16 > tickLimit 15, and paint shows stickFrames row 0 or 1 to
						// match.
						if (tick++ > tickLimit) {
							tick = 0;
							setState((byte)17);
						}
						break;
					case 17:
						if (tick++ > tickLimit) {
							tick = 0;
							setState((byte)0);
						}
						break;
				}
				break;
			case KIND_CRAB:
				switch (state) {
					case 0:
						if (tick++ > 5) {
							tick = 0;
							setState((byte)13);
						}
						break;
					case 13:
						// In state 13 the crab jumps on every update to a world x that lands at a
						// screen x of normally 10..159. It returns to state 0 after 22 updates,
						// and state 0 lasts 7.
						posX = (short)( Math.abs(GraphicsUtil.random.nextInt()) % 150 + 10 - LevelScene.instance.scrollX);
						if (tick++ > 20) {
							tick = 0;
							setState((byte)0);
						}
						break;
				}
				break;
		}
	}
}
