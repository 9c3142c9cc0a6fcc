/*
 * Runs the whole screen as a state machine held in `state`: 6 is the splash prompt, 0 is input of
 * two names and two dates, 2 adds the pop-up menu, 1 is the progress animation, 3 is the result
 * text, 4 is the help text and 5 is the error text. The constructor loads images, glyph sets, the
 * stored volume and the menu layout, then shows the splash. keyReleased updates `state`,
 * `selected`, `menuIndex` and `infoPanel`, then calls repaintNow; paint draws from those fields
 * and, in states 1 and 3, starts a Loader when none exists. On the left soft key in the input
 * state, computePercent builds `percent` from the two dates and names, and a TextPager is built
 * with the text chosen for it. The volume is kept as a single int record in the record store named
 * "s".
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * MainCanvas class is the main screen of the application.
 */
public final class MainCanvas extends FullCanvas {
    // Main canvas states
    private int state = 0;

    // Glyph sets
    private GlyphSet bigText = null;

    /**
     * Digit glyphs drawn by the four date spinners.
     */
    private GlyphSet digitText = null;

    /**
     * Digits plus '%', used only for the progress number on the loading screen.
     */
    private GlyphSet percentText = null;

    /**
     * Small proportional font used for the menu, its width sums and every TextPager.
     */
    private Font font = null;

    // User interface
    private Selector nameSelector = null;

    private Selector secondNameSelector = null;

    private Spinner daySpinner = null;

    private Spinner secondDaySpinner = null;

    private Spinner monthSpinner = null;

    private Spinner secondMonthSpinner = null;

    private Spinner yearSpinner = null;

    private Spinner secondYearSpinner = null;

    /**
     * Rebuilt each time a result, error or help text is shown; it is null until the first of
     * these.
     */
    private TextPager infoPanel = null;

    /**
     * `background` is drawn in states 0, 2, 4 and 5 and `loadingBackground` in states 1 and 3; the
     * height of `titleImage` sets the top of every TextPager, and `barImage` is the tile stacked
     * into the progress bar.
     */
    private Image background = null, loadingBackground = null, titleImage = null, barImage = null;

    /**
     * Footer and arrow icons: each pair of slots holds two variants of one icon, chosen by state
     * or by the pager's position.
     */
    private Image[] icons = new Image[14];

    private String[] menuItems = null;

    /**
     * Menu geometry is computed once in the constructor; `menuIndex` is the highlighted row in
     * state 2 and `padding` is the inner margin in pixels on every side of the box.
     */
    private int menuX = 0, menuY = 0, menuWidth = 0, menuHeight = 0, menuIndex = 0, padding = 0;

    /**
     * `percent` is the computed score and the animation's end value; `progress` is the value
     * currently drawn, which Loader sets step by step.
     */
    private int percent, progress;

    /**
     * Set back to null before each computation so that the next paint in state 1 starts a fresh
     * animation thread.
     */
    private Loader loader = null;

    /**
     * Focused control in the input state, 0 to 7: name, year, month and day for the first person,
     * then the same four for the second.
     */
    private int selected = 0;

    Sound sound = new Sound(); 

    /**
     * Texts drawn only by the splash state.
     */
    private String headerText = null, footerLeft = null, footerRight = null;

    // Sound item in menuItems
    private int soundItem = 0;

    /** 
     * offset table indexed by the range indices of the two dates
     */
    private int[][] offsets = { { 85, 55, 45, 30, 90, 50, 35, 65, 75, 5, 80, 40 },
            { 65, 65, 40, 65, 25, 85, 40, 30, 35, 90, 40, 75 }, { 50, 40, 55, 75, 30, 10, 90, 50, 15, 55, 80, 20 },
            { 35, 65, 75, 85, 35, 65, 40, 90, 75, 10, 40, 85 }, { 80, 25, 40, 35, 90, 55, 65, 40, 90, 40, 25, 35 },
            { 55, 90, 25, 75, 65, 75, 50, 75, 25, 85, 65, 35 }, { 25, 30, 80, 30, 55, 55, 75, 50, 60, 35, 85, 55 },
            { 65, 30, 40, 90, 40, 70, 55, 60, 50, 65, 35, 90 }, { 90, 30, 25, 75, 80, 30, 65, 55, 75, 50, 75, 25 },
            { 15, 90, 65, 25, 50, 85, 40, 65, 50, 55, 40, 55 }, { 90, 40, 75, 40, 5, 65, 85, 30, 75, 40, 75, 65 },
            { 40, 75, 20, 90, 25, 40, 55, 80, 25, 55, 65, 90 } };

