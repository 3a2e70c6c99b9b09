/*
 * Builds one FightCanvas in the constructor, starts it on the first startApp and resumes it on
 * later calls, pauses it on pauseApp, and makes it current each time the app starts. On destroy it
 * shuts the canvas down only after a start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StreetFighterMIDlet extends MIDlet {

    private FightCanvas game;
    private Display display = Display.getDisplay(this);
    boolean started;

    public StreetFighterMIDlet() {
        // Initialize game canvas
        game = new FightCanvas(this);
        started = false;
    }

    public void destroyApp(boolean unconditional) {
        if (started) {
            game.shutdown(false);
        }
    }

    public void pauseApp() {
        if (null == game) {
            return;
        }
        game.pauseGame();
    }

    public void startApp() {
        if (!started) {
            game.startGame();
            started = true;
        } else {
            game.resumeGame();
        }
        display.setCurrent(game);
    }

    public final void openPurchaseLink() {
        try {
            // Any Exception, such as a missing Purchase-Link property or a refused request, is
            // swallowed here.
            platformRequest(getAppProperty("Purchase-Link"));
        } catch (Exception ex) {
            // Ignore exceptions
        }
    }
}
