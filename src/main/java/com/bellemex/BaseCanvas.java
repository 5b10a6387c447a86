/*
 * Runs one game thread. On each pass it turns raw key events into bitmasks, advances the current
 * screen, and swaps screens when a new one was requested; when no swap is pending it repaints and
 * blocks until wakeLoop() is called. Subclasses supply screen loading, updating, painting and the
 * byte format of saved state, and loadRecord and saveRecord keep that state in a one-record
 * RecordStore. Key handlers on the UI thread and the loop share keyState and releasedKeys under
 * the object's monitor, while lock is used only to park and wake the loop. start() must be called
 * for the loop to run, and setNextScreen(-1) quits.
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

public abstract class BaseCanvas extends FullCanvas implements Runnable {
    /**
     * keyState holds the bits of keys currently down and keysJustPressed those that went down
     * since the previous frame, using the bit values set in handleKey (1 up to 256).
     */
    public int leftSoftKey, rightSoftKey, keyState, keysJustPressed;
    private int lastKeyState, releasedKeys;
    public int width, height;
    private Thread thread;
    private Object lock;
    public FrameworkMidlet midlet;
    public static Random random;
    public static Random seededRandom;
    private static long seedTime;
    public int currentScreen;
    protected int nextScreen;
    private int toggleFlag;
    protected boolean softKeysEnabled;
    public int frameDelay;
    public int menuSpeed, borderHeight, borderWidth, gfxMax, interfaceSuitX;
    public int interfaceAmmoX, interfaceSuitY, interfaceKeyX, interfaceKeyY, interfaceHealthX, interfaceStringY;
    public boolean highVersion;
    public int levelMax;
    
    /**
     * A width or height of zero or less falls back to the canvas's own size, so the -1 passed by
     * the MIDlet gives getWidth() and getHeight(); both generators are created before
     * reseedRandom, which needs seededRandom to exist.
     */
    public BaseCanvas(FrameworkMidlet midlet, int width, int height) {
        Runtime.getRuntime().gc();
        System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());
        random = new Random();
        seededRandom = new Random();
        lock = new Object();
        reseedRandom();
        thread = null;
        this.midlet = midlet;
        this.width = width > 0 ? width : getWidth();
        this.height = height > 0 ? height : getHeight();
        System.out.println("w=" + this.width + ",h=" + this.height);
        // With both at -1 the loop's first pass sees them equal, so it only repaints and waits
        // until setNextScreen picks a screen.
        currentScreen = -1;
        nextScreen = -1;
        // keyPressed flips this between 25 and 10 by taking 35 minus itself.
        toggleFlag = 25;
        softKeysEnabled = true;
        leftSoftKey = -6;
        rightSoftKey = -7;
        frameDelay = 20;

        menuSpeed = 256;
        borderWidth = 0;
        borderHeight = 0;
        
        gfxMax = 139;
        interfaceSuitX = 139;
        interfaceAmmoX = 215;
        interfaceSuitY = 183;
        interfaceKeyX = 217;
        interfaceKeyY = 219;
        interfaceHealthX = 45;
        interfaceStringY = 110;
        levelMax = 10;
        highVersion = true;
    }

    public synchronized void start() {
	thread = new Thread(this);
	thread.start();
    }

    /**
     * Clearing thread makes the loop's identity check fail on its next pass; a loop already
     * blocked in lock.wait() only reaches that check after wakeLoop().
     */
    public synchronized void stop() {
	thread = null;
    }

    public void exitScreen() {
	setNextScreen(-1);
    }

    protected void hideNotify() {
	// pause the midlet while the canvas is hidden
	midlet.pauseApp();
    }

    protected void showNotify() {
	// resume the midlet when the canvas is shown again
	try {
	    midlet.startApp();
	} catch (MIDletStateChangeException e) {
	}
    }

    // The run() method handling important game timing stuffs
    public void run() {
	long l1, l2;
	int total;
        try	
{
	l2 = System.currentTimeMillis();
	while (Thread.currentThread() == thread) {
	    l1 = l2;
	    l2 = System.currentTimeMillis();
	    // Elapsed milliseconds since the previous pass, capped at 100, so a 450 ms stall advances
	    // the screen by only 100.
	    total = (int) (l2 - l1);
	   
	    // Prevent longer delays
	    if (total > 100)
			total = 100;
	   
	    // Make sure there is a game loaded
		if(currentScreen != -1)
		{	 
			// Key masks are latched before the update so updateScreen sees one snapshot for the
			// whole frame.
			updateKeyStates();
	     		updateScreen(total);  
	 		
		}
		
	 if (nextScreen != currentScreen) 
	 {
	    if (currentScreen != -1)
		{
			// The old screen is unloaded and memory collected before the next one loads, so both
			// are never held at once.
			unloadScreen(currentScreen);
		
			Runtime.getRuntime().gc();
		}
	    // When nextScreen is -1 the MIDlet quits and currentScreen becomes -1, so no further
	    // update runs.
	    if(nextScreen != -1) {
            try 
	    	{
	    		loadScreen(nextScreen);
	    		currentScreen = nextScreen; // Change the current game screen to the next screen game
			} 
			catch (IOException ex) 
			{
				ex.printStackTrace();
				currentScreen = -1; // not current until it loads: tried again next frame
			}
	    } else { midlet.quit(); currentScreen = nextScreen; }
	 } 
	 
	 else 
	 {
            // A frame ends by repainting and then waiting, so frames advance only as fast as
            // wakeLoop() is called; a screen change skips the wait and loops straight on.
            repaint();
            // wait until wakeLoop() notifies the lock
            try {
                if (Thread.currentThread() == thread) {
                    synchronized (lock) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException ie) {
            }
        }
	// let other threads run
	Thread.yield();
    	}
	}
	catch(Exception ex)
	{
		// Any exception from an update, load or unload ends the loop; nothing here restarts the
		// thread.
		ex.printStackTrace();
	}
}

    // Check buttons pressed or released
    private final synchronized void updateKeyMask(int keyMask, boolean isPressed) {
	// Presses set bits at once, but releases only collect in releasedKeys until updateKeyStates
	// applies them, so a key that goes down and up between two frames still counts for one frame.
	if (isPressed)
	    keyState |= keyMask;
	else
	    releasedKeys |= keyMask;
    }

    private final void handleKey(int keyCode, boolean isPressed) {
	if (keyCode == leftSoftKey)
	    updateKeyMask(1, isPressed);
	else if (keyCode == rightSoftKey)
	    updateKeyMask(2, isPressed);
	else {
	    getGameAction(keyCode);

	    // The codes -1 to -5 and keypad 2, 8, 4, 6 and 5 feed the same bits (16, 32, 8, 4, 1), and
	    // 5 and -5 share bit 1 with the left soft key.
	    if (keyCode == -1)
		updateKeyMask(16, isPressed);
	    if (keyCode == -2)
		updateKeyMask(32, isPressed);
	    if (keyCode == -3)
		updateKeyMask(8, isPressed);
	    if (keyCode == -4)
		updateKeyMask(4, isPressed);
	    if (keyCode == -5)
		updateKeyMask(1, isPressed);
	    if (keyCode == KEY_NUM2)
		updateKeyMask(16, isPressed);
	    if (keyCode == KEY_NUM4)
		updateKeyMask(8, isPressed);
	    if (keyCode == KEY_NUM6)
		updateKeyMask(4, isPressed);
	    if (keyCode == KEY_NUM8)
		updateKeyMask(32, isPressed);
	    if (keyCode == KEY_NUM5)
		updateKeyMask(1, isPressed);
	    if (keyCode == KEY_NUM0)
		updateKeyMask(64, isPressed);
	    if (keyCode == KEY_NUM9)
		updateKeyMask(128, isPressed);
	    if (keyCode == KEY_NUM3)
		updateKeyMask(256, isPressed);
	}
    }

    public final void keyPressed(int keyCode) {
	handleKey(keyCode, true);
	if (keyCode == KEY_POUND)
	    toggleFlag = 35 - toggleFlag;
    }

    protected final void keyReleased(int keyCode) {
	handleKey(keyCode, false);
    }

    protected final void keyRepeated(int keyCode) {

	// Repeats are replayed as presses, which only set bits already set, but they flip toggleFlag
	// again while the pound key is held.
	if (hasRepeatEvents())
	    keyPressed(keyCode);
    }

    private synchronized void updateKeyStates() {
	// Example: last 0110 and now 0111 give just-pressed 0001. lastKeyState is taken before
	// releases are cleared, so a key tapped within one frame is not reported as pressed again on
	// the next.
	keysJustPressed = keyState & ~lastKeyState;
	lastKeyState = keyState;
	keyState &= ~releasedKeys;
	releasedKeys = 0;
    }

    public synchronized void setNextScreen(int screen) {
	this.nextScreen = screen;
	// Clearing keyState on a screen change keeps keys held on the old screen from showing as held
	// on the new one.
	keyState = 0;
    }
//create and re-create state files

    public boolean loadRecord(String fileName, int version)
    {
        boolean success = true;
        RecordStore rs = null;
        DataInputStream dins = null;
        ByteArrayInputStream bains = null;
        byte data[]  = null;
        try {

            // The store name is the file name plus the version, so "save" and 2 give "save2" and
            // each version keeps its own store.
            String name = fileName + version;
    
            // With the create flag set, a missing store is made empty, getRecord(1) then throws,
            // readState is never called and false is returned.
            rs = RecordStore.openRecordStore(name, true);

            data = rs.getRecord(1);
            bains = new ByteArrayInputStream(data);
            dins = new DataInputStream(bains);

            readState(dins, version);
        } catch (Exception ex) {
            success = false;
        } finally {
            try {
                if (dins != null)
                    dins.close();
                if (bains != null)
                    bains.close();
                if (rs != null)
                    rs.closeRecordStore();
                dins = null;
                bains = null;
                rs = null;
            } catch (Exception ex) {
		ex.printStackTrace();
            }
        }

        return success;
    }


    public boolean saveRecord(String fileName, int version) {
        boolean success = false;
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        String name=fileName + version;
        try {
            //save state, in place of the prior state file once it is written
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // State is serialized in full before the store is opened, so a writeState failure
            // leaves the stored record untouched.
            writeState(dos, version);

            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore(name, true);
            // Only record 1 is used: it is overwritten when the store has records, otherwise the
            // data is added, which in a new store gets id 1 for loadRecord to read.
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, data, 0, baos.size());
            else
                rs.addRecord(data, 0, baos.size());
            success = true;
        } catch (Exception ex) {
                System.out.println("saveScore exception : "+ex.getMessage());
        } finally {
            try {
                if (dos != null)
                    dos.close();
                if (baos != null)
                    baos.close();
                if (rs != null)
                    rs.closeRecordStore();
                rs = null;
                dos = null;
                baos = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }


    public abstract void loadScreen(int screen) throws IOException;

    public abstract void unloadScreen(int screen);

    public abstract void updateScreen(int total);

    public abstract void paint(Graphics g);

    public abstract void readState(DataInputStream dins, int version)
            throws IOException;

    public abstract void writeState(DataOutputStream dos, int version)
            throws IOException;

    // reseed random number generator by last seed time.
    public static void reseedRandom() {
	// Shared by every canvas because it is static; it reseeds seededRandom only, never random.
	seedTime = System.currentTimeMillis();
	seededRandom.setSeed(seedTime);
    }

    public final void wakeLoop() {
	try {
	    // This wakes the loop parked in lock.wait() for one more frame and has no effect when the
	    // loop is not waiting.
	    synchronized (lock) {
		lock.notifyAll();
	    }
	} catch (Exception e) {
	}
    }
}
