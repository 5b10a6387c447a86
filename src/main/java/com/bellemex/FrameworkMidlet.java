/*
 * Creates the game canvas at the screen's own size, shows it and starts its loop. It then passes
 * pause and resume to the canvas through a paused flag, and quit() goes through destroyApp, which
 * stops the loop and reports the MIDlet destroyed.
 */
package com.bellemex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FrameworkMidlet extends MIDlet {
   private Display display;
   private GameScreen gameScreen;
   private boolean paused;

    public FrameworkMidlet() {
        display = Display.getDisplay(this);
        gameScreen = new GameScreen(this, -1, -1);
        display.setCurrent(gameScreen);
        gameScreen.startGameLoop();
        paused = false;
    }

    public void startApp() throws MIDletStateChangeException {
	// Only a resume after pauseApp does anything, so the platform's first startApp call leaves the
	// constructor's setup as it is.
	if (paused) {
	    paused = false;
	    gameScreen.setPaused(false);
	}
    }
    
    public void pauseApp() {
	paused = true;
	gameScreen.setPaused(true);
	notifyPaused();
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        gameScreen.stopGameLoop();
	notifyDestroyed();
    }

    public void quit() {
	try {
	    destroyApp(true);
	} catch (MIDletStateChangeException e) {
	}
    }
}
