/*
 * Checks that the splash screens end on main menu screen 3 with option 0 selected, then walks each
 * menu option through the screens it opens. Phone waits for each screen, so a wrong step fails on
 * a timeout.
 */
package com.bellemex;

import static com.bellemex.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void startPhone() {
        start();
    }

    @Test
    public void startsWithSplashScreensThenMainMenu() {
        assertEquals(3, game.currentScreen);
        assertEquals(0, game.getSelection());
    }

    @Test
    public void mainMenuMovesAndSelects() {
        // Back at the main menu whatever order the tests run in.
        game.setNextScreen(3);
        waitScreen(3);
        press(UP);
        // UP from the first option wraps to option 3.
        waitFor("the bar wrapped to the last option", () -> game.getSelection() == 3);
        choose(0, 4);
        choose(3, 3);
        choose(1, 9);
        press(FIRE, 10);
        press(FIRE, 11);
        press(FIRE, 12);
        press(FIRE, 3);
        choose(2, 19);
        press(FIRE, 20);
        press(FIRE, 3);
    }
}
