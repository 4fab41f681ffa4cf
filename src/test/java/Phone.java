import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * MainMidlet started by the emulator without a window, its record store in memory. The game's
 * classes belong to the emulator's class loader, so their state is reached by reflection. The
 * test takes over the frame clock: the canvas's own frame thread is stopped, and frames() paints.
 */
final class Phone {
    final MIDletAccess midlet;
    final DisplayAccess display;
    final Object canvas;
    final Image screen = Image.createImage(176, 208);
    final Graphics graphics = screen.getGraphics();

    private Phone(MIDletAccess midlet) throws Exception {
        this.midlet = midlet;
        this.display = midlet.getDisplayAccess();
        this.canvas = display.getCurrent();
        Thread frameThread = (Thread) field(canvas, "thread");
        field(canvas, "thread", null);
        if (frameThread != null) {
            frameThread.join(10000);
        }
        flush();
    }

    static Phone start() throws Exception {
        MIDletAccess before = MIDletBridge.getMIDletAccess();
        Headless.main(new String[] {"--quiet", "--rms", "memory", "MainMidlet"});
        for (int i = 0; i < 3000; i++) {
            MIDletAccess now = MIDletBridge.getMIDletAccess();
            if (now != null && now != before && now.getDisplayAccess() != null && now.getDisplayAccess().getCurrent() != null) {
                return new Phone(now);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Starts the game and loads it through to the main menu. */
    static Phone atMenu() throws Exception {
        Phone phone = start();
        phone.frames(101);
        phone.press(-5);
        phone.frames(1);
        return phone;
    }

    /** Starts a game on the first jet ski and plays its first frame. */
    static Phone inPlay() throws Exception {
        Phone phone = atMenu();
        phone.press(-5);
        phone.until("GameScreen.state", 2);
        phone.press(-5);
        phone.frames(1);
        phone.press(-5);
        phone.frames(1);
        phone.press(Canvas.KEY_NUM7);
        phone.until("GameScreen.state", 5);
        return phone;
    }

    /** Loses a game on the first jet ski, whose 5000 left make the table, and comes to the name entry. */
    static Phone atNameEntry() throws Exception {
        Phone phone = inPlay();
        field(field(phone.game(), "player"), "damageTaken", 100);
        phone.frames(1);
        phone.set("GameScreen.stateStartTime", System.currentTimeMillis() - 4001);
        phone.press(-5);
        phone.until("GameCanvas.scene", 5);
        return phone;
    }

    /** Paints frames, at most 200, until the static field holds the value. */
    void until(String path, Object value) throws Exception {
        for (int i = 0; i < 200 && !value.equals(get(path)); i++) {
            frames(1);
        }
        if (!value.equals(get(path))) {
            throw new AssertionError(path + " is " + get(path) + ", not " + value);
        }
    }

    /** Runs on the emulator's event thread after all queued there; what it throws is thrown here. */
    private void onEventThread(final Runnable action) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] failure = new RuntimeException[1];
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (RuntimeException e) {
                    failure[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not answer");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Waits until the emulator's event thread has handled everything queued before. */
    void flush() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    void frames(final int count) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                for (int i = 0; i < count; i++) {
                    display.paint(graphics);
                }
            }
        });
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
        }
        flush();
    }

    void hold(int key) throws Exception {
        display.keyPressed(key);
        flush();
    }

    void release(int key) throws Exception {
        display.keyReleased(key);
        flush();
    }

    Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.midlet.getClass().getClassLoader());
    }

    /** A static field, as "Class.field". */
    Object get(String path) throws Exception {
        int dot = path.indexOf('.');
        return declared(type(path.substring(0, dot)), path.substring(dot + 1)).get(null);
    }

    void set(String path, Object value) throws Exception {
        int dot = path.indexOf('.');
        declared(type(path.substring(0, dot)), path.substring(dot + 1)).set(null, value);
    }

    static Object field(Object target, String name) throws Exception {
        return declared(target.getClass(), name).get(target);
    }

    static void field(Object target, String name, Object value) throws Exception {
        declared(target.getClass(), name).set(target, value);
    }

    /** A static method when target is a class name, else a method of the object. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? type((String) target) : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    Object menu() throws Exception {
        return field(canvas, "menuScreen");
    }

    Object game() throws Exception {
        return field(canvas, "gameScreen");
    }

    private static Field declared(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
