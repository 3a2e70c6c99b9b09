import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import static org.junit.Assert.fail;

/**
 * Boots the real MIDlet once per JVM in MicroEmulator's Headless runner and drives its canvas the
 * way a player does: through keyPressed and keyReleased. Fields and methods of the game are reached
 * by reflection, under their names in FightCanvas and the helper classes.
 */
final class Game {
    static final int SELECT = -5, CLEAR = -8, STAR = 42, HASH = 35, DOWN_KEY = 53;
    static StreetFighterMIDlet midlet;
    static FightCanvas canvas;
    /** URLs the MIDlet asked the platform to open. */
    static final List<String> requests = new ArrayList<String>();
    /** Set when the MIDlet told the platform it has ended. */
    static volatile boolean destroyed;

    private Game() {
    }

    static synchronized void boot() {
        if (canvas != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--logCallLocation", "false",
                "StreetFighterMIDlet", "--propertiesjad", "game.jad"});
        midlet = (StreetFighterMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (FightCanvas) get(midlet, "game");
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Game.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            requests.add((String) args[0]);
                            return Boolean.FALSE;
                        }
                        if (method.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                            // Ends the game's thread here, before the bridge drops the MIDlet's
                            // context, so the tests that follow can start the game again.
                            throw new ThreadDeath();
                        }
                        return method.invoke(host, args);
                    }
                }));
        waitFor("the sound question", () -> gameState() == 4 && state() == 42, 10000);
        // The platform shows the canvas after start-up, and showing it drops earlier keys.
        sleep(1000);
    }

    /** Switches screens through the game's own setState and waits until the loop has loaded it. */
    static void screen(int gameState, int mode) {
        call("setState", (byte) gameState, mode);
        waitFor("screen " + gameState + "/" + mode,
                () -> (Byte) get("pendingGameState") == 5 && gameState() == gameState && state() == mode, 8000);
    }

    /** Leaves the game on the main menu, with its cursor on the first row. */
    static void toMenu() {
        boot();
        if (gameState() != 1) {
            screen(1, 25);
        }
        set("currentMenu", (byte) 0);
        set("state", 25);
        set("blinking", false);
        nextFrame();
    }

    /** Starts the game loop again after the MIDlet ended, for the tests that follow. */
    static void restart() {
        try {
            ((Thread) get("gameThread")).join(5000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        destroyed = false;
        set("running", true);
        call("startGame");
        toMenu();
    }

    /** An entry of the options menu: 0 difficulty, 1 time limit, 2 sound. */
    static Object option(int index) {
        return ((Object[]) get(((Object[]) get("menus"))[1], "items"))[index];
    }

    static int gameState() {
        return ((Byte) get("gameState")).intValue();
    }

    static int state() {
        return ((Integer) get("state")).intValue();
    }

    /**
     * A press and release of one key. The game loop reads one key a frame, and its thread can be
     * busy for a while (making a music player), so this returns only once the loop has read the
     * press and ended that frame: no key is pressed over an unread one, and what it does is done.
     */
    static void key(int keyCode) {
        int action = (Integer) call("mapKeyToAction", keyCode);
        press(keyCode);
        waitFor("the game to read key " + keyCode,
                () -> (Integer) get("currentKeyAction") == action || (Integer) get("pressedKeyAction") != action, 8000);
        release(keyCode);
        nextFrame();
    }

    /** Waits until the game loop has begun two more frames, so the one it was in has ended, or has stopped. */
    static void nextFrame() {
        for (int i = 0; i < 2; i++) {
            long time = (Long) get("gameTime");
            waitFor("the next frame", () -> (Long) get("gameTime") != time || !(Boolean) get("running"), 8000);
        }
    }

    static void press(int keyCode) {
        call("keyPressed", keyCode);
        sleep(90);
    }

    static void release(int keyCode) {
        call("keyReleased", keyCode);
        sleep(90);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (gameState " + gameState() + ", state " + state() + ")");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        return get(canvas, name);
    }

    static void set(String name, Object value) {
        set(canvas, name, value);
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a method of the canvas by name and argument count. */
    static Object call(String name, Object... args) {
        return call(canvas, name, args);
    }

    static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
