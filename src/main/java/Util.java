import com.nokia.mid.ui.FullCanvas;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Util holds the device values, the strings and text helpers.
 */
public final class Util {
/*****************************fields *****************************/ 
    public static int screenWidth = 0, screenHeight = 0;

    // Soft key codes of a Nokia FullCanvas
    public static int leftSoftKey = -6, rightSoftKey = -7;

    // Multi-tap time in milliseconds
    public static int gap = 1000;
/*****************************fields , end *****************************/ 

/*****************************public methods , static *****************************/ 
    /** Read the size of a full-screen canvas on this device. */
    public static void init () {
        // Created only to measure, so the size is that of a full-screen canvas.
        FullCanvas canvas = new FullCanvas() {
            protected void paint (Graphics g) {
            }
        };
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
    }// init

    /** Return the text stored under key in the resource file, a "key=text" line each. */
    public static String getString (String key, String file) {
        // The file is read anew on every call. A missing file, a missing key or a read error all
        // give null.
        try {
            InputStreamReader in = new InputStreamReader(Util.class.getResourceAsStream(file), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c = 0;
            while (c != -1) {
                c = in.read();
                // -1 also ends a line, so a last line without '\n' is still checked. '\r' is
                // dropped, so CRLF files work.
                if (c == '\n' || c == -1) {
                    // The "=" stops key "a" from matching "ab=…". The first match wins, and the
                    // text may itself contain '='.
                    if (line.toString().startsWith(key + "=")) {
                        in.close();
                        return line.toString().substring(key.length() + 1);
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
        }
        return null;
    }// getString

    /** Take value from the range 0..from to the range 0..to. */
    public static int scale (int value, int from, int to) {
        // Multiplying first truncates only once: scale(5, 10, 128) is 64. from 0 throws
        // ArithmeticException, and large products overflow int.
        return value * to / from;
    }// scale

    /** Break text at spaces and new lines into lines no wider than width. */
    public static Vector wrapText (char[] text, Font font, int width) {
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // The loop runs one past the end so the last word is flushed.
        for (int i = 0; i <= text.length; i++) {
            if (i < text.length && text[i] != ' ' && text[i] != '\n') {
                continue;
            }
            // Consecutive spaces give empty words, which keep the extra spaces.
            String word = new String(text, start, i - start);
            start = i + 1;
            // A word wider than width still gets a line of its own and is never split.
            if (line == null) {
                line = word;
            } else if (font.stringWidth(line + " " + word) <= width) {
                line = line + " " + word;
            } else {
                lines.addElement(line);
                line = word;
            }
            // '\n' ends the line however short it is. Empty text gives one empty line.
            if (i == text.length || text[i] == '\n') {
                lines.addElement(line);
                line = null;
            }
        }
        return lines;
    }// wrapText
/*****************************public methods , static , end *****************************/ 
}// class Util
