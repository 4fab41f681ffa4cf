import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with glyphs cut from one image. Text is first encoded to one byte a character: the
 * glyph's index, or one of the marks below. Anchors follow this font's own convention: 1 centres
 * on x, 2 puts the left edge at x and 4 the right edge; 16 or 64 put the bottom of the line at y,
 * anything else its top.
 */
public final class BitmapFont {
    /**
     * A space, a '^' line break, and a character the font lacks, which draws nothing.
     */
    static final byte SPACE = -1;
    static final byte BREAK = -2;
    static final byte MISSING = -3;

    Image sheet;
    /**
     * The line height of a text page.
     */
    byte size;
    byte[] chars;
    byte[] widths;
    byte[] heights;
    int[] xs;
    int[] ys;
    int lineHeight;

    public BitmapFont(String sheet, byte size, byte[] chars, byte[] widths, byte[] heights, int[] xs, int[] ys, byte unused1, byte unused2, int screenWidth, int screenHeight) throws Exception {
        this.sheet = Image.createImage(sheet);
        this.size = size;
        this.chars = chars;
        this.widths = widths;
        this.heights = heights;
        this.xs = xs;
        this.ys = ys;
        for (int i = 0; i < heights.length; ++i) {
            lineHeight = Math.max(lineHeight, heights[i]);
        }
    }

    public final byte[] encode(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; ++i) {
            char c = text.charAt(i);
            bytes[i] = c == ' ' ? SPACE : c == '^' ? BREAK : MISSING;
            for (int glyph = 0; glyph < chars.length; ++glyph) {
                // chars holds bytes, so a character above 127 such as the copyright sign is negative there
                if ((chars[glyph] & 0xFF) == c) {
                    bytes[i] = (byte)glyph;
                }
            }
        }
        return bytes;
    }

    private int charWidth(byte b) {
        if (b >= 0) {
            return widths[b];
        }
        return b == SPACE ? size / 3 : 0;
    }

    public final int stringWidth(String text) {
        byte[] bytes = encode(text);
        return width(bytes, 0, bytes.length);
    }

    private int width(byte[] text, int start, int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            width += charWidth(text[i]);
        }
        return width;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor, boolean unused) {
        byte[] bytes = encode(text);
        drawLine(g, bytes, 0, bytes.length, x, y, anchor);
    }

    private void drawLine(Graphics g, byte[] text, int start, int end, int x, int y, int anchor) {
        // The spaces and break that end a wrapped line take no room.
        while (end > start && (text[end - 1] == SPACE || text[end - 1] == BREAK)) {
            --end;
        }
        if ((anchor & 1) != 0) {
            x -= width(text, start, end) / 2;
        } else if ((anchor & 4) != 0) {
            x -= width(text, start, end);
        }
        if ((anchor & (16 | 64)) != 0) {
            y -= lineHeight;
        }
        for (int i = start; i < end; ++i) {
            byte b = text[i];
            if (b >= 0) {
                g.drawRegion(sheet, xs[b], ys[b], widths[b], heights[b], 0, x, y + lineHeight - heights[b], Graphics.TOP | Graphics.LEFT);
            }
            x += charWidth(b);
        }
    }

    /**
     * Returns the index in text where each line starts. A line ends at a break, or at the last
     * space before the glyph that would make it wider than width; a word wider than a whole line
     * is split at that glyph.
     */
    public final int[] wrapLines(byte[] text, int width) {
        int[] starts = new int[text.length];
        int count = 0;
        int i = 0;
        while (i < text.length) {
            starts[count++] = i;
            int lineWidth = 0;
            int lastSpace = -1;
            int j = i;
            while (j < text.length && text[j] != BREAK) {
                if (text[j] == SPACE) {
                    lastSpace = j;
                } else if (lineWidth + charWidth(text[j]) > width) {
                    break;
                }
                lineWidth += charWidth(text[j]);
                ++j;
            }
            if (j == text.length || text[j] == BREAK) {
                i = j + 1;
            } else if (lastSpace >= 0) {
                i = lastSpace + 1;
            } else {
                i = Math.max(j, i + 1);
            }
        }
        int[] lines = new int[count];
        System.arraycopy(starts, 0, lines, 0, count);
        return lines;
    }

    private int lineEnd(byte[] text, int[] lines, int line) {
        return line + 1 < lines.length ? lines[line + 1] : text.length;
    }

    /**
     * Draws count lines from line first on, size pixels apart: one page of a paged text.
     */
    public final void drawLines(Graphics g, byte[] text, int[] lines, int x, int y, int first, int count, int anchor, boolean unused) {
        for (int line = first; line < first + count && line < lines.length; ++line) {
            drawLine(g, text, lines[line], lineEnd(text, lines, line), x, y + (line - first) * size, anchor);
        }
    }

    /**
     * Draws every line, spacing pixels apart from y + offsetY.
     */
    public final void drawWrapped(Graphics g, byte[] text, int[] lines, int x, int y, int offsetY, int spacing, int anchor, boolean unused) {
        for (int line = 0; line < lines.length; ++line) {
            drawLine(g, text, lines[line], lineEnd(text, lines, line), x, y + offsetY + line * spacing, anchor);
        }
    }
}
