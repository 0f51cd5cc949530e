/*
 * Draws one placed level item, a blood splat, bow or mine chosen by kind 1 to 4, at its level
 * position shifted by LevelScene.instance.scrollX. Each paint call first advances the state timer
 * and then draws the whole image, bottom-left anchored at (posX, posY), while the state is 0 or
 * 19. Other kinds and other states draw nothing.
 */
import javax.microedition.lcdui.Graphics;

public class Actor implements SpriteTable {
	short posX, posY;
	byte kind, state;
	int timer;
	byte maxTimer = 10;
	void setState(byte state) {
		this.state = state;
	}
	public Actor(short posX, short posY, byte kind) {
		this.posX = posX;
		this.posY = posY;
		this.kind = kind;
        // Starts in state 19 so that updateTimer counts painted frames until the switch to state
        // 0.
        this.state = 19;
	}
	void paint(Graphics g) {
		updateTimer();
		switch (kind) {
		case 1: {
			switch (state) {
			case 0:
			case 19:
				GraphicsUtil.drawAnchored(g, GameCanvas.blood1Image, LevelScene.instance.scrollX + posX,
						posY, 0, 0, GameCanvas.blood1Image.getWidth(), GameCanvas.blood1Image.getHeight(),
						Graphics.LEFT | Graphics.BOTTOM);
				break;
			default:
				break;
			}
		}
			break;
		case 2: {
			switch (state) {
			case 0:
			case 19:
				GraphicsUtil.drawAnchored(g, GameCanvas.blood2Image, LevelScene.instance.scrollX + posX,
						posY, 0, 0, GameCanvas.blood2Image.getWidth(), GameCanvas.blood2Image.getHeight(),
						Graphics.LEFT | Graphics.BOTTOM);
				break;
			default:
				break;
			}
		}
			break;
		case 3: {
			switch (state) {
			case 0:
			case 19:
				GraphicsUtil.drawAnchored(g, GameCanvas.bowImage, LevelScene.instance.scrollX + posX, posY,
						0, 0, GameCanvas.bowImage.getWidth(), GameCanvas.bowImage.getHeight(),
						Graphics.LEFT | Graphics.BOTTOM);
				break;
			default:
				break;
			}
		}
			break;
		case 4: {
			switch (state) {
			case 0:
			case 19:
				GraphicsUtil.drawAnchored(g, GameCanvas.mineImage, LevelScene.instance.scrollX + posX, posY,
						0, 0, GameCanvas.mineImage.getWidth(), GameCanvas.mineImage.getHeight(),
						Graphics.LEFT | Graphics.BOTTOM);
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}
	// after maxTimer ticks in state 19 the actor switches to state 0
	void updateTimer() {
		switch (kind) {
		case 1:
		case 2:
		case 3:
		case 4: {
			switch (state) {
			case 0:
				break;
			case 19: {
				// The test sees the value before the increment: with maxTimer 10, the calls that
				// see 0 to 10 fail, and the twelfth call, seeing 11, resets timer and switches
				// state.
				if (timer++ > maxTimer) {
					timer = 0;
					setState((byte) 0);
				}
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
	}
}
