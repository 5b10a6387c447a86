/*
 * Choosing main menu option 3 must replace the current MIDlet and end the loop thread, which is
 * read before the choice is made.
 */
package com.bellemex;

import static com.bellemex.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitGameDestroysTheMidlet() {
        start();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Thread loop = (Thread) field(GameCanvas.class, game, "gameThread");
        choose(3, -1);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        waitFor("the game loop ended", () -> !loop.isAlive());
    }
}