    /**
     * day ranges (month * 100 + day) and their range index:
     */
    private int[][] daygrid = { { 120, 218, 0 }, { 219, 320, 1 }, { 321, 420, 2 }, { 421, 520, 3 }, { 521, 621, 4 },
            { 622, 722, 5 }, { 723, 822, 6 }, { 823, 922, 7 }, { 923, 1022, 8 }, { 1023, 1122, 9 }, { 1123, 1221, 10 },
            { 1222, 1231, 11 }, { 101, 119, 11 } };

    /**
     * Id of the single settings record; it is static so the static resetRecord can store the id it
     * gets back from addRecord.
     */
    static int recordId = -1;

    /** 
     * Constructor
     */
    public MainCanvas () {
/********************************* load images ******************************************/     
        try {
            // Each image load has its own guard, so a missing resource leaves just that field null
            // and construction goes on.
            background = Image.createImage("/1.png");
        } catch (Exception e) {
        }

        try {
            // Image shown behind the progress screen in states 1 and 3.
            loadingBackground = Image.createImage("/2.png");
        } catch (Exception e) {
        }

        try {
            // Image drawn at the top of every info box.
            titleImage = Image.createImage("/3.png");
        } catch (Exception e) {
        }

        try {
            // One tile of the progress bar; drawProgress stacks copies of it.
            barImage = Image.createImage("/4.png");
        } catch (Exception e) {
        }

        // Glyph strip for `bigText`; only the GlyphSet built below keeps it.
        Image f1 = null;
        try {
            f1 = Image.createImage("/f1.png");
        } catch (Exception e) {
        }

        // Glyph strip for `digitText`.
        Image f2 = null;
        try {
            f2 = Image.createImage("/f2.png");
        } catch (Exception e) {
        }
        // Glyph strip for `percentText`.
        Image f3 = null;
        try {
            f3 = Image.createImage("/f3.png");
        } catch (Exception e) {
        }

        // Files b1 to b14 go into slots 0 to 13, since x - 1 turns the 1-based file number into
        // the array index.
        for (int x = 1; x <= 14; x++) {
            try {
                icons[x - 1] = Image.createImage("/b" + x + ".png");
            } catch (Exception e) {
                // A failed icon is reported but leaves its slot null; the other icons still load.
                e.printStackTrace();
            }
        }

/********************************** initialize some glyphs **************************************/ 
        bigText = new GlyphSet(f1, "abcdefghijklm,.\nnopqrstuvwxyz".toCharArray(), new short[] { 8, 7, 7, 8, 8, 8, 7, 10,
                5, 7, 9, 8, 10, 4, 3, 9, 7, 8, 8, 9, 7, 8, 8, 8, 11, 8, 8, 8 }, 0, 5);

        // Every digit glyph is 8 px wide.
        digitText = new GlyphSet(f2, "0123456789".toCharArray(), new short[] { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 }, 0, 5);
        // Each width belongs to the character at the same position; '%' is the widest at 19 px.
        percentText = new GlyphSet(f3, "0123456789%".toCharArray(), new short[] { 15, 12, 16, 14, 16, 15, 15, 14, 15,
                15, 19 }, 0, 5);

        // Menu padding in pixels, applied on both sides of the box.
        padding = 3;

        // Must be set before the menu width is measured, because every stringWidth call below uses
        // it.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

/******************************** read settings record ***********************/         
        loadRecord(); 

        // Fixed order: slot 0 holds the sound entry, which updateSoundItem rewrites in place
        // (soundItem is 0).
        menuItems = new String[] { Util.getString("snd", "/s.bin"), Util.getString("ins", "/s.bin"),
                Util.getString("exi", "/s.bin"), Util.getString("bck", "/s.bin") };

        // The box takes the width of the widest label, then of the two longest forms the sound
        // entry can take, so it never needs to resize when the volume changes.
        for (int i = 0; i < menuItems.length; i++) {
            int c = font.stringWidth(menuItems[i]);
            if (menuWidth < c) {
                menuWidth = c;
            }
        }
        // Width of the sound entry at full volume.
        int c = font.stringWidth(Util.getString("snd", "/s.bin") + " 100%");
        if (menuWidth < c) {
            menuWidth = c;
        }
        // Width of the sound entry when it shows the "off" text.
        int cc = font.stringWidth(Util.getString("snd", "/s.bin") + Util.getString("off", "/s.bin"));
        if (menuWidth < cc) {
            menuWidth = cc;
        }
        // Adds padding on both sides plus 4 px; for example, a widest label of 60 px gives 60 + 6
        // + 4 = 70.
        menuWidth += padding * 2 + 4;

        // One font-height row for each item plus padding above and below; four items at 12 px give
        // 48 + 6 = 54.
        menuHeight = menuItems.length * font.getHeight() + padding * 2;

        // Anchors the menu box to the bottom-right corner, 2 px inside the screen edges.
        menuX = Util.screenWidth - menuWidth - 2;
        menuY = Util.screenHeight - menuHeight - 2;

        // Needs `bigText` and `digitText` to exist, since the controls are built with them.
        createSpinners();

        // Starts on the splash screen; keyReleased case 6 moves on to the input state.
        state = 6;
        headerText = Util.getString("sq", "/s.bin");
        footerLeft = Util.getString("yes", "/s.bin");
        footerRight = Util.getString("no", "/s.bin");

        // Paints the splash at once instead of waiting for the first scheduled repaint.
        repaintNow();
    }

/********************************* methods ******************************************/     
    private void createSpinners () {
        // Fixed pixel layout: the first person's name row is at y 29 and its date row at y 50, the
        // second person's at y 72 and y 93. Years run 1800 to 2100 from 1980, months 1 to 12 and
        // days 1 to 31 whatever the month.
        nameSelector = new Selector(18, 29, 92, 18, 15, bigText, this, 3, true);
        // Both name selectors copy the spacing value from Util.gap.
        nameSelector.gap = Util.gap;
        yearSpinner = new Spinner(22, 50, 36, 18, 1800, 2100, 1980, digitText, this, 3, true);
        monthSpinner = new Spinner(62, 50, 20, 18, 1, 12, 1, digitText, this, 3, true);
        daySpinner = new Spinner(86, 50, 20, 18, 1, 31, 1, digitText, this, 3, true);

        secondNameSelector = new Selector(18, 72, 92, 18, 15, bigText, this, 3, true);
        secondNameSelector.gap = Util.gap;
        secondYearSpinner = new Spinner(22, 93, 36, 18, 1800, 2100, 1980, digitText, this, 3, true);
        secondMonthSpinner = new Spinner(62, 93, 20, 18, 1, 12, 1, digitText, this, 3, true);
        secondDaySpinner = new Spinner(86, 93, 20, 18, 1, 31, 1, digitText, this, 3, true);
    }

