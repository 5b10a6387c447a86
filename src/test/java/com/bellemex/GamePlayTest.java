/*
 * Plays the game on the headless phone through Phone's key taps and polls, then checks the Stage
 * and GameState the game loop works on. The phone starts once per class and stage and state point
 * at game.player and game.gameState, so each test first calls newGame to get a fresh level 1 from
 * the main menu. The loop runs on its own thread, so results that it computes after a tap are
 * awaited with waitFor rather than asserted at once.
 */
package com.bellemex;

import static com.bellemex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GamePlayTest {
    /**
     * Number keys go in as their characters' codes, unlike the negative codes Phone gives the
     * arrows and FIRE.
     */
    private static final int KEY_0 = '0', KEY_3 = '3', KEY_9 = '9';

    /**
     * Fetched once in startPhone; every test reads these after newGame, so they must stay the
     * objects the game plays on.
     */
    private static Stage stage;
    private static GameState state;

    @BeforeClass
    public static void startPhone() {
        start();
        stage = game.player;
        state = game.gameState;
    }

    private static void waitCell(int distance, int value) {
        // Sector 2 at (d, d) is the cell d steps straight ahead, as RulesTest shows for each
        // orientation.
        waitFor("cell " + distance + " ahead to hold " + value,
                () -> stage.getSector2Cell(distance, distance) == value);
    }

    private static void waitEnergy(int most) {
        // At most rather than equal, since more hits may land before the poll sees the value.
        waitFor("energy at most " + most, () -> state.getEnergy() <= most);
    }

    private static void assertAt(int x, int y) {
        assertEquals(x, stage.getCursorX());
        assertEquals(y, stage.getCursorY());
    }

    /** The key one cell ahead, the exit door behind it, and the '1' wall beyond. */
    private static void stageExit() {
        // The first UP steps onto the key so it is held when the second UP reaches the door; the
        // wall stops any further walk.
        stage.setSector2Cell(1, 1, 12);
        stage.setSector2Cell(2, 2, 13);
        stage.setSector2Cell(3, 3, 1);
        press(UP);
        press(UP);
    }

    /** The statistics screen shows the score made of level, energy and ammo; returns it. */
    private static int waitStatistics() {
        waitScreen(15);
        // With level 1, energy 100 and ammo 50 this is 4 + 1000 + 100 = 1104; it is taken from the
        // state as the statistics screen shows it.
        int score = game.levelNumber * 4 + state.getEnergy() * 10 + state.getAmmo() * 2;
        // Polled because the loop sets the score on its own thread.
        waitFor("the score", () -> game.score == score);
        return score;
    }

    @Test
    public void newGameInEachDifficulty() {
        // One row per difficulty mode 0 to 2, in the order damageB, damageD, damageF, damageH.
        int[][] damage = {{2, 1, 10, 5}, {5, 2, 25, 12}, {8, 4, 45, 25}};
        for (int mode = 0; mode < 3; mode++) {
            newGame(mode);
            assertEquals(1, game.levelNumber);
            assertAt(X, Y);
            assertEquals(10, stage.getSector2Cell(1, 1)); // level 1's ammo, ahead of 'J'
            assertEquals(100, state.getEnergy());
            assertEquals(50, state.getAmmo());
            assertEquals(mode, state.getDifficulty());
            assertEquals(damage[mode][0], state.damageB);
            assertEquals(damage[mode][1], state.damageD);
            assertEquals(damage[mode][2], state.damageF);
            assertEquals(damage[mode][3], state.damageH);
        }
    }

    @Test
    public void walkingAndTurning() {
        newGame(0);
        press(DOWN);
        assertAt(X, Y); // the wall behind 'J'
        press(UP);
        // Heading 0 walks towards larger y.
        assertAt(X, Y + 1);
        press(DOWN);
        assertAt(X, Y);
        press(RIGHT);
        assertEquals(90, stage.getHeading());
        assertEquals(90, stage.getOrientation());
        press(UP);
        assertAt(X, Y); // the outer wall
        // LEFT takes 90 away and wraps, so 90 goes to 0 and then to 270.
        press(LEFT);
        press(LEFT);
        assertEquals(270, stage.getOrientation());
        press(UP);
        assertAt(X, Y); // the '4' wall
        press(RIGHT);
        // 270 plus 90 wraps back to 0.
        assertEquals(0, stage.getOrientation());
    }

    @Test
    public void weapons() {
        newGame(0);
        // Key 9 cycles the weapon 1, 2, 0 and back to 1.
        assertEquals(1, state.getWeapon());
        press(KEY_9);
        assertEquals(2, state.getWeapon());
        int energy = state.getEnergy();
        press(FIRE);
        // Checked straight after the tap, since the heart's energy is spent as it fires.
        assertEquals("the heart's cost", energy - 10, state.getEnergy());

        press(KEY_9);
        assertEquals(0, state.getWeapon());
        // Value 6 is an enemy, and 7 is what it turns into when killed.
        stage.setSector2Cell(1, 1, 6);
        press(FIRE);
        waitCell(1, 7);

        press(KEY_9);
        assertEquals(1, state.getWeapon());
        stage.setSector2Cell(1, 1, 0);
        stage.setSector2Cell(3, 3, 6);
        press(FIRE);
        // One shuriken spent: 50 becomes 49.
        assertEquals(49, state.getAmmo());
        // The enemy may step closer before the shot lands, so the kill may show in any of the
        // three cells.
        waitFor("the enemy killed", () -> stage.getSector2Cell(1, 1) == 7 || stage.getSector2Cell(2, 2) == 7
                || stage.getSector2Cell(3, 3) == 7);

        state.setAmmo(0);
        stage.setSector2Cell(1, 1, 6);
        press(FIRE);
        press(FIRE);
        assertEquals(0, state.getAmmo());
        assertEquals("not killed without ammo", 6, stage.getSector2Cell(1, 1));
    }

    @Test
    public void enemiesApproachAndStrike() {
        newGame(0);
        stage.setSector2Cell(3, 3, 6);
        waitCell(1, 6);
        // Difficulty 0's damage for this enemy is 2, so one strike takes 100 to 98.
        waitEnergy(98);
    }

    @Test
    public void pickUps() {
        newGame(0);
        press(UP);
        // Level 1 lays the pick-ups in a row ahead of 'J'; ammo goes 50 + 5 = 55.
        waitFor("ammo +5", () -> state.getAmmo() == 55);
        press(UP);
        // 100 + 10 = 110.
        waitFor("health +10", () -> state.getEnergy() == 110);
        press(UP);
        waitFor("the key", () -> state.getKey() == 1);
        press(UP);
        // The cookie adds 50, taking 110 to 160, and opens its message.
        waitFor("the fortune cookie", () -> state.getFortuneShown() && state.getEnergy() == 160);
        press(FIRE);
        assertFalse("the fortune's message closed", state.getFortuneShown());
        press(UP);
        waitFor("the lava suit", () -> state.getSuit() == 1);
        press(UP);
        waitFor("the bush ahead of the lava", () -> state.getMessage() == 5);
        // Energy is still 160 here, as the suit keeps the lava from hurting.
        assertEquals("lava with the suit", 160, state.getEnergy());
        press(KEY_9);
        // Two taps of 9 go from the shurikens through the heart to the sword, which then cuts the
        // bush.
        press(KEY_9);
        press(FIRE);
        waitCell(1, 0);
        state.setSuit(0);
        // With the suit taken away and no further step, the lava must bring energy from 160 down
        // to 90 or less.
        waitEnergy(90);
    }

    @Test
    public void mapView() {
        newGame(0);
        press(KEY_0);
        assertTrue(state.getMapShown());
        press(KEY_0);
        assertFalse(state.getMapShown());
    }

    @Test
    public void exitShowsStatisticsThenNextLevel() {
        newGame(0);
        // The door with no key held, and a wall beyond so the walk stops on it.
        stage.setSector2Cell(1, 1, 13);
        stage.setSector2Cell(2, 2, 1);
        press(UP);
        waitFor("find key...", () -> state.getMessage() == 6);
        assertFalse(state.getExitReached());
        // Back to the start, so that stageExit lays its cells from the same place.
        press(DOWN);
        stageExit();
        waitStatistics();
        assertEquals(2, game.levelCount);
        press(FIRE, 8);
        // Option 1 of screen 8 goes on to level 2, which again starts on its 'J'.
        choose(1, 5);
        assertEquals(2, game.levelNumber);
        assertAt(X, Y);
        assertFalse(state.getExitReached());
    }

    @Test
    public void theEndAfterTheLastLevel() {
        newGame(0);
        // At the last level the exit leads to screen 16 instead of the statistics.
        game.levelNumber = game.levelMax;
        stageExit();
        waitScreen(16);
        press(FIRE, 3);
        newGame(0);
        assertEquals(1, game.levelNumber);
    }

    @Test
    public void gameOverAtNoEnergy() {
        newGame(0);
        state.setEnergy(0);
        // With no energy left, a step leads back to the main menu.
        press(UP, 3);
    }

    @Test
    public void pauseMenu() {
        newGame(0);
        // One step, so the resumed game can be told apart from a fresh start.
        press(UP);
        press(SOFT_RIGHT, 17);
        // Option 0 resumes play on screen 6 with level and position kept.
        choose(0, 6);
        assertEquals(1, game.levelNumber);
        assertAt(X, Y + 1);
        // Key 3 opens the same pause screen as the right soft key.
        press(KEY_3, 17);
        choose(1, 3);
    }

    @Test
    public void saveLoadAndHiscore() {
        // Mode 2, so a load has a difficulty to bring back that differs from the 0 set below.
        newGame(2);
        stageExit();
        int score = waitStatistics();
        press(FIRE, 8);
        // Option 0 of screen 8 also goes into level 2; its energy and ammo are what a load must
        // restore.
        choose(0, 5);
        int energy = state.getEnergy();
        int ammo = state.getAmmo();

        press(SOFT_RIGHT, 17);
        choose(1, 3);
        choose(0, 4);
        state.setDifficulty(0);
        // Loads the game: level, energy, ammo and the mode 2 come back over the changes made here.
        choose(1, 5);
        assertEquals(2, game.levelNumber);
        assertEquals(energy, state.getEnergy());
        assertEquals(ammo, state.getAmmo());
        assertEquals(2, state.getDifficulty());

        game.score = 0;
        game.levelCount = 0;
        press(SOFT_RIGHT, 17);
        choose(1, 3);
        choose(0, 4);
        // Screen 13 reads back the stored score and level count, zeroed just above.
        choose(2, 13);
        assertEquals(score, game.score);
        assertEquals(2, game.levelCount);
    }
}
