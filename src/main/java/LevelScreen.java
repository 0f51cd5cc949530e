/*
 * Sets up and draws the background of stages 1 to 3 of GameCanvas.instance.stage. setupLevel fills
 * the stage's position tables and resets its one-shot flags, and paint reads those tables every
 * frame, so setupLevel must run for a stage before paint draws it. paint clears the screen and
 * draws the stage's layers back to front through the shared helpers, each of which offsets x by
 * scrollX. Stage 3 also adds and removes rain Enemy objects in LevelScene.instance.raindrops and
 * moves a drifting cloud through paintCloud.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the scrolling backdrop of the current stage. Every position table holds {x, y} rows in
 * level coordinates. x is shifted by LevelScene.instance.scrollX when drawn, and y is the bottom edge
 * for LEFT|BOTTOM draws.
 */
public class LevelScreen implements SpriteTable {
	short[][] signPos;
	short[][] fencePos;
	short[][] cloudPos, hillPos, bushPos, treePos, rockPos;
	short[][] flagPos;
	short[][] grassTopPos;
	short[][] groundPos;
	short[][] grassPos;
	short[][] tilePos;
	short[][] spikePos;
	short[][] obstaclePos;
	/**
	 * Counts stage 3 paint calls; taken modulo spikeSeq.length it picks the spike animation step,
	 * and stages 2 and 3 reset it to 0.
	 */
	int frameIndex;
	int phase;
	int tickCount, loopCount;
	/**
	 * One-shot flags set by setupLevel: stage 3 paint clears needSpawn after adding the rain and
	 * needClear after removing it.
	 */
	boolean needSpawn, needClear;
	/**
	 * Cloud top-left in level coordinates; paintCloud moves cloudX left by one per call.
	 */
	short cloudX = 200, cloudY = 0;
	// 17: drifting left, 13: respawn to the right of the screen
	byte cloudState = 17;
	/**
	 * Any stage other than 1 to 3 changes nothing, so tables and flags from the previous stage
	 * stay as they were.
	 */
	void setupLevel() {
		switch (GameCanvas.instance.stage) {
		case 1: {
			needSpawn = true;
			needClear = true;
			cloudPos = new short[][] { { 60, 92 }, { 460, 92 }, { 932, 92 },
					{ 1156, 92 }, { 1326, 92 }, { 1650, 92 }, { 1932, 92 },
					{ 2360, 92 }, { 2716, 92 } };
			hillPos = new short[][] { { 45, 108 }, { 350, 108 },
					{ 725, 108 }, { 1035, 108 }, { 1820, 108 }, { 2416, 108 } };
			bushPos = new short[][] { { 20, 125 }, { 660, 125 },
					{ 860, 125 }, { 1216, 125 }, { 1580, 125 }, { 2026, 125 } };
			treePos = new short[][] { { 10, 165 }, { 120, 165 },
					{ 310, 165 }, { 630, 165 }, { 1068, 165 }, { 1419, 165 },
					{ 1760, 165 }, { 2032, 165 }, { 2413, 165 },
					{ 2560, 165 }, { 2713, 165 } };
			rockPos = new short[][] { { 460, 129 }, { 770, 129 },
					{ 1037, 129 }, { 1611, 129 }, { 1888, 129 },
					{ 2196, 129 }, { 2560, 129 } };
			signPos = new short[][] { { 160, 192 }, { 202, 164 },
					{ 2680, 164 }, { 2640, 192 }, { 673, 195 }, { 722, 160 },
					{ 1355, 195 }, { 1410, 165 }, { 1979, 189 },
					{ 2011, 146 }, { 2040, 189 } };
			fencePos = new short[][] { { 235, 116 }, { 323, 116 },
					{ 411, 116 }, { 499, 116 }, { 587, 116 }, { 763, 116 },
					{ 851, 116 }, { 939, 116 }, { 1027, 116 }, { 1115, 116 },
					{ 1203, 116 }, { 1291, 116 }, { 1447, 116 },
					{ 1535, 116 }, { 1623, 116 }, { 1711, 116 },
					{ 1799, 116 }, { 1887, 116 }, { 2063, 116 },
					{ 2151, 116 }, { 2239, 116 }, { 2327, 116 },
					{ 2415, 116 }, { 2503, 116 }, { 2591, 116 } };
		}
			break;
		case 2: {
			needSpawn = true;
			needClear = true;
			frameIndex = 0;
			phase = 0;
			tickCount = 0;
			loopCount = 0;
			flagPos = new short[][] { { 2540, 198 }, { 2580, 198 },
					{ 2620, 198 }, { 2660, 198 }, { 2700, 198 }, { 2740, 198 },
					{ 2780, 198 }, { 2820, 198 } };
			grassTopPos = new short[][] { { 28, 131 }, { 166, 131 },
					{ 304, 131 }, { 442, 131 }, { 580, 131 }, { 718, 131 },
					{ 856, 131 }, { 994, 131 }, { 1132, 131 }, { 1270, 131 },
					{ 1408, 131 }, { 1546, 131 }, { 1684, 131 },
					{ 1822, 131 }, { 1960, 131 }, { 2098, 131 },
					{ 2236, 131 }, { 2374, 131 }, { 2512, 131 },
					{ 2650, 131 }, { 2788, 131 }, { 2926, 131 } };
			// Ground pieces sit every 85 pixels from 0 to 2975, 36 rows in all, while the grass
			// rows step by 138.
			groundPos = new short[][] { { 0, 163 }, { 85, 163 },
					{ 170, 163 }, { 255, 163 }, { 340, 163 }, { 425, 163 },
					{ 510, 163 }, { 595, 163 }, { 680, 163 }, { 765, 163 },
					{ 850, 163 }, { 935, 163 }, { 1020, 163 },
					{ 1105, 163 }, { 1190, 163 }, { 1275, 163 },
					{ 1360, 163 }, { 1445, 163 }, { 1530, 163 },
					{ 1615, 163 }, { 1700, 163 }, { 1785, 163 },
					{ 1870, 163 }, { 1955, 163 }, { 2040, 163 },
					{ 2125, 163 }, { 2210, 163 }, { 2295, 163 },
					{ 2380, 163 }, { 2465, 163 }, { 2550, 163 },
					{ 2635, 163 }, { 2720, 163 }, { 2805, 163 },
					{ 2890, 163 }, { 2975, 163 }, };
			grassPos = new short[][] { { 22, 135 }, { 160, 135 },
					{ 298, 135 }, { 436, 135 }, { 574, 135 }, { 712, 135 },
					{ 850, 135 }, { 988, 135 }, { 1126, 135 }, { 1264, 135 },
					{ 1402, 135 }, { 1540, 135 }, { 1678, 135 },
					{ 1816, 135 }, { 1954, 135 }, { 2092, 135 },
					{ 2230, 135 }, { 2368, 135 }, { 2506, 135 },
					{ 2644, 135 }, { 2782, 135 }, { 2920, 135 } };
		}
			break;
		case 3: {
			needSpawn = true;
			needClear = true;
			frameIndex = 0;
			phase = 0;
			tickCount = 0;
			// Floor tiles step by 44, with wider gaps such as 220 to 318; the spike and obstacle x
			// values below fall inside those gaps.
			tilePos = new short[][] { { 0, 173 }, { 44, 173 }, { 88, 173 },
					{ 132, 173 }, { 176, 173 }, { 220, 173 }, { 318, 173 },
					{ 362, 173 }, { 406, 173 }, { 450, 173 }, { 494, 173 },
					{ 538, 173 }, { 609, 173 }, { 707, 173 }, { 751, 173 },
					{ 795, 173 }, { 839, 173 }, { 883, 173 }, { 927, 173 },
					{ 1025, 173 }, { 1069, 173 }, { 1113, 173 },
					{ 1157, 173 }, { 1201, 173 }, { 1245, 173 },
					{ 1316, 173 }, { 1388, 173 }, { 1458, 173 },
					{ 1502, 173 }, { 1546, 173 }, { 1590, 173 },
					{ 1634, 173 }, { 1678, 173 }, { 1722, 173 },
					{ 1793, 173 }, { 1837, 173 }, { 1908, 173 },
					{ 2006, 173 }, { 2050, 173 }, { 2094, 173 },
					{ 2166, 173 }, { 2237, 173 }, { 2281, 173 },
					{ 2325, 173 }, { 2369, 173 }, { 2413, 173 },
					{ 2457, 173 }, { 2501, 173 }, { 2545, 173 },
					{ 2589, 173 }, { 2633, 173 }, { 2677, 173 },
					{ 2721, 173 }, { 2765, 173 }, { 2809, 173 } };
			spikePos = new short[][] { { 264, 173 }, { 291, 173 },
					{ 582, 173 }, { 653, 173 }, { 680, 173 }, { 971, 173 },
					{ 998, 173 }, { 1289, 173 }, { 1360, 173 },
					{ 1881, 173 }, { 1952, 173 }, { 1979, 173 },
					{ 2210, 173 }, };
			// Repeats all 13 spikePos rows and adds three more at 1431, 1766 and 2139, so those
			// three gaps get an obstacle but no spike.
			obstaclePos = new short[][] { { 264, 173 }, { 291, 173 },
					{ 582, 173 }, { 653, 173 }, { 680, 173 }, { 971, 173 },
					{ 998, 173 }, { 1289, 173 }, { 1360, 173 },
					{ 1881, 173 }, { 1952, 173 }, { 1979, 173 },
					{ 2210, 173 }, { 1431, 173 }, { 1766, 173 },
					{ 2139, 173 }, };
		}
			break;
		default:
			break;
		}
	}
	void paint(Graphics g) {
		g.setColor(0);
		// Fills the whole 176 by 220 area black first, so pixels no layer covers do not keep the
		// previous frame.
		g.fillRect(0, 0, 176, 220);
		switch (GameCanvas.instance.stage) {
		case 1: {
			// Layers draw in order, so each later call covers the earlier ones: here the repeated
			// backdrop, then fences, then signs.
			paintRepeated(g, GameCanvas.backdrop10Image, 32, (short) 0, (short) 0);
			paintLayer(g, GameCanvas.woodFloorImage, fencePos);
			paintLayer(g, GameCanvas.woodImage, signPos);
		}
			break;
		case 2: {
			paintRepeated(g, GameCanvas.backdrop20Image, 21, (short) 0, (short) 0);
			for (int i = 0; i < flagPos.length; ++i)
				GraphicsUtil.drawAnchored(g, GameCanvas.backdrop22Image,
						LevelScene.instance.scrollX + flagPos[i][0],
						flagPos[i][1], 0, 0,
						GameCanvas.backdrop22Image.getWidth(),
						GameCanvas.backdrop22Image.getHeight(), Graphics.LEFT
								| Graphics.BOTTOM);
		}
			break;
		case 3: {
			// start the rain once at the start of the level
			if (needSpawn
					&& LevelScene.instance.scrollX <= 0) {
				// Ten drops with x = i * 30 - 100, that is -100, -70 up to 170, and y a random
				// value modulo 150 minus 40.
				for (int i = 0; i < 10; ++i)
					LevelScene.instance.raindrops.addElement(new Enemy(
							(short) (i * 30 - 100), (short) (Math.abs(LevelScene.random.nextInt()) % 150 - 40),
							(short) 17, (short) 50, (byte) 11, true));
				needSpawn = false;
			}
			// Past scroll -900 the rain is removed once. needClear keeps later frames from
			// emptying the list again.
			if (LevelScene.instance.scrollX < -900) {
				if (needClear) {
					LevelScene.instance.raindrops.removeAllElements();
					needClear = false;
				}
			}
			// This layer starts at level x 900 and is drawn before the cloud, so the cloud shows
			// on top of it and under backdrop30.
			paintRepeated(g, GameCanvas.backdrop34Image, 32,
					(short) 900, (short) 0);
			// Uses the same -900 threshold as the rain removal, so the cloud appears once the rain
			// has been cleared.
			if (LevelScene.instance.scrollX < -900) {
				paintCloud(g);
			}
			paintRepeated(g, GameCanvas.backdrop30Image, 32, (short) 0, (short) 0);
			for (int i = 0; i < tilePos.length; ++i)
				GraphicsUtil.drawAnchored(g, GameCanvas.backdrop31Image,
						LevelScene.instance.scrollX + tilePos[i][0],
						tilePos[i][1], 0, 0,
						GameCanvas.backdrop31Image.getWidth(),
						GameCanvas.backdrop31Image.getHeight(), Graphics.LEFT
								| Graphics.BOTTOM);
			// Obstacle bottoms are drawn 7 pixels above the table y, at 166 for the 173 rows.
			for (int i = 0; i < obstaclePos.length; ++i)
				GraphicsUtil.drawAnchored(g, GameCanvas.backdrop33Image,
						LevelScene.instance.scrollX
								+ obstaclePos[i][0], obstaclePos[i][1] - 7, 0,
						0, GameCanvas.backdrop33Image.getWidth(),
						GameCanvas.backdrop33Image.getHeight(), Graphics.LEFT
								| Graphics.BOTTOM);
			// The post-increment advances frameIndex once per stage 3 paint; the chosen spikeSeq
			// entry selects the spikeFrames row used for every spike this frame.
			paintFrames(g, GameCanvas.backdrop32Image, spikePos, SpriteTable.spikeFrames,
					SpriteTable.spikeSeq[frameIndex++
							% SpriteTable.spikeSeq.length]);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Draws the 161 by 56 cloud region, then moves it one pixel left. In state 17 it waits until
	 * the screen x, scrollX + cloudX, drops below -127; the next call, still drawing at the old
	 * place, sets cloudX so the screen x is 180 to 229, right of the 176-wide screen. With scrollX
	 * -1000 and a remainder of 20, cloudX becomes 20 + 180 + 1000 = 1200, screen x 200.
	 */
	void paintCloud(Graphics g) {
		GraphicsUtil.drawAnchored(g, GameCanvas.backdrop35Image,
				LevelScene.instance.scrollX + cloudX, cloudY, 0, 0, 161, 56,
				Graphics.LEFT | Graphics.TOP);
		--cloudX;
		switch (cloudState) {
		case 13: {
			cloudX = (short) (Math.abs(LevelScene.random.nextInt()) % 50
					+ 180 - LevelScene.instance.scrollX);
			cloudState = 17;
		}
			break;
		case 17: {
			if (LevelScene.instance.scrollX + cloudX < -127)
				cloudState = 13;
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Draws the whole image once per table row, bottom-left anchored at the row's level position.
	 */
	void paintLayer(Graphics g, Image img, short[][] poss) {
		for (int i = 0; i < poss.length; ++i)
			GraphicsUtil.drawAnchored(g, img,
					LevelScene.instance.scrollX + poss[i][0],
					poss[i][1], 0, 0, img.getWidth(),
					img.getHeight(), Graphics.LEFT
							| Graphics.BOTTOM);
	}
	/**
	 * Every row uses the same frame: frames[frameIndex] gives source x, y, width and height, in
	 * the places where full-image draws pass 0, 0 and the image size.
	 */
	void paintFrames(Graphics g, Image img, short[][] poss,
			short[][] frames, byte frameIndex) {
		for (int i = 0; i < poss.length; ++i)
			GraphicsUtil.drawAnchored(g, img,
					LevelScene.instance.scrollX + poss[i][0], poss[i][1],
					frames[frameIndex][0], frames[frameIndex][1],
					frames[frameIndex][2], frames[frameIndex][3], Graphics.LEFT
							| Graphics.BOTTOM);
	}
	void paintSpacedFrames(Graphics g, Image img, int amount, short baseX,
			short posY, short[][] frames, byte frameIndex) {
		// Copies are half an image width apart, computed as (i * width) / 2 in integer math, so a
		// 33-pixel image gives offsets 0, 16, 33.
		for (int i = 0; i < amount; ++i)
			GraphicsUtil.drawAnchored(g, img, LevelScene.instance.scrollX + i
					* img.getWidth() / 2 + baseX, posY,
					frames[frameIndex][0], frames[frameIndex][1],
					frames[frameIndex][2], frames[frameIndex][3],
					Graphics.TOP | Graphics.LEFT);
	}
	void paintRepeated(Graphics g, Image img, int amount, short baseX,
			short posY) {
		// Copies sit edge to edge from baseX, so amount copies span amount times the image width,
		// each top-left anchored at posY.
		for (int i = 0; i < amount; ++i)
			GraphicsUtil.drawAnchored(g, img, LevelScene.instance.scrollX + i
					* img.getWidth() + baseX, posY, 0, 0,
					img.getWidth(), img.getHeight(), Graphics.TOP
							| Graphics.LEFT);
	}
}