    /**
     * Draws the bar growing upward from y 71, `value` px tall; `filled` is the tile count rounded
     * up, so with 10 px tiles a value of 53 needs 5 + 1 = 6 tiles.
     */
    private void drawProgress (Graphics g, int value) {
        int filled = value / barImage.getHeight();
        if (value % barImage.getHeight() != 0) { // Count a partly filled tile too
            filled++;
        }

        // The clip cuts the stack to exactly `value` px, so the last tile shows only in part; 53
        // px starts at y 18.
        g.setClip(60, 71 - value, barImage.getWidth(), value);
        for (int i = 0; i < filled; i++) {
            g.drawImage(barImage, 60, 71 - value + i * barImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        }

        // Restores the full clip so that later drawing is not cut.
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
    }

    /**
     * serviceRepaints makes the call wait until paint has finished, so each state change is on
     * screen before the key handler returns; Loader also reaches this from its own thread through
     * refreshScreen.
     */
    private void repaintNow () {
        repaint();
        serviceRepaints();
    }

    /**
     * Called by Loader at each animation step.
     */
    void setProgress (int value) {
        progress = value;
    }

    /**
     * Lets Loader force a repaint at each step.
     */
    void refreshScreen () {
        repaintNow();
    }

    /**
     * Loader reads this as the bar's final value once its loop ends.
     */
    int getPercent () {
        return percent;
    }

    /**
     * Draws only the screen for the current state; the order of drawing decides what lies on top.
     */
    public final void paint (Graphics g) {
        switch (state) {
        case 0: // input state
        case 2: // input state with menu
        case 4: // help state
        case 5: // error message 
            g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            // A control shows focus only when its index is selected and no overlay is open (state
            // 0); in states 2, 4 and 5 all controls draw without focus.
            nameSelector.paint(g, selected == 0 && state == 0);
            yearSpinner.paint(g, selected == 1 && state == 0);
            monthSpinner.paint(g, selected == 2 && state == 0);
            daySpinner.paint(g, selected == 3 && state == 0);
            secondNameSelector.paint(g, selected == 4 && state == 0);
            secondYearSpinner.paint(g, selected == 5 && state == 0);
            secondMonthSpinner.paint(g, selected == 6 && state == 0);
            secondDaySpinner.paint(g, selected == 7 && state == 0);

            // Resets the clip that the controls may have narrowed before the footer icons are
            // drawn.
            g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
            // Footer icons 2 and 12 show in state 0 and their variants 3 and 13 under an overlay.
            g.drawImage(icons[state == 0 ? 2 : 3], 5, 115, Graphics.LEFT | Graphics.TOP);
            g.drawImage(icons[state == 0 ? 12 : 13], 123, 115, Graphics.RIGHT | Graphics.TOP);

            if (state == 2) {
                drawMenu(g);
            }
            // Draw info panel
            if (state == 4 || state == 5) { // if something to display
                // Draw main area:
                drawInfo(g);
                // The info box is the top layer, so nothing else is drawn after it.
                return;
            }
            break;
        case 1: // calculate state
        case 3: // message state
            g.setColor(0);
            // Loading screen: the background first, then the percentage, the bar and the footer
            // icons.
            g.drawImage(loadingBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

            // Draws `progress` followed by '%' with the large percent glyphs at (64, 90).
            percentText.drawText(g, (progress + "%").toCharArray(), 64, 90, 3);

            g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
            // Util.scale turns `progress` into the bar height passed to drawProgress.
            drawProgress(g, Util.scale(progress, 100, 53));

            // Each footer icon has one variant for the animation state 1 and one for the message
            // state 3.
            g.drawImage(icons[state == 1 ? 0 : 1], 5, 115, Graphics.LEFT | Graphics.TOP);
            g.drawImage(icons[state == 1 ? 6 : 7], 84 - 34, 115, Graphics.LEFT | Graphics.TOP);
            g.drawImage(icons[state == 1 ? 4 : 5], 123, 115, Graphics.RIGHT | Graphics.TOP);

            // Draw info panel
            if (state == 3) {
                // Draw main area:
                drawInfo(g);
            }

            // The first paint after a result starts one animation thread; keyReleased clears
            // `loader` before each computation, and going back from state 3 to 1 keeps the old
            // one, so the animation does not replay.
            if (loader == null) {
                loader = new Loader(this, percent);
                new Thread(loader).start();
            }
            break;
        // Splash screen: a header and two footer labels on a plain background.
        case 6: // splash state

            // Draw main area:
            g.setColor(0, 0, 0);
            // Fills the full screen in black, then draws the three texts in white with the
            // graphics context's current font.
            g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
            g.setColor(255, 255, 255);
            g.drawString(headerText, Util.screenWidth / 2, Util.screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(footerLeft, 2, Util.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(footerRight, Util.screenWidth - 2, Util.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
        return;
    }

    /**
     * Draws the menu box with the highlighted row filled in 0xdf3400 behind its label; labels are
     * right-aligned 2 px inside the padding.
     */
    private void drawMenu (Graphics g) {
        drawBox(g, menuX, menuY, menuWidth, menuHeight, 0xffffff);
        g.setColor(0xffffff);
        g.setFont(font);
        for (int i = 0; i < menuItems.length; i++) {
            if (menuIndex == i) {
                g.setColor(0xdf3400);
                g.fillRect(menuX + padding, menuY + padding + i * font.getHeight(), menuWidth - padding * 2, font
                        .getHeight());
                g.setColor(0xffffff);
            }
            g.drawString(menuItems[i], menuX + menuWidth - padding - 2, menuY + padding + i * font.getHeight(),
                    Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws the info box inset 5 px, with its top at y 18, the title image centred on the top
     * edge, the pager text, and three icons: icon 0 at bottom left and up and down arrows at the
     * right.
     */
    private void drawInfo (Graphics g) {
        drawBox(g, 5, 18, Util.screenWidth - 10, Util.screenHeight - 23, 0xdf3400);

        // Draw title and pager :
        g.drawImage(titleImage, Util.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);

        // The pager was built to sit below the title and above the bottom icons, so it draws
        // inside the box.
        infoPanel.paint(g);

        // Draw navigation arrows :
        int delta = 1;
        g.drawImage(icons[0], 6, Util.screenHeight - 5 - delta, Graphics.LEFT | Graphics.BOTTOM);
        // The up arrow is bottom-anchored at the pager's top edge; icon 9 replaces 8 on the first
        // page.
        g.drawImage(icons[infoPanel.isFirstPage() ? 9 : 8], Util.screenWidth - 5 - delta, infoPanel.y, Graphics.RIGHT
                | Graphics.BOTTOM);
        // The down arrow sits in the bottom-right corner; icon 11 replaces 10 on the last page.
        g.drawImage(icons[infoPanel.isLastPage() ? 11 : 10], Util.screenWidth - 5 - delta, Util.screenHeight - 5 - delta,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Fills the area with 0x590434, then draws a 1 px border in `color` inset 1 px; drawRect
     * covers width + 1 px, so width - 3 leaves a 1 px margin on the right and bottom as well.
     */
    private static void drawBox (Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(0x590434);
        g.fillRect(x, y, width, height);
        g.setColor(color);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Extra horizontal inset of each TextPager inside the info box, applied on both sides.
     */
    private static int getMargin () {
        return 3;
    }

    /**
     * Handles the key released event.
     */
    protected final void keyReleased (int keyCode) {

        // Soft keys are matched on absolute value, so the sign of the key code plays no part.
        boolean leftSoft = Math.abs(keyCode) == Math.abs(Util.leftSoftKey);
        boolean rightSoft = Math.abs(keyCode) == Math.abs(Util.rightSoftKey);
        // 999 matches no game action, so if the lookup throws, only the soft keys and the focused
        // control can act.
        int gameAction = 999;
        try { // Some phones throw on getGameAction for some key codes
            gameAction = super.getGameAction(keyCode);
        } catch (Exception e) {
        }

        // Key handling by state; each branch sets the next state and repaints as needed.
        switch (state) {
        case 0: // handle input state

            // The focused control sees the key first; only when it doesn't use the key do the soft
            // keys and navigation run.
            boolean handled = false;
            switch (selected) {
            case 0:
                handled = nameSelector.handleKey(keyCode);
                break;
            case 1:
                handled = yearSpinner.handleKey(keyCode, gameAction);
                break;
            case 2:
                handled = monthSpinner.handleKey(keyCode, gameAction);
                break;
            case 3:
                handled = daySpinner.handleKey(keyCode, gameAction);
                break;
            case 4:
                handled = secondNameSelector.handleKey(keyCode);
                break;
            case 5:
                handled = secondYearSpinner.handleKey(keyCode, gameAction);
                break;
            case 6:
                handled = secondMonthSpinner.handleKey(keyCode, gameAction);
                break;
            case 7:
                handled = secondDaySpinner.handleKey(keyCode, gameAction);
                break;
            }
            if (!handled) {
                if (leftSoft) {
                    // computePercent returns 0 on success, -1 when the first date fails or -2 when
                    // the second fails.
                    int c = computePercent();
                    // Clearing both fields makes paint start a new animation for the new result.
                    infoPanel = null;
                    loader = null;
                    if (c == 0) {
                        Sound.play("/e.mid", 1, 100);
                        // Clamps the score to 1 to 99 so that the key "t" + m / 10 stays within t0
                        // to t9: 100 becomes 99 and gives t9, 0 becomes 1 and gives t0, and 57
                        // gives t5.
                        int m = percent;
                        if (m == 100) {
                            m = 99;
                        }
                        if (m == 0) {
                            m = 1;
                        }

                        // The pager fills the box from under the title image to above the bottom
                        // icons, inset by getMargin on both sides.
                        infoPanel = new TextPager(5 + getMargin(), titleImage.getHeight(), Util.screenWidth - 10 - getMargin()
                                * 2, Util.screenHeight - (titleImage.getHeight() + 5 + icons[0].getHeight() + 2), 
                                Util.getString("t" + (m / 10), "/s.bin"), font, null, Graphics.HCENTER);

                        // Goes to the progress screen; paint starts the animation.
                        state = 1;
                    } else {
                        // Builds the error text from the "wd" string with its '#' replaced by the
                        // first digit of |c|, so 1 or 2 marks which date failed.
                        infoPanel = new TextPager(5 + getMargin(), titleImage.getHeight(), Util.screenWidth - 10 - getMargin()
                                * 2, Util.screenHeight - (titleImage.getHeight() + 5 + icons[0].getHeight() + 2), Util
                                .getString("wd", "/s.bin").replace('#', String.valueOf(Math.abs(c)).charAt(0)), font, null,
                                Graphics.HCENTER);
                        // Error state; its text appears at once, with no animation.
                        state = 5;
                    }
                    // Gives the pager the same fill as drawBox so that the text area blends with
                    // the box.
                    infoPanel.backColor = 0x590434;
                } else if (rightSoft) {
                    // Opens the menu with the first row highlighted.
                    state = 2;
                    menuIndex = 0;
                } else if (gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
                    // Moves focus forward and wraps from 7 back to 0.
                    selected++;
                    if (selected > 7) {
                        selected = 0;
                    }
                } else if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                    // Moves focus back and wraps from 0 to 7.
                    selected--;
                    if (selected < 0) {
                        selected = 7;
                    }
                }
            }
            // Repaints after every key in the input state, so value and focus changes show at
            // once.
            repaintNow();
            break;
        case 2:
            // Menu navigation wraps at both ends.
            if (gameAction == Canvas.DOWN) {
                menuIndex++;
                if (menuIndex == menuItems.length) {
                    menuIndex = 0;
                }
            } else if (gameAction == Canvas.UP) {
                menuIndex--;
                if (menuIndex == -1) {
                    menuIndex = menuItems.length - 1;
                }
            } else if (gameAction == Canvas.FIRE) {
                // Handle 'Help'
                if (menuItems[menuIndex].equals(Util.getString("ins", "/s.bin"))) {
                    // Opens the help text in the info box.
                    state = 4;

                    // The help pager uses the same layout as the result pager.
                    infoPanel = new TextPager(5 + getMargin(), titleImage.getHeight(), Util.screenWidth - 10 - getMargin()
                            * 2, Util.screenHeight - (titleImage.getHeight() + 5 + icons[0].getHeight() + 2), Util
                            .getString("ids", "/s.bin"), font, null, Graphics.HCENTER);
                    infoPanel.backColor = 0x590434;
                }
                // Handle 'Back'
                if (menuItems[menuIndex].equals(Util.getString("bck", "/s.bin"))) {
                    // Closes the menu and returns to the input state.
                    state = 0;
                } // Handle Sound                   
                else if (menuItems[menuIndex].startsWith(Util.getString("snd", "/s.bin"))) {
                    // Volume steps by 10 and wraps after 100: 90 → 100 → 0 → 10.
                    int volume;
                    volume = Sound.getVolume();
                    if (volume < 100) {
                        volume = volume + 10;
                    } else {
                        volume = 0;
                    }
                    Sound.setVolume(volume);
                    // Rewrites the label, then saves the new value to the record store at once.
                    updateSoundItem();
                    saveRecord();
                    repaintNow();
                } // Handle 'Exit'
                else if (menuItems[menuIndex].equals(Util.getString("exi", "/s.bin"))) {
                    // Ends the application from the menu.
                    MainMidlet.quit();
                }
            }
            repaintNow();
            break;
        case 1: // loading state 

            // Any key ends the animation loop, after which Loader jumps the bar to `percent`.
            loader.stopped = true;

            // The left soft key goes back to input and the right soft key quits; FIRE shows the
            // result text over the bar.
            if (leftSoft) {
                state = 0;
                Sound.play("/s.mid", 1, 100);
                repaintNow();
            } else if (rightSoft) {
                MainMidlet.quit();
            } else if (gameAction == Canvas.FIRE) {
                state = 3;
                repaintNow();
            }
            break;

        // Splash answer: the left soft key turns sound on, at 50 if the stored volume is 0, and
        // plays a sound; any other key mutes.
        case 6: // splash state
            if (leftSoft) {
                if (Sound.getVolume() == 0) {
                    Sound.setVolume(50);
                }
                Sound.play("/s.mid", 1, 100);
            } else {
                Sound.setVolume(0);
            }
            // Update sound menu item
            updateSoundItem();
            state = 0;
            repaintNow();
            break;
            
        // Result text state; keys other than the left soft key scroll the pager.
        case 3: // message state

            if (leftSoft) {
                // Returns to the progress screen; `loader` is still set, so the animation does not
                // restart.
                state = 1;
            } else {
                infoPanel.scrollPage(gameAction);
            }
            repaintNow();
            break;
        // Help and error texts share this handler.
        case 4: // help state
            // error message state
        case 5:
            // The left soft key returns to input; other keys scroll the pager.
            if (leftSoft) {
                state = 0;
            } else {
                infoPanel.scrollPage(gameAction);
            }
            repaintNow();
            break;
        }
    }

    /**
     * Rewrites slot 0 as the "snd" text, a space, then the "off" text or "N%"; the menu matches
     * this entry with startsWith because its label changes.
     */
    private void updateSoundItem () {
        menuItems[soundItem] = Util.getString("snd", "/s.bin")
                + " "
                + ((Sound.getVolume() == 0) ? Util.getString("off", "/s.bin") : Sound.getVolume() + "%");
    }

    /**
     * Called by controls to frame themselves; it resets the clip first and draws a width - 1 by
     * height - 1 border so that it stays inside the box, and only when focused.
     */
    public final void drawFrame (Graphics g, int x, int y, int width, int height, boolean hasFocus) {
        g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
        if (hasFocus) {
            g.setColor(0xffffff);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    /**
     * Horizontal padding that TextPager reads from its canvas.
     */
    public final int getPadX () {
        return 2;
    }

    /**
     * Vertical padding that TextPager reads from its canvas.
     */
    public final int getPadY () {
        return 1;
    }

/**************************Algorithm ***************************/
    private int computePercent () {

        // `error` records the stage reached: -1 while building the first date and -2 from then on,
        // so any exception, including one from lookupOffset, returns the code of that stage.
        int error = -1;
        try {

            // A single Calendar is reused; the month is 0-based, hence the - 1.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, daySpinner.getValue());
            cal.set(Calendar.MONTH, monthSpinner.getValue() - 1);
            cal.set(Calendar.YEAR, yearSpinner.getValue());

            Date one = cal.getTime();

            // get second date
            error = -2;
            cal.set(Calendar.DAY_OF_MONTH, secondDaySpinner.getValue());
            cal.set(Calendar.MONTH, secondMonthSpinner.getValue() - 1);
            cal.set(Calendar.YEAR, secondYearSpinner.getValue());

            Date two = cal.getTime();

            // get offset
            percent = lookupOffset(one, two);
        } catch (Exception e) {
            return error;
        }

        // Adds the name score to the date offset; this is reached only when both dates succeeded.
        percent += matchScore(nameSelector.getText(), secondNameSelector.getText());

        return 0;
    }

    /**
     * Scores two names by their digit sums: +3 when both sums have the same parity, -3 otherwise,
     * and +2 more when their last digits match. For sums 23 and 13 the result is 3 + 2 = 5; for 24
     * and 13 it is -3.
     */
    private int matchScore (String one, String two) {
        int adj = 0;
        int result = sumChars(one);
        int result2 = sumChars(two);

        // adjust for matching parity of the sums:
        if (result % 2 == result2 % 2) {
            adj += 3;
        } else {
            adj -= 3;
        }

        // bonus for matching last digit of the sums:
        if (result % 10 == result2 % 10) {
            adj += 2;
        }

        return adj;
    }

    /**
     * Adds each character's code modulo 10; 'a' is 97, which gives 7, so "ab" sums to 7 + 8 = 15,
     * and an empty name gives 0.
     */
    private static int sumChars (String name) {
        int out = 0;

        for (int x = 0; x < name.length(); x++) {
            out += name.charAt(x) % 10;
        }

        return out;
    }

    /**
     * The first date's range index picks the row of `offsets` and the second date's index picks
     * the column; matching weekdays add 5.
     */
    private int lookupOffset (Date birth, Date secondBirth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(birth);
        int birthWeekday = cal.get(Calendar.DAY_OF_WEEK);
        int birthRange = findRangeIndex(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH));
        cal.setTime(secondBirth);
        int secondWeekday = cal.get(Calendar.DAY_OF_WEEK);
        int secondRange = findRangeIndex(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH));
        int offset = offsets[birthRange][secondRange];

        if (birthWeekday == secondWeekday) {
            offset = offset + 5;
        }

        return offset;
    }

    /**
     * Encodes the date as month * 100 + day, with Calendar's 0-based month shifted by 1: 21 March
     * becomes 321, which falls in 321–420 and gives index 2. Both 22–31 December and 1–19 January
     * give 11, and a date with no matching range gives 0.
     */
    private int findRangeIndex (int day, int month) {
        int monthDay = ((100 * (month + 1)) + day);

        for (int x = 0; x < daygrid.length; x++) {
            if (monthDay >= daygrid[x][0] && monthDay <= daygrid[x][1]) {
                return daygrid[x][2];
            }
        }
        return 0;
    }

    /**
     * Overwrites the record at `recordId` with the volume as a 4-byte int; the store is opened
     * without create, so if it is missing the exception is swallowed and nothing is saved.
     */
    private void saveRecord () {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("s", false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(Sound.getVolume());
            byte[] data = baos.toByteArray();
            rs.setRecord(recordId, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Reads the first record the enumeration returns, keeps its id in `recordId` and sets the
     * volume from its int; any failure (no store, no record, short data) falls to resetRecord.
     */
    private void loadRecord () {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("s", false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            recordId = re.nextRecordId();
            byte[] data = rs.getRecord(recordId);
            DataInputStream dis = new DataInputStream (new ByteArrayInputStream(data));
            Sound.setVolume(dis.readInt());
            rs.closeRecordStore();

        } catch (Exception e) {
            resetRecord(); 
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

/********************************************************** private static methods *********************************************/ 
    private static void resetRecord () {
        // Deleting first discards any old or malformed data; a store that doesn't exist yet throws
        // here, and that is ignored.
        try {
            // purge all records and reset default values 
            RecordStore.deleteRecordStore("s");
        } catch (Exception e) {
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("s", true);
            // The store is empty right after the delete, so one record with the default volume 50
            // is added and its id kept.
            if (rs.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(50);
                byte[] data = baos.toByteArray();
                recordId = rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

/********************************************************** private static methods * end *********************************************/ 

}// class MainCanvas
