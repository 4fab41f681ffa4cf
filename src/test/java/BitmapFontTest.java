/*
 * Checks the game's text font inside the running program: how wrapLines splits encoded text, that
 * a character the font lacks has no width or ink, and where drawLines, drawWrapped and drawString
 * put glyphs for each anchor. Each test starts a phone at the menu, takes font slot 2, gives it a
 * white sheet and draws onto a black 176 by 208 screen, so any lit pixel is glyph ink. Positions
 * are checked by sampling single pixels just inside and just outside each expected glyph edge.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The game's text font, slot 2 as the start loads it: letters of 6 by 9 pixels, 12-pixel pages,
 * and a space of 4. Drawing is read back with a white sheet in place of the blank one.
 */
public class BitmapFontTest {
    private Phone phone;
    private Object font;
    private Image screen;
    private Graphics g;

    @Before
    public void loadTheFont() throws Exception {
        phone = Phone.atMenu();
        font = ((Object[]) phone.get("GameCanvasScreen.sprites"))[2];
        Phone.field(font, "sheet", Image.createImage(96, 36));
        screen = Image.createImage(176, 208);
        g = screen.getGraphics();
        // A black ground means lit() can treat any non-black colour, with alpha ignored, as ink.
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
    }

    private int[] wrap(String text, int width) throws Exception {
        // wrapLines takes the encoded bytes, where a space is -1, a caret -2 and an unknown
        // character -3, so the text is encoded first.
        return (int[]) phone.call(font, "wrapLines", phone.call(font, "encode", text), width);
    }

    private boolean lit(int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return (pixel[0] & 0xFFFFFF) != 0;
    }

    @Test
    public void wrapLinesBreaksAtCaretsAndBetweenWordsWithinTheWidth() throws Exception {
        // Letters are 6 wide and a space 4. At width 50, AAAA BBBB reaches 28 after the space and
        // 46 after the third B; a fourth B would make 52, so the next line starts after the space,
        // at 5. Ten A's stop after eight (48) and split the word at 8. The curly quote is unknown
        // and weighs nothing, so the break falls after the space at 7. Two carets in a row make an
        // empty line starting at 3.
        assertArrayEquals(new int[] {0, 3}, wrap("AB^CD", 156));
        assertArrayEquals(new int[] {0, 3, 4}, wrap("AB^^CD", 156));
        assertArrayEquals(new int[] {0, 5}, wrap("AAAA BBBB", 50));
        assertArrayEquals(new int[] {0, 8}, wrap("AAAAAAAAAA", 50));
        assertArrayEquals(new int[] {0, 8}, wrap("AAA\u2019AAA BB", 50));
    }

    @Test
    public void aCharacterTheFontLacksDrawsNothingAndTakesNoRoom() throws Exception {
        // The ellipsis has no glyph, so A…B is only 6 + 6. The space is a third of the 12-pixel
        // page height.
        assertEquals(12, phone.call(font, "stringWidth", "A\u2026B"));
        assertEquals(6 + 4 + 6, phone.call(font, "stringWidth", "A B"));
        // Anchor 34 is 32 | 2: the left edge goes at x, and because 32 is neither 16 nor 64, the
        // top goes at y.
        phone.call(font, "drawString", g, "\u2019", 10, 10, 34, true);
        assertEquals(false, lit(10, 10));
    }

    @Test
    public void drawLinesDrawsOnePageOfLinesTwelvePixelsApart() throws Exception {
        // Builds 25 caret-separated lines that cycle through 4, 3, 2 and 1 A's, so line n has 4 -
        // n % 4 glyphs; at width 156 only the carets break.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            text.append(i == 0 ? "" : "^").append("AAAA".substring(i % 4));
        }
        byte[] bytes = (byte[]) phone.call(font, "encode", text.toString());
        int[] lines = (int[]) phone.call(font, "wrapLines", bytes, 156);
        assertEquals(25, lines.length);
        phone.call(font, "drawLines", g, bytes, lines, 10, 20, 10, 10, 34, true);
        for (int line = 10; line < 20; line++) {
            int y = 24 + 12 * (line - 10);
            int glyphs = 4 - line % 4;
            assertEquals(true, lit(12 + 6 * (glyphs - 1), y));
            assertEquals(false, lit(12 + 6 * glyphs, y));
            assertEquals(false, lit(12, y + 7));
        }
        assertEquals(false, lit(12, 24 + 12 * 10));
        assertEquals(false, lit(12, 15));
        phone.call(font, "drawLines", g, bytes, lines, 10, 20, 20, 10, 34, true);
    }

    @Test
    public void drawWrappedDrawsEveryLineSpacingApartFromTheOffset() throws Exception {
        byte[] bytes = (byte[]) phone.call(font, "encode", "A^A^A");
        // With offset 4 and spacing 16, the three lines start at 24, 40 and 56; y 22 lies above
        // the first and stays dark.
        phone.call(font, "drawWrapped", g, bytes, wrap("A^A^A", 156), 10, 20, 4, 16, 34, true);
        assertEquals(false, lit(12, 22));
        for (int line = 0; line < 3; line++) {
            assertEquals(true, lit(12, 24 + 16 * line));
        }
    }

    @Test
    public void anchorsPlaceTheTextByTheFontsOwnConvention() throws Exception {
        // AB is 12 wide. Anchor 1 centres it on 88, giving columns 82 to 93 and rows 10 to 18.
        phone.call(font, "drawString", g, "AB", 88, 10, 1, true);
        assertEquals(true, lit(82, 10));
        assertEquals(false, lit(81, 10));
        assertEquals(true, lit(93, 18));
        assertEquals(false, lit(94, 18));
        assertEquals(false, lit(88, 19));
        // 2 | 64 puts the bottom at 60, so the 9-pixel glyphs cover rows 51 to 59, starting at
        // column 50.
        phone.call(font, "drawString", g, "AB", 50, 60, 2 | 64, true);
        assertEquals(true, lit(50, 51));
        assertEquals(false, lit(50, 50));
        assertEquals(false, lit(50, 60));
        assertEquals(false, lit(49, 55));
        // 4 | 16 puts the right edge at 150 and the bottom at 100, so the glyphs cover columns 138
        // to 149 and rows 91 to 99.
        phone.call(font, "drawString", g, "AB", 150, 100, 4 | 16, true);
        assertEquals(true, lit(149, 99));
        assertEquals(false, lit(150, 99));
        assertEquals(true, lit(138, 91));
        assertEquals(false, lit(137, 91));
        // 32 alone does not move y, so the top stays at 150.
        phone.call(font, "drawString", g, "AB", 50, 150, 2 | 32, true);
        assertEquals(true, lit(50, 150));
        assertEquals(false, lit(50, 149));
    }
}
