/*
 * A multi-tap text field: a number key either appends its first letter or, when it repeats the
 * previous key within gap milliseconds, swaps the last letter for the key's next one. The text is
 * a StringBuffer capped at maxLength, and paint draws it with the shared GlyphSet inside the
 * field's box.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Selector is a text field typed by multi-tap on the number keys.
 */
public final class Selector {
    // Multi-tap time in milliseconds
    public int gap = 0;

    // Control dimensions
    private int x, y, width, height, maxLength, anchor;

    private GlyphSet glyphs = null;

    private MainCanvas owner = null;

    private boolean framed = false;

    private StringBuffer text = new StringBuffer();

    /**
     * lastKey is 0 whenever the next press must start a new letter, and tapIndex is where the last
     * typed char sits in its key's letters.
     */
    private int lastKey = 0, tapIndex = 0;

    private long lastTime = 0;

    // Letters of the number keys 0..9
    private static final String[] letters = { " ", ",.", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

    public Selector (int get_x, int get_y, int get_width, int get_height, int get_maxLength, GlyphSet get_glyphs,
            MainCanvas get_owner, int get_anchor, boolean get_framed) {
        x = get_x;
        y = get_y;
        width = get_width;
        height = get_height;
        maxLength = get_maxLength;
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
        glyphs.drawText(g, text.toString().toCharArray(), x, y, width, height, anchor);
    }

    /**
     * Type a letter with a number key, or delete the last one with '*'.
     */
    public final boolean handleKey (int keyCode) {
        // Setting lastKey to 0 here means a quick press of the key typed before the deletion
        // starts a new letter and does not change the one now last.
        if (keyCode == Canvas.KEY_STAR) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            lastKey = 0;
            return true;
        }
        if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
            return false;
        }
        String keyLetters = letters[keyCode - Canvas.KEY_NUM0];
        long now = System.currentTimeMillis();
        // This branch is reached only with a non-empty buffer, because lastKey is nonzero only
        // after an append or a cycle. For example, 6 then 6 within gap gives "m" then "n", a third
        // 6 gives "o", and a fourth wraps back to "m".
        if (keyCode == lastKey && now - lastTime < gap) { // next letter of the same key
            tapIndex = (tapIndex + 1) % keyLetters.length();
            text.setCharAt(text.length() - 1, keyLetters.charAt(tapIndex));
        } else if (text.length() < maxLength) {
            tapIndex = 0;
            text.append(keyLetters.charAt(0));
        } else {
            // A full field takes no new letter, and clearing the key stops a quick second press
            // from cycling the letter already at the end.
            keyCode = 0;
        }
        lastKey = keyCode;
        lastTime = now;
        return true;
    }

    public final String getText () {
        return text.toString();
    }
}// class Selector
