/*
 * A Graphics that keeps only text and clips: drawString appends each string plus a newline to
 * text, and setClip adds each rectangle to clips as an "x,y,w,h" string, which is how the tests
 * see which image regions were shown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: a Graphics that keeps what the game draws on it, the strings and the clip
 * rectangles (x,y,w,h) through which GraphicsUtil.drawAnchored shows each image region.
 */
class Recorder extends Graphics {
    final StringBuffer text = new StringBuffer();
    final Vector clips = new Vector();

    public void drawString(String str, int x, int y, int anchor) {
        text.append(str).append('\n');
    }

    public void setClip(int x, int y, int width, int height) {
        clips.addElement(x + "," + y + "," + width + "," + height);
    }

    /**
     * Empty overrides, so painting onto a Recorder draws no pixels; only strings and clips are
     * kept.
     */
    public void drawImage(Image img, int x, int y, int anchor) {
    }

    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest,
            int yDest, int anchor) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void setColor(int rgb) {
    }

    public void setFont(Font font) {
    }
}
