/*
 * Static helpers for drawing on a 176×220 screen. They load PNGs from /images/, draw one frame of
 * a larger image by clipping, skip frames that lie off screen, mirror a region, test overlap of
 * bottom-anchored rectangles and split a distance into per-step amounts. Both draw helpers call
 * isOnScreen before drawing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsUtil {

    public static Random random = new Random();

    /**
     * Returns null after printing the stack trace when loading fails, so callers must handle a
     * null image. For example, "hero" resolves to /images/hero.png.
     */
    public static Image loadImage(String filename) {
        try {
            return Image.createImage(new StringBuffer().append("/images/").append(filename).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clips to a w×h box and draws the whole image shifted back by (sx, sy), so only that frame
     * shows through the clip. Anchor 0 or 20 treats (x, y) as the top-left corner, 3 as the centre
     * and 36 as the bottom-left corner.
     */
    public static void drawAnchored(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        if (img != null) {
            if (isOnScreen(x, y, w, h, anchor)) {
                switch (anchor) {
                    case 0:
                    case 20:
                        g.setClip(x, y, w, h);
                        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.setClip(x - (w >>> 1), y - (h >>> 1), w, h);
                        g.drawImage(img, x - sx - (w >>> 1), y - sy - (h >>> 1), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 36:
                        g.setClip(x, y - h, w, h);
                        g.drawImage(img, x - sx, y - sy - h, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }
            }
            // The clip is widened after every call with an image, whether or not it drew, so later
            // draws aren't cut to this frame.
            g.setClip(0, 0, 3520, 440);
        }
    }

    /**
     * Only anchors 0, 20 and 36 can return true. For 36, y is the bottom edge, so y=230 with h=20
     * is still visible because 230 < 240.
     */
    public static boolean isOnScreen(int x, int y, int w, int h, int anchor) {
        switch (anchor) {
            case 0:
            case 20:
                if (x > -w && x < 176 && y > -h && y < 220) {
                    return true;
                }
                break;
            case 36:
                if (x > -w && x < 176 && y > 0 && y < 220 + h) {
                    return true;
                }
                break;
        }
        return false;
    }

    public static void drawMirroredIfVisible(Graphics g, Image image, int dx, int dy, int sourceX, int sourceY, int width, int height, int anchor) {
        if (isOnScreen(dx, dy, width, height, anchor)) {
            g.drawRegion(image, sourceX, sourceY, width, height, Sprite.TRANS_MIRROR, dx, dy, anchor);
        }
    }

    /**
     * Both y values are bottom edges. The comparisons are inclusive, so rectangles that only touch
     * count as overlapping.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int top1 = y1 - h1;
        int top2 = y2 - h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1;
    }

    /**
     * Integer division truncates toward zero: (0,0)→(10,5) at speed 4 gives {2,1}, while
     * (0,0)→(2,2) gives {0,0}, which is replaced by {3,3}. A speed of 0 throws
     * ArithmeticException.
     */
    public static int[] gridStep(int startX, int startY, int endX, int endY, int speed) {
        int[] step = new int[2];
        step[0] = (endX - startX) / speed;
        step[1] = (endY - startY) / speed;
        if (step[0] == 0 && step[1] == 0) {
            step[0] = 3;
            step[1] = 3;
        }
        return step;
    }
}
