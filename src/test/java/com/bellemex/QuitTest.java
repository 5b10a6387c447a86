package com.bellemex;

import static com.bellemex.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitGameDestroysTheMidlet() {
        start();
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        choose(3, -1);
        waitFor("the MIDlet destroyed", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
