import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
/*****************************public methods , override *****************************/ 
    /** MainMidlet constructor , also initializes Util. */
    public MainMidlet () {
        // Set first, because quit and getInstance rely on it.
        instance = this;
        Util.init();
    }//MainMidlet

    /** Return a reference to the one and only instance of this midlet. */
    public  static MainMidlet getInstance() {
        return instance;
    }// getInstance

    /** Called when midlet is started (for the first time, or after a pause).*/
    public void startApp () {

        // startApp runs again after a pause. The canvas is built only once, so screen state and
        // settings are kept.
        if (canvas == null) {
            canvas = new MainCanvas();
        }// if

        // Set current as a current display screen .
        Display.getDisplay(getInstance()).setCurrent(canvas);
    }// startApp

    public void pauseApp () {
    }// pause

    public void destroyApp (boolean unconditional) {
    }// destroyApp

/*****************************public methods , override , end *****************************/ 

/*****************************public methods , static *****************************/ 
    static void quit() {
        // Runs destroyApp itself, since notifyDestroyed does not call it. instance is cleared
        // afterwards.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;            
    }// quit

/*****************************public methods , static , end *****************************/ 

/*****************************fields *****************************/ 
    public static MainMidlet instance = null;
    private MainCanvas canvas = null;
/*****************************fields , end *****************************/ 
} // class MainMidlet
