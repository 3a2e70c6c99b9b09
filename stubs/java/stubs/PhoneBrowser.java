package stubs;

import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

/**
 * Stand-in for a phone's browser, the way a phone answers MIDlet.platformRequest. On a phone the
 * request hands the screen to the browser: the MIDlet is paused and its screen hidden until the user
 * comes back, and then the MIDlet is started again. MicroEmulator's window instead opens a dialog
 * on a thread of its own and leaves the MIDlet running behind it.
 *
 * This class starts MicroEmulator's window (org.microemu.app.Main) with the same arguments, then
 * stands between the MIDlet and the emulator: a platform request pauses the MIDlet and shows a
 * screen naming the requested URL, whose Back command starts the MIDlet again. Everything else is
 * handed to the emulator.
 */
public final class PhoneBrowser implements MicroEmulator, CommandListener {
    private final MicroEmulator host;
    private final Form screen = new Form("Browser");
    private MIDletAccess paused;

    private PhoneBrowser(MicroEmulator host) {
        this.host = host;
        screen.addCommand(new Command("Back", Command.BACK, 1));
        screen.setCommandListener(this);
    }

    public static void main(String[] args) {
        org.microemu.app.Main.main(args);
        MIDletBridge.setMicroEmulator(new PhoneBrowser(MIDletBridge.getMicroEmulator()));
    }

    /**
     * Pauses the MIDlet before it returns, since the emulator hides the MIDlet's screen only later,
     * on its event thread; then takes the screen. False: the MIDlet need not end for the URL to open.
     */
    public boolean platformRequest(String url) {
        paused = MIDletBridge.getMIDletAccess();
        paused.pauseApp();
        screen.deleteAll();
        screen.append(url);
        paused.getDisplayAccess().getDisplay().setCurrent(screen);
        return false;
    }

    /** Back: the user leaves the browser, and the MIDlet is started again and shows its screen. */
    public void commandAction(Command command, Displayable displayable) {
        try {
            paused.startApp();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public RecordStoreManager getRecordStoreManager() {
        return host.getRecordStoreManager();
    }

    public Launcher getLauncher() {
        return host.getLauncher();
    }

    public String getAppProperty(String key) {
        return host.getAppProperty(key);
    }

    public InputStream getResourceAsStream(String name) {
        return host.getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext midletContext) {
        host.notifyDestroyed(midletContext);
    }

    public void destroyMIDletContext(MIDletContext midletContext) {
        host.destroyMIDletContext(midletContext);
    }

    public int checkPermission(String permission) {
        return host.checkPermission(permission);
    }
}
