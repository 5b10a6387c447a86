/*
 * Drives a fixed-rate game loop on its own thread over a full-screen canvas. Each pass, run()
 * latches key input, calls the subclass's updateScreen with the elapsed time, and carries out
 * screen changes requested through setNextScreen by calling exitScreen and then enterScreen; it
 * quits the midlet when the requested screen is -1. Key events arrive on the UI thread and are
 * folded into bit masks under the canvas monitor, and latchKeys turns those masks into held and
 * newly pressed sets for each frame. Between frames the loop asks for a repaint and waits on a
 * private lock until wakeGameLoop is called.
 */
package com.bellemex;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends FullCanvas implements Runnable {
    public int softKeyLeftCode;
    public int softKeyRightCode;
    /**
     * Bits of keys currently held. Key events set them, and each latch clears the bits of keys
     * released since the previous latch.
     */
    public int keyState;
    public int interfaceKeyX;
    /**
     * keyState as it was at the previous latch, so latchKeys can find the bits that have just
     * turned on.
     */
    private int prevKeyState;
    /**
     * Bits of keys released since the last latch. Clearing them waits until latchKeys, so a press
     * and release that both fall between two frames still show for one frame.
     */
    private int releasedKeys;
    public int width;
    public int height;
    private Thread gameThread;
    /**
     * Monitor the loop waits on after each repaint; wakeGameLoop notifies it.
     */
    private Object lock;
    public FrameworkMidlet midlet;
    /**
     * Both generators are static and are replaced each time a canvas is constructed, so every
     * instance shares the latest pair.
     */
    public static Random random;
    public static Random seededRandom;
    private static long seedTime;
    public int currentScreen;
    /**
     * Screen the loop should show. run() compares it with currentScreen on every pass and switches
     * when they differ.
     */
    protected int nextScreen;
    /**
     * Starts at 25 and flips between 25 and 10 on each press of the pound key.
     */
    private int toggleValue;
    protected boolean softKeysEnabled;
    public int gameSpeed;
    public int menuSpeed;
    public int interfaceKeyY;
    public int borderWidth;
    public int borderHeight;
    public int gfxMax;
    public int interfaceSuitX;
    public int interfaceStringY;
    public int interfaceHealthX;
    public int interfaceSuitY;
    public int interfaceAmmoX;
    public int versionHigh;
    public boolean highVersion;
    public int levelMax;
    /**
     * Bits that turned on between the last two latches, that is, keys newly pressed this frame.
     * latchKeys recomputes it.
     */
    public int pressedKeys;

    /**
     * Every tuning value is read with Integer.parseInt, so a missing or non-numeric property among
     * them throws NumberFormatException out of the constructor. Only the softkey block catches
     * that exception. A width or height of zero or less falls back to the canvas's own size. Both
     * screen fields start at -1, so the loop idles until setNextScreen picks a screen.
     */
    public GameCanvas(FrameworkMidlet midlet, int canvasWidth, int canvasHeight) {
        // Initialize core components
        Runtime.getRuntime().gc();
        System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());

        // Initialize random generators; the second one is seeded from the clock
        random = new Random();
        seededRandom = new Random();
        lock = new Object();
        reseedRandom();

        gameThread = null;
        this.midlet = midlet;

        // Set screen dimensions with fallback to device dimensions
        this.width = (canvasWidth > 0) ? canvasWidth : getWidth();
        this.height = (canvasHeight > 0) ? canvasHeight : getHeight();

        System.out.println("w=" + this.width + ",h=" + this.height);
        this.currentScreen = -1;
        this.nextScreen = -1;
        this.toggleValue = 25;

        // Load game constants from application descriptor
        this.gameSpeed = Integer.parseInt(midlet.getAppProperty("SPEED_GAME"));
        this.menuSpeed = Integer.parseInt(midlet.getAppProperty("SPEED_MENU"));
        this.borderWidth = Integer.parseInt(midlet.getAppProperty("BORDER_W"));
        this.borderHeight = Integer.parseInt(midlet.getAppProperty("BORDER_H"));
        this.gfxMax = Integer.parseInt(midlet.getAppProperty("GFX_MAX"));
        this.interfaceKeyX = Integer.parseInt(midlet.getAppProperty("INTERFACE_KEY_X"));
        this.interfaceKeyY = Integer.parseInt(midlet.getAppProperty("INTERFACE_KEY_Y"));
        this.interfaceSuitX = Integer.parseInt(midlet.getAppProperty("INTERFACE_SUIT_X"));
        this.interfaceSuitY = Integer.parseInt(midlet.getAppProperty("INTERFACE_SUIT_Y"));
        this.interfaceStringY = Integer.parseInt(midlet.getAppProperty("INTERFACE_STRING_Y"));
        this.interfaceHealthX = Integer.parseInt(midlet.getAppProperty("INTERFACE_HEALTH_X"));
        this.interfaceAmmoX = Integer.parseInt(midlet.getAppProperty("INTERFACE_AMMO_X"));
        this.levelMax = Integer.parseInt(midlet.getAppProperty("LEVEL_MAX"));
        this.versionHigh = Integer.parseInt(midlet.getAppProperty("VERSION_HIGH"));

        if (this.versionHigh == 1) {
            this.highVersion = true;
        } else {
            this.highVersion = false;
        }

        // Check for softkey support
        try {
            // If ENABLE_SOFTKEYS is absent or not numeric, parsing throws and softkeys stay off,
            // with both softkey codes left at 0.
            this.softKeysEnabled = (Integer.parseInt(midlet.getAppProperty("ENABLE_SOFTKEYS")) == 1);

            if (this.softKeysEnabled) {
                this.softKeyLeftCode = Integer.parseInt(midlet.getAppProperty("SOFTKEYCODE_LEFT"));
                this.softKeyRightCode = Integer.parseInt(midlet.getAppProperty("SOFTKEYCODE_RIGHT"));
            }
        } catch (NumberFormatException e) {
            this.softKeysEnabled = false;
        }
    }

    /**
     * Each call creates and starts a new thread. run() keeps looping only while it is the thread
     * stored in gameThread, so a later start or a stopGameLoop makes any earlier thread leave its
     * loop.
     */
    public synchronized void startGameLoop() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Clearing the field ends the loop at its next check. A thread already parked in lock.wait()
     * stays there until wakeGameLoop notifies it.
     */
    public synchronized void stopGameLoop() {
        gameThread = null;
    }

    /**
     * Requesting screen -1 makes the loop exit the current screen and then quit the midlet.
     */
    public void closeScreen() {
        setNextScreen(-1);
    }

    /**
     * Forwards the canvas being hidden to the midlet's pause hook.
     */
    protected void hideNotify() {
        midlet.pauseApp();
    }

    /**
     * Forwards the canvas being shown to the midlet's start hook; a MIDletStateChangeException is
     * ignored.
     */
    protected void showNotify() {
        try {
            midlet.startApp();
        } catch (MIDletStateChangeException e) {
            ;
        }
    }

    public void run() {
        long lastTime = System.currentTimeMillis();

        try {
            while(Thread.currentThread() == this.gameThread) {
                long now = System.currentTimeMillis();
                // Covers everything since the previous pass, including the wait for a repaint and
                // the sleep. For example, a 40 ms sleep plus 35 ms of waiting and work gives 75.
                int frameTime = (int)(now - lastTime);
                lastTime = now;

                // Cap frame time at 100 ms
                if(frameTime > 100) {
                    frameTime = 100;
                }

                // With no screen current, at startup or after a failed load, no input is latched
                // and nothing is updated.
                if(this.currentScreen != -1) {
                    this.latchKeys();
                    this.updateScreen(frameTime);
                }

                // Screen transition handling
                if(this.nextScreen != this.currentScreen) {
                    // The old screen's exitScreen runs and memory is collected before the new
                    // screen's enterScreen, so the old resources can be released before the new
                    // ones load.
                    if(this.currentScreen != -1) {
                        this.exitScreen(this.currentScreen);
                        Runtime.getRuntime().gc();
                    }

                    if(this.nextScreen != -1) {
                        try {
                            this.enterScreen(this.nextScreen);
                            this.currentScreen = this.nextScreen;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // not current until it loads: tried again next frame
                            this.currentScreen = -1;
                        }
                    } else {
                        // After quitting, currentScreen is set to -1 so the two fields match again
                        // and no further transition is attempted.
                        this.midlet.quit();
                        this.currentScreen = this.nextScreen;
                    }
                } else {
                    try {
                        // Rechecked so that a loop which was just stopped does not block on the
                        // lock.
                        if(Thread.currentThread() == this.gameThread) {
                            synchronized(this.lock) {
                                this.repaint();
                                // Blocks until wakeGameLoop calls notifyAll. The repaint is
                                // requested while this thread holds the lock, and wakeGameLoop
                                // must take the same lock, so a wake-up caused by this repaint
                                // cannot arrive before the wait begins.
                                this.lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        ;
                    }
                }

                // Pauses gameSpeed milliseconds after every pass, transition passes included. Any
                // exception reaching the outer catch ends the loop once its stack trace is
                // printed.
                Thread.sleep(this.gameSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with latchKeys so a key event from the UI thread cannot interleave with the
     * latch's read-modify-write of the masks. A release only records the bit in releasedKeys;
     * keyState keeps the bit until the next latch.
     */
    private final synchronized void setKeyBit(int bitValue, boolean pressed) {
        if (pressed) {
            this.keyState |= bitValue;
        } else {
            this.releasedKeys |= bitValue;
        }
    }

    /**
     * Bit layout: 1 is the left softkey, FIRE or GAME_A; 2 is the right softkey or GAME_B to
     * GAME_D; 4 is right, 8 left, 16 up and 32 down; 64, 128 and 256 are the number keys 0, 9 and
     * 3. The softkey codes are tested first and return early, so a softkey never also maps to a
     * game action.
     */
    private final void handleKey(int keyCode, boolean pressed) {
        // Special keys with softkey support
        if (keyCode == this.softKeyLeftCode) {
            this.setKeyBit(1, pressed);
            return;
        }

        if(keyCode == this.softKeyRightCode) {
            this.setKeyBit(2, pressed);
            return;
        }

        // Game action handling
        int gameAction = this.getGameAction(keyCode);
        // Number keys 0, 9 and 3 override whatever game action the device maps them to, so they
        // always reach their own bits.
        if(keyCode == KEY_NUM0) {
            gameAction = 64;
        }

        if(keyCode == KEY_NUM9) {
            gameAction = 128;
        }

        if(keyCode == KEY_NUM3) {
            gameAction = 256;
        }

        // Map keys to appropriate bits
        switch (gameAction) {
            case GameCanvas.UP:
                this.setKeyBit(16, pressed);
                break;
            case GameCanvas.LEFT:
                this.setKeyBit(8, pressed);
                break;
            case GameCanvas.RIGHT:
                this.setKeyBit(4, pressed);
                break;
            case GameCanvas.DOWN:
                this.setKeyBit(32, pressed);
                break;
            case GameCanvas.FIRE:
            case GameCanvas.GAME_A:
                this.setKeyBit(1, pressed);
                break;
            case GameCanvas.GAME_B:
            case GameCanvas.GAME_C:
            case GameCanvas.GAME_D:
                this.setKeyBit(2, pressed);
                break;
            case 64:
                this.setKeyBit(64, pressed);
                break;
            case 128:
                this.setKeyBit(128, pressed);
                break;
            case 256:
                this.setKeyBit(256, pressed);
                break;
        }

    }

    public final void keyPressed(int keyCode) {
        this.handleKey(keyCode, true);
        if(keyCode == KEY_POUND) {
            // 35 - 25 gives 10 and 35 - 10 gives 25.
            this.toggleValue = 35 - this.toggleValue;
        }
    }

    protected final void keyReleased(int keyCode) {
        this.handleKey(keyCode, false);
    }

    protected final void keyRepeated(int keyCode) {
        // On a device without repeat events, repeats are dropped. Otherwise each repeat sets the
        // held bit again.
        if(this.hasRepeatEvents()) {
            this.keyPressed(keyCode);
        }
    }

    /**
     * Example: key bit 8 pressed and released between two frames leaves keyState=8, releasedKeys=8
     * and prev=0. The latch then gives pressedKeys=8, prev=8 and keyState=0, and the next latch
     * gives pressedKeys=0. A held key appears in pressedKeys only on the first latch after it goes
     * down.
     */
    private synchronized void latchKeys() {
        this.pressedKeys = this.keyState & ~this.prevKeyState;
        this.prevKeyState = this.keyState;
        this.keyState &= ~this.releasedKeys;
        this.releasedKeys = 0;
    }

    /**
     * Clearing held keys keeps a key that is held during the change from acting on the new screen.
     * The switch itself happens on the loop thread at its next pass.
     */
    public synchronized void setNextScreen(int screen) {
        this.nextScreen = screen;
        this.keyState = 0;
    }

    /**
     * Opens, or creates, the store named by the name with the slot number appended; for example
     * "save" and 2 give "save2". Record 1 is then passed to readState. A freshly created store has
     * no record 1, so getRecord throws and the method returns false. Any exception from readState
     * also returns false. Streams and store are closed in the finally block either way.
     */
    public boolean loadRecord(String name, int slot) {
        boolean failed = true;
        RecordStore store = null;
        DataInputStream dataStream = null;
        ByteArrayInputStream byteStream = null;

        try {
            store = RecordStore.openRecordStore(name + slot, true);
            byte[] record = store.getRecord(1);
            byteStream = new ByteArrayInputStream(record);
            dataStream = new DataInputStream(byteStream);
            this.readState(dataStream, slot);
            failed = false;
        } catch (Exception e) {
            failed = true;
        } finally {
            try {
                if(dataStream != null) {
                    dataStream.close();
                }

                if(byteStream != null) {
                    byteStream.close();
                }

                if(store != null) {
                    store.closeRecordStore();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            store = null;
            dataStream = null;
            byteStream = null;
        }

        return !failed;
    }

    /**
     * Writes the state to memory through writeState before opening the store, so a failing
     * writeState leaves any existing save untouched. Returns false on any exception after printing
     * its message.
     */
    public boolean saveRecord(String name, int slot) {
        boolean failed = true;
        RecordStore store = null;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;

        try {
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            this.writeState(dataStream, slot);
            byte[] record = byteStream.toByteArray();
            store = RecordStore.openRecordStore(name + slot, true);
            // the new save takes the previous one's place only once it is written
            if(store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                // In an empty store the first added record receives ID 1, which matches the
                // getRecord(1) in loadRecord.
                store.addRecord(record, 0, record.length);
            }
            failed = false;
        } catch (Exception e) {
            System.out.println("saveScore exception : " + e.getMessage());
        } finally {
            try {
                if(dataStream != null) {
                    dataStream.close();
                }

                if(byteStream != null) {
                    byteStream.close();
                }

                if(store != null) {
                    store.closeRecordStore();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            store = null;
            byteStream = null;
            dataStream = null;
        }

        return !failed;
    }

    /**
     * Called on the loop thread when a screen becomes current. Throwing IOException leaves
     * currentScreen at -1, so the same screen is tried again on the next pass.
     */
    public abstract void enterScreen(int screen) throws IOException;

    /**
     * Called for the outgoing screen before the next one is entered or the midlet quits.
     */
    public abstract void exitScreen(int screen);

    /**
     * Receives the milliseconds since the previous loop pass, capped at 100, after keys have been
     * latched.
     */
    public abstract void updateScreen(int frameTime);

    public abstract void paint(Graphics g);

    /**
     * Receives the slot given to loadRecord. It must read the same layout that writeState writes.
     */
    public abstract void readState(DataInputStream in, int slot) throws IOException;

    /**
     * Receives the slot given to saveRecord; the bytes become record 1 of that slot's store.
     */
    public abstract void writeState(DataOutputStream out, int slot) throws IOException;

    /**
     * Reseeds the shared generator from the current clock; seedTime keeps the seed that was used.
     */
    public static void reseedRandom() {
        seedTime = System.currentTimeMillis();
        seededRandom.setSeed(seedTime);
    }

    /**
     * Releases the loop from its wait after a repaint. Any exception is swallowed.
     */
    public final void wakeGameLoop() {
        try {
            synchronized(this.lock) {
                this.lock.notifyAll();
            }
        } catch (Exception e) {
            ;
        }
    }

}
