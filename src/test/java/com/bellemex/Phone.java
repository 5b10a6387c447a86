package com.bellemex;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode, as the phone does, and presses its keys. */
final class Phone {
    /**
     * Key codes handed to keyPressed for the arrows, fire and the right soft key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
    static final int X = 5, Y = 5; // the grid cell of the levels' 'J'

    static GameScreen game;

    private Phone() {
    }

    interface Condition {
        boolean holds();
    }

    static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "bellemex.jad",
                "com.bellemex.FrameworkMidlet"});
        waitFor("the MIDlet's canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof FrameworkMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        game = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        waitScreen(3);
    }

    /** Polls until the condition holds; fails after ten seconds. */
    static void waitFor(String what, Condition condition) {
        // Ten seconds before the wait fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitScreen(int screen) {
        // Screens 5 and 6 also need the view painted, so a test reads no cell before it is drawn.
        waitFor("screen " + screen, () -> game.currentScreen == screen && game.nextScreen == screen
                && (game.viewPainted || (screen != 5 && screen != 6)));
    }

    /** The loop has seen every key go down and come up again. */
    private static void waitKeysLetGo() {
        // Until both are 0 the loop still holds the last key, and a new tap could be merged with
        // it.
        waitFor("the keys let go", () -> game.keyState == 0 && latchedKeys() == 0);
    }

    private static int latchedKeys() {
        return (Integer) field(GameCanvas.class, game, "prevKeyState");
    }

    /** A private field's value, as the game's own threads see it. */
    static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // The fields read are private.
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A press and release, as the emulator hands them on, once the loop has let go of the last. */
    private static void tap(int keyCode) {
        // Waiting first keeps this press apart from the one before.
        waitKeysLetGo();
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** Taps the key; returns once the loop has taken it. */
    static void press(int keyCode) {
        tap(keyCode);
        waitKeysLetGo();
    }

    /** Taps the key and waits for the screen it leads to. */
    static void press(int keyCode, int screen) {
        tap(keyCode);
        waitScreen(screen);
    }

    /** Moves the menu's bar down to the option, then selects it. */
    static void choose(int option, int screen) {
        // Only DOWN is pressed, so the loop ends only once the bar lands on the option.
        while (game.getSelection() != option) {
            press(DOWN);
        }
        press(FIRE, screen);
    }

    /** From wherever the game is: main menu, Game, New Game, the mode; level 1 starts. */
    static void newGame(int mode) {
        game.setNextScreen(3);
        waitScreen(3);
        choose(0, 4);
        choose(0, 14);
        // The mode's option index is the difficulty passed in.
        choose(mode, 5);
    }
}
