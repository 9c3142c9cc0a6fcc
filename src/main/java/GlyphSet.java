import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GlyphSet is a bitmap font cut from one image.
 */
public final class GlyphSet {
    /**
     * Glyphs are cut from this one image, which holds one or more rows of equal height.
     */
    private Image image = null;

    // Glyphs as they stand in the image, '\n' starts the next row
    private char[] chars = null;

    /**
     * These are indexed like chars. Entries for '\n' keep width, offset and row 0.
     */
    private int[] widths = null, offsets = null, rows = null;

    private int spacing = 0, spaceWidth = 0, rowHeight = 0;

    /**
     * Cut the glyphs named by chars out of the image, left to right and row by row.
     */
    public GlyphSet (Image get_image, char[] get_chars, short[] get_widths, int get_spacing, int get_spaceWidth) {
        image = get_image;
        chars = get_chars;
        spacing = get_spacing;
        spaceWidth = get_spaceWidth;
        widths = new int[chars.length];
        offsets = new int[chars.length];
        rows = new int[chars.length];

        int x = 0, row = 0, glyph = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                x = 0;
                row++;
            } else {
                // get_widths holds one width per glyph, with none for '\n'. It must have at least
                // as many entries as chars has non-newline chars.
                widths[i] = get_widths[glyph++];
                offsets[i] = x;
                rows[i] = row;
                x += widths[i];
            }
        }
        // Rows share the image height equally. For example, a 30-pixel image with two '\n' gives
        // three rows of 10.
        rowHeight = image.getHeight() / (row + 1);
    }

    /**
     * Draw text with the glyphs, placed by anchor as Graphics.drawString places a string.
     */
    public final void drawText (Graphics g, char[] text, int x, int y, int anchor) {
        drawText(g, text, x, y, 0, 0, anchor);
    }

    /**
     * Draw text with the glyphs, placed by anchor in the box at x, y of boxWidth and boxHeight.
     */
    final void drawText (Graphics g, char[] text, int x, int y, int boxWidth, int boxHeight, int anchor) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            int index = indexOf(text[i]);
            // Spacing goes between glyphs only. For example, widths 5 and 6 with spacing 1 measure
            // 12.
            width += ((index < 0) ? spaceWidth : widths[index]) + ((i > 0) ? spacing : 0);
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // With boxWidth 0 the text centres on x itself. For example, width 12 moves x left by
            // 6.
            x += (boxWidth - width) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += boxWidth - width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // Vertical placement counts one row height, so text is taken as a single line.
            y += (boxHeight - rowHeight) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y += boxHeight - rowHeight;
        }

        // Cut each glyph out with a clip inside the clip given
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length; i++) {
            int index = indexOf(text[i]);
            if (index < 0) { // a char the set lacks, such as a space
                x += spaceWidth + spacing;
            } else {
                // clipRect only narrows the clip, so it is reset to the caller's clip before each
                // glyph. Otherwise the previous glyph's cell would hide the next one.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.clipRect(x, y, widths[index], rowHeight);
                // The image is shifted so the glyph's cell lands at x, y. On return the clip is
                // the last glyph's cell.
                g.drawImage(image, x - offsets[index], y - rows[index] * rowHeight, Graphics.LEFT | Graphics.TOP);
                x += widths[index] + spacing;
            }
        }
    }

    /**
     * The first match wins. A '\n' in text finds a zero-width separator entry, if chars has one,
     * and draws nothing.
     */
    private int indexOf (char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }
}// class GlyphSet
