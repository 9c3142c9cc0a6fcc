/*
 * Runs the MIDlet in a headless emulator on a 128 by 128 screen and drives it only through
 * keyReleased on its canvas. Private fields are read by reflection to check the state number, the
 * focused field and the controls. All jobs share one canvas and run in name order, so each one
 * relies on the screen the previous job left. From a1 on, every job and every percentage call ends
 * back on the input screen, state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

/**
 * Runs MainMidlet in MicroEmulator's windowless host and presses keys on the canvas it shows.
 * The jobs run in name order, each from where the one before left the canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgramTest {
    /**
     * These are multi-tap key strings. 2660*662 types a, m, n, then a space that * deletes, then
     * m, n, a, giving anna. 86660*6 gives tom the same way.
     */
    static final String ANNA = "2660*662", TOM = "86660*6";

    static MainCanvas canvas;

    static Image screen;

    // A job that fails can leave the canvas where the next one waits forever
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "128",
                "MainMidlet" });
        while (canvas == null) { // Display shows the canvas on its own thread
            Thread.sleep(10);
            canvas = (MainCanvas) Display.getDisplay(MainMidlet.getInstance()).getCurrent();
        }
        // Off-screen target for the paint calls the jobs make between key presses.
        screen = Image.createImage(128, 128);
    }

    /**
     * Reads a private field by name, looking only in the object's own class and not its
     * superclasses.
     */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int state() throws Exception {
        return (Integer) get(canvas, "state");
    }

    /**
     * Each char is used as a key code. This works because MIDP's KEY_NUM0 to KEY_NUM9 and KEY_STAR
     * equal the codes of '0' to '9' and '*'. Only release events are sent.
     */
    static void press(String keys) {
        for (char key : keys.toCharArray()) {
            canvas.keyReleased(key);
        }
    }

    static void game(int action, int times) {
        for (int i = 0; i < times; i++) {
            canvas.keyReleased(canvas.getKeyCode(action));
        }
    }

    static void focus(int field) throws Exception {
        // The loop stops after eight RIGHT presses, so a field that is never selected cannot hang
        // the job. Eight covers the field indexes 0 to 7 used below.
        for (int i = 0; i < 8 && (Integer) get(canvas, "selected") != field; i++) {
            game(Canvas.RIGHT, 1);
        }
    }

    static void spin(int field, String name, int value) throws Exception {
        focus(field);
        Spinner spinner = (Spinner) get(canvas, name);
        for (int i = 0; i < 300 && spinner.getValue() != value; i++) {
            game(spinner.getValue() < value ? Canvas.UP : Canvas.DOWN, 1);
        }
    }

    /** Types both names, sets both dates, and returns the percentage from the left soft key. */
    static int percentage(String name1, int year1, int month1, int day1, String name2, int year2, int month2, int day2)
            throws Exception {
        focus(0);
        // Fifteen * presses erase up to fifteen letters left by an earlier call before the new
        // name is typed.
        press("***************" + name1);
        spin(1, "yearSpinner", year1);
        spin(2, "monthSpinner", month1);
        spin(3, "daySpinner", day1);
        focus(4);
        press("***************" + name2);
        spin(5, "secondYearSpinner", year2);
        spin(6, "secondMonthSpinner", month2);
        spin(7, "secondDaySpinner", day2);
        // The first left soft key opens the result in state 1. The second returns to the input
        // screen, and getPercent is read after that.
        canvas.keyReleased(Util.leftSoftKey);
        canvas.paint(screen.getGraphics());
        canvas.keyReleased(Util.leftSoftKey);
        return canvas.getPercent();
    }

    @Test
    public void a1_soundQuestionThenInput() throws Exception {
        // The MIDlet opens on state 6, the sound question, and the left soft key answers it,
        // moving to state 0 with volume 50.
        assertEquals(6, state());
        canvas.paint(screen.getGraphics());
        canvas.keyReleased(Util.leftSoftKey);
        assertEquals(0, state());
        assertEquals(50, Sound.getVolume());
    }

    @Test
    public void a2_inputAndResult() throws Exception {
        press(ANNA);
        assertEquals("anna", ((Selector) get(canvas, "nameSelector")).getText());
        focus(3);
        game(Canvas.DOWN, 7);
        focus(4);
        press(TOM);
        focus(5);
        game(Canvas.UP, 2);
        game(Canvas.RIGHT, 1);
        game(Canvas.DOWN, 1);
        game(Canvas.RIGHT, 1);
        game(Canvas.DOWN, 7);
        canvas.keyReleased(Util.leftSoftKey);
        assertEquals(1, state());
        assertEquals(43, canvas.getPercent());

        canvas.paint(screen.getGraphics());
        // FIRE on the result leads to state 3, whose pager must hold the t4 string wrapped to the
        // pager's own font and width.
        game(Canvas.FIRE, 1);
        assertEquals(3, state());
        TextPager panel = (TextPager) get(canvas, "infoPanel");
        assertEquals(Util.wrapText(Util.getString("t4", "/s.bin").toCharArray(), (Font) get(panel, "font"),
                panel.width), get(panel, "lines"));
        // The left soft key steps back one screen at a time, first from 3 to 1, then from 1 to 0.
        canvas.keyReleased(Util.leftSoftKey);
        assertEquals(1, state());
        canvas.keyReleased(Util.leftSoftKey);
        assertEquals(0, state());
    }

    @Test
    public void a3_menuInstructionsAndBack() throws Exception {
        // The right soft key opens the menu in state 2. Its second item leads to the instructions
        // pager in state 4, where one DOWN leaves the first page.
        canvas.keyReleased(Util.rightSoftKey);
        assertEquals(2, state());
        game(Canvas.DOWN, 1);
        game(Canvas.FIRE, 1);
        assertEquals(4, state());
        TextPager help = (TextPager) get(canvas, "infoPanel");
        assertTrue(help.isFirstPage());
        game(Canvas.DOWN, 1);
        assertFalse(help.isFirstPage());
        canvas.keyReleased(Util.leftSoftKey);
        assertEquals(0, state());

        canvas.keyReleased(Util.rightSoftKey);
        game(Canvas.UP, 1);
        game(Canvas.FIRE, 1);
        assertEquals(0, state());
    }

    @Test
    public void a4_soundVolumeIsSaved() throws Exception {
        canvas.keyReleased(Util.rightSoftKey);
        // FIRE on the first menu item raises the volume from a1's 50 to 60, shown in the item
        // label and saved as an int at the start of a record in store s.
        game(Canvas.FIRE, 1);
        assertEquals("Sound 60%", ((String[]) get(canvas, "menuItems"))[0]);
        // Passing false means the store must already exist, so the job fails if the volume was
        // never saved.
        RecordStore store = RecordStore.openRecordStore("s", false);
        byte[] data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        assertEquals(60, new DataInputStream(new ByteArrayInputStream(data)).readInt());
        game(Canvas.UP, 1);
        game(Canvas.FIRE, 1);
        assertEquals(0, state());
    }

    @Test
    public void b1_dateRanges() throws Exception {
        // 1-19 January and 22-31 December share range 11, on the same weekday: 90 + 5 + 3
        assertEquals(98, percentage(ANNA, 1980, 1, 19, TOM, 1982, 12, 25));
        // the first days of range 0 and range 11: 40 + 3, and the last day of range 10: 80 + 3
        assertEquals(43, percentage(ANNA, 1980, 1, 20, TOM, 1982, 12, 22));
        assertEquals(83, percentage(ANNA, 1980, 1, 20, TOM, 1982, 12, 21));
    }

    @Test
    public void b2_namesScore() throws Exception {
        // letter sums 14 and 14: same parity and last digit, 40 + 5; 14 and 7: different parity, 40 - 3
        assertEquals(45, percentage(ANNA, 1980, 1, 25, ANNA, 1982, 12, 25));
        assertEquals(37, percentage(ANNA, 1980, 1, 25, "2", 1982, 12, 25));
    }

    @Test
    public void b3_stringsAndWrapping() {
        assertEquals("Instructions", Util.getString("ins", "/s.bin"));
        assertEquals("Back", Util.getString("bck", "/s.bin"));
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
        assertEquals(Arrays.asList("one two", "three"), Util.wrapText("one two\nthree".toCharArray(), font, 1000));
        // A word wider than the width is not split but gets its own line. Here "a" and "b" also
        // stand alone, because joining either to verylongword overflows the width of "a b".
        assertEquals(Arrays.asList("a", "verylongword", "b"),
                Util.wrapText("a verylongword b".toCharArray(), font, font.stringWidth("a b")));
    }

    @Test
    public void b4_paging() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
        // A pager two font lines high holds three lines and has no owner. Two DOWN scrolls reach
        // the last page, and one UP returns to the first.
        TextPager pager = new TextPager(0, 0, 100, font.getHeight() * 2, "a\nb\nc", font, null, Graphics.LEFT);
        assertTrue(pager.isFirstPage());
        assertFalse(pager.isLastPage());
        pager.scrollPage(Canvas.DOWN);
        pager.scrollPage(Canvas.DOWN);
        assertTrue(pager.isLastPage());
        pager.paint(screen.getGraphics());
        pager.scrollPage(Canvas.UP);
        assertTrue(pager.isFirstPage());
    }
}
