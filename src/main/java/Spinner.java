/*
 * A number field that paints its value, placed by anchor, in its box and steps that value by one
 * with UP and DOWN, wrapping between min and max.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Spinner is a number field set with UP and DOWN.
 */
public final class Spinner {
    // Control dimensions
    private int x, y, width, height, anchor;

    private int min, max, value;

    private GlyphSet glyphs = null;

    private MainCanvas owner = null;

    private boolean framed = false;

    public Spinner (int get_x, int get_y, int get_width, int get_height, int get_min, int get_max, int get_value,
            GlyphSet get_glyphs, MainCanvas get_owner, int get_anchor, boolean get_framed) {
        x = get_x;
        y = get_y;
        width = get_width;
        height = get_height;
        min = get_min;
        max = get_max;
        value = get_value;
        glyphs = get_glyphs;
        owner = get_owner;
        anchor = get_anchor;
        framed = get_framed;
    }

    public final void paint (Graphics g, boolean hasFocus) {
        if (framed) {
            owner.drawFrame(g, x, y, width, height, hasFocus);
        }
        g.setClip(x, y, width, height);
        glyphs.drawText(g, String.valueOf(value).toCharArray(), x, y, width, height, anchor);
    }

    /**
     * UP raises the value and DOWN lowers it, from max round to min and back.
     */
    public final boolean handleKey (int keyCode, int gameAction) {
        if (gameAction == Canvas.UP) {
            // With min 1 and max 12, UP at 12 gives 1 and DOWN at 1 gives 12. The constructor does
            // not check that value lies between min and max.
            value = (value == max) ? min : value + 1;
        } else if (gameAction == Canvas.DOWN) {
            value = (value == min) ? max : value - 1;
        } else {
            // Returning false leaves every other action to the caller, as with RIGHT, which moves
            // focus in the tests.
            return false;
        }
        return true;
    }

    public final int getValue () {
        return value;
    }
}// class Spinner
