/*
 * Wraps a string into lines that fit the given width and shows them one page at a time. The
 * constructor does all layout once: it wraps the text, works out how many whole lines fit per
 * page, how many pages result and the vertical offset that centres the spare space. scrollPage
 * moves the page index and clamps it, and paint draws only that page's lines, framed by the canvas
 * if one was given or else filled with `backColor`.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * TextPager handles drawing paged text.
 */
public final class TextPager {
    // Colors
    public int textColor = 0xffffff;
    /**
     * Used only when no canvas is given; otherwise drawFrame draws the background.
     */
    public int backColor = 0x000000;

    // Control dimensions
    public int x, y, width, height;

    /**
     * Supplies the frame and padding; when null, padding is 0 and the area is filled instead.
     */
    private MainCanvas background = null;
    private Font font; 

    private int padX = 0, padY = 0;

    private Vector lines = new Vector();
    /**
     * All set in the constructor except `pageIndex`, which starts at 0 and changes only through
     * scrollPage.
     */
    private int pageCount = 0, pageIndex = 0, linesPerPage = 0, topOffset = 0;
    private int align;

    /**
     * Create pager form a string.
     */
    public TextPager(int get_x, int get_y, int get_width, int get_height, String strText, Font get_font, MainCanvas get_background,
            int get_align) {
        x = get_x;
        y = get_y;
        width = get_width;
        height = get_height;

        font = get_font;
        background = get_background;
        align = get_align;
        // Padding comes from the canvas, or 0 without one.
        padX = (background == null) ? 0 : background.getPadX();       
        padY = (background == null) ? 0 : background.getPadY();

        // Wraps to the width minus the padding on both sides.
        lines = Util.wrapText(strText.toCharArray(), font, get_width - padX * 2);
        // Only whole lines count: a height of 80 with 13 px lines fits 6 lines and leaves 2 px, so
        // topOffset is 1.
        linesPerPage = get_height / font.getHeight();
        topOffset = (get_height - linesPerPage * font.getHeight()) / 2;
        // Rounds the page count up: 14 lines at 6 per page give 2 + 1 = 3 pages.
        pageCount = lines.size() / linesPerPage;
        pageCount += (lines.size() % linesPerPage == 0) ? 0 : 1;
    }

    /**
     * Returns true for UP or DOWN even at the first or last page, where the index stays clamped;
     * other actions return false.
     */
    public final boolean scrollPage (int action) {
        boolean scrolled = false;
        if (action == Canvas.UP) {
            scrolled = true;
            if (pageIndex > 0) {
                pageIndex--;
            }
        } else if (action == Canvas.DOWN) {
            scrolled = true;
            if (pageIndex < pageCount - 1) {
                pageIndex++;
            }
        }
        return scrolled;
    }

    public final void paint(Graphics g) {
        // Draw background 
        if (background != null) {
            background.drawFrame(g, x, y, width, height, false);
        } else {
            g.setColor(backColor);
            g.fillRect(x, y, width, height);
        }

        // Draw text
        g.setColor(textColor);
        g.setFont(font);
        // The first line starts below the padding and half the leftover height.
        int yPos = (y + padY + topOffset);
        for (int i = 0; i < linesPerPage; i++) {
            // The last page may hold fewer lines, so drawing stops at the end of the text.
            if (i + pageIndex * linesPerPage < lines.size()) { // may not be a full page 
                // HCENTER is checked first, then RIGHT; any other value aligns lines to the left
                // padding.
                if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
                    g.drawString((String)lines.elementAt(i + pageIndex * linesPerPage), x + width / 2, yPos,
                            Graphics.TOP | Graphics.HCENTER);
                } else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
                    g.drawString((String)lines.elementAt(i + pageIndex * linesPerPage), x + width - padX, yPos,
                            Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawString((String)lines.elementAt(i + pageIndex * linesPerPage), x + padX, yPos, Graphics.TOP
                            | Graphics.LEFT);
                }
                yPos += font.getHeight();
            } else {
                break;
            }
        }
    }

    /**
     * For an empty text pageCount is 0, so this is false while isFirstPage is true.
     */
    public final boolean isLastPage () {
        if (pageIndex == pageCount - 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFirstPage () {
        if (pageIndex == 0) {
            return true;
        } else {
            return false;
        }
    }
}// class TextPager
