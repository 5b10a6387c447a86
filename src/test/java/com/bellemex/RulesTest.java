/*
 * Tests the rules on a fresh Stage and GameState made before each test, with the cursor at (10,
 * 10) and heading 0, so the results do not depend on a loaded level. The state is linked to the
 * stage, so its enemy updates act on the cells the tests set. Some tests still use the started
 * phone's game for images, level loading and saving.
 */
package com.bellemex;

import static com.bellemex.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RulesTest {
    private Stage stage;
    private GameState state;

    @BeforeClass
    public static void startPhone() {
        start();
    }

    @Before
    public void emptyStage() {
        stage = new Stage();
        stage.setCursor(10, 10);
        // Sets the offsets for heading 0, so the sector getters read cells relative to the cursor.
        stage.computeSectorOffsets(0);
        state = new GameState();
        state.setBoard(stage);
    }

    @Test
    public void sectorOffsetsFollowEachOrientation() {
        // The step ahead for orientation k times 90: 0 goes to +y, 90 to -x, 180 to -y and 270 to
        // +x.
        int[][] ahead = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // Each cell holds its own index, so a read shows which cell was looked up.
                stage.grid[y][x] = y * 32 + x;
            }
        }
        for (int k = 0; k < 4; k++) {
            int fx = ahead[k][0], fy = ahead[k][1];
            stage.computeSectorOffsets(k * 90);
            for (int i = 0; i < 5; i++) {
                assertEquals(cell(fx * i, fy * i), stage.getSector2Cell(i, i));
                // Sector 1 lies one cell to the side at (-fy, fx) and sector 0 on the other side;
                // for heading 0 that is dx -1 and dx +1.
                assertEquals(cell(fx * i - fy, fy * i + fx), stage.getSector1Cell(i, i));
                assertEquals(cell(fx * i + fy, fy * i - fx), stage.getSector0Cell(i, i));
            }
            // Distance 5 reads the cell behind the cursor.
            assertEquals("behind", cell(-fx, -fy), stage.getSector2Cell(5, 5));
        }
    }

    private static int cell(int dx, int dy) {
        // For example, cell(0, 1) is 11 * 32 + 10 = 362, the cell ahead at heading 0.
        return (10 + dy) * 32 + 10 + dx;
    }

    @Test
    public void diagonalHeadingsTurnAroundAWallAhead() {
        stage.setHeading(45);
        assertEquals(0, stage.getOrientation());
        // With nothing ahead, heading 45 keeps orientation 0 and the full 45 as the sector angle.
        assertEquals(45, stage.getSectorAngle());
        stage.setHeading(0);
        stage.setSector2Cell(1, 1, 1);
        stage.setHeading(45);
        assertEquals(90, stage.getOrientation());
        // A wall ahead turns the view to 90, and the angle becomes 45 - 90 wrapped to 315.
        assertEquals(315, stage.getSectorAngle());
        stage.setHeading(90);
        assertEquals(0, stage.getSectorAngle());
    }

    @Test
    public void wallsAndBushesBlockOthersDoNot() {
        for (int value = 0; value <= 20; value++) {
            stage.setSector2Cell(1, 1, value);
            // Only values 1 to 5, the walls and bushes, block; 0 to 20 covers every other value
            // tried.
            assertEquals("value " + value, value >= 1 && value <= 5, stage.isSectorBlocked(1, 2));
        }
        stage.setSector0Cell(1, 1, 1);
        assertTrue(stage.isSectorBlocked(1, 0));
        stage.setHeading(45);
        // A diagonal heading leaves side sector 0 unblocked even with a wall in it.
        assertFalse("a side wall out of a diagonal view", stage.isSectorBlocked(1, 0));

        stage.setSector2Cell(1, 1, 0);
        assertFalse(stage.isSectorFree(2));
        assertFalse(stage.isSectorFree(3));
        stage.setSector2Cell(2, 2, 5);
        // isSectorFree(3) turns true once the cell two ahead holds the bush.
        assertTrue(stage.isSectorFree(3));
        stage.setSector2Cell(1, 1, 1);
        // isSectorFree(2) turns true once the cell one ahead holds a wall.
        assertTrue(stage.isSectorFree(2));
    }

    @Test
    public void energyAndAmmoCapsAndFloors() {
        state.setEnergy(180);
        state.addEnergy(50);
        // Energy caps at 200: 180 + 50 = 230 is held to 200.
        assertEquals(200, state.getEnergy());
        state.reduceEnergy(230);
        assertEquals(0, state.getEnergy());
        state.setAmmo(97);
        state.addAmmo(5);
        // Ammo caps at 99: 97 + 5 = 102 is held to 99.
        assertEquals(99, state.getAmmo());
        state.setWeapon(1);
        state.setAmmo(0);
        // With the shurikens chosen and no ammo, firing is refused and message 7 is set.
        state.setFiring(true);
        assertFalse(state.getFiring());
        assertEquals("not enough ammo!", 7, state.getMessage());
        assertEquals(0, state.getAmmo());
    }

    @Test
    public void weaponsReach() {
        state.setAmmo(10);
        state.setWeapon(0);
        state.setFiring(true);
        stage.setSector2Cell(3, 3, 6);
        state.updateEnemyB();
        // Three cells ahead is out of the sword's reach, so the enemy stays 6.
        assertEquals("the sword reaches one cell", 6, stage.getSector2Cell(3, 3));
        stage.setSector2Cell(3, 3, 0);
        stage.setSector2Cell(1, 1, 6);
        state.updateEnemyB();
        assertEquals(7, stage.getSector2Cell(1, 1));

        state.setWeapon(1);
        stage.setSector2Cell(3, 3, 6);
        state.updateEnemyB();
        assertEquals("shurikens reach three", 7, stage.getSector2Cell(3, 3));
        stage.setSector2Cell(2, 2, 1);
        stage.setSector2Cell(3, 3, 6);
        state.updateEnemyB();
        assertEquals("not through a wall", 6, stage.getSector2Cell(3, 3));

        // Value 8 is the 'D' enemy; it turns into 9 only under the heart, weapon 2.
        stage.setSector2Cell(1, 1, 8);
        state.updateEnemyD();
        assertEquals("only the heart kills 'D'", 8, stage.getSector2Cell(1, 1));
        state.setWeapon(2);
        state.updateEnemyD();
        assertEquals(9, stage.getSector2Cell(1, 1));
    }

    @Test
    public void enemiesStepOneCellAnUpdate() {
        Player player = new Player();
        player.attachLevel(stage);
        player.applyDifficulty(0);
        state.setDifficulty(0);
        // Two enemy updates of the state and two block moves of the player, each given the enemy
        // value at the same index below.
        Runnable[] updates = {state::updateEnemyB, state::updateEnemyH, player::advanceBlocks, player::dropBlocks};
        int[] enemies = {6, 17, 6, 17};
        for (int k = 0; k < updates.length; k++) {
            stage.setSector2Cell(3, 3, enemies[k]);
            // Set before each update, since the cells are read through the stage.
            stage.setLane(1);
            updates[k].run();
            assertEquals("update " + k, enemies[k], stage.getSector2Cell(2, 2));
            // Each update moves its enemy one cell, from three ahead to two and not on to one.
            assertEquals("update " + k, 0, stage.getSector2Cell(1, 1));
            // Clears the moved enemy before the next update.
            stage.setSector2Cell(2, 2, 0);
        }
    }

    @Test
    public void lavaThreeCellsAheadIsDrawn() {
        // The view covers the screen's width down to the top of the HUD.
        int width = game.screenWidth, height = game.hudTop;
        Image view = Image.createImage(width, height);
        BoardRenderer renderer = stage.getDisplay();
        renderer.setBounds(0, 0, width, height);
        renderer.loadImages("/sw", game.gfxMax, 0, 0);
        // Value 19 is the lava.
        stage.setSector2Cell(3, 3, 19);
        AtomicBoolean drawn = new AtomicBoolean();
        // on the event thread, so that no paint of the game's takes the renderer's Graphics meanwhile
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            renderer.setGraphics(view.getGraphics());
            stage.spawnTiles(0, 0);
            drawn.set(true);
        });
        // Polled, since the drawing runs later on the event thread.
        waitFor("the view drawn", drawn::get);
        int[] pixels = new int[width * height];
        view.getRGB(pixels, 0, width, 0, 0, width, height);
        boolean lava = false;
        for (int pixel : pixels) {
            lava |= (pixel & 0xFFFFFF) == 0xFF3C00; // the lava sprites' colour
        }
        assertTrue(lava);
    }

    @Test
    public void stoppedLoopEnds() {
        // A canvas whose screen and state hooks do nothing, so only the base loop runs.
        BaseCanvas canvas = new BaseCanvas(null, 1, 1) {
            public void loadScreen(int screen) {
            }

            public void unloadScreen(int screen) {
            }

            public void updateScreen(int total) {
            }

            public void paint(Graphics g) {
            }

            public void readState(DataInputStream dins, int version) {
            }

            public void writeState(DataOutputStream dos, int version) {
            }
        };
        canvas.start();
        Thread loop = (Thread) field(BaseCanvas.class, canvas, "thread");
        waitFor("the loop waiting for a paint", () -> loop.getState() == Thread.State.WAITING);
        canvas.stop();
        // Called after stop so the waiting loop runs again and can end.
        canvas.wakeLoop();
        waitFor("the stopped loop to end", () -> !loop.isAlive());
    }

    @Test
    public void loadLevelMapsEachCharacterInBothVersions() throws Exception {
        String chars = "014235BCDE768A9FGHIKLJ";
        int[] high = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 0};
        int[] low = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 8, 9, 6, 7, 0, 0, 0};
        // The file has 25 bytes a row, of which the first 23 of each of 23 rows are checked.
        byte[] map = new byte[23 * 25];
        InputStream in = getClass().getResourceAsStream("/level1.map");
        new DataInputStream(in).readFully(map);
        for (int version = 0; version < 2; version++) {
            // Version 1 picks the high mapping, version 0 the low.
            game.player.setActive(version == 1);
            game.loadLevel(1);
            int[] expected = version == 1 ? high : low;
            for (int row = 0; row < 23; row++) {
                for (int col = 0; col < 23; col++) {
                    int index = chars.indexOf(map[row * 25 + col]);
                    assertTrue("a known character", index >= 0);
                    assertEquals("row " + row + " col " + col, expected[index],
                            game.levelMap[row][col]);
                }
            }
            assertEquals(X, game.player.getCursorX());
            assertEquals(Y, game.player.getCursorY());
        }
        // Hands the game back its own version for the tests that follow.
        game.player.setActive(game.highVersion);
    }

    @Test
    public void savedStateReadsBack() throws Exception {
        game.gameState.setEnergy(123);
        game.gameState.setAmmo(45);
        game.gameState.setDifficulty(2);
        game.levelNumber = 3;
        game.score = 777;
        game.player.setHeading(90);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Version 1 is written here and read back below.
        game.writeState(new DataOutputStream(bytes), 1);

        game.gameState.setEnergy(1);
        game.gameState.setAmmo(1);
        game.gameState.setDifficulty(0);
        game.score = 0;
        game.player.setHeading(0);
        game.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 1);
        assertEquals(123, game.gameState.getEnergy());
        assertEquals(45, game.gameState.getAmmo());
        assertEquals(2, game.gameState.getDifficulty());
        // Level 3 is saved but comes back as 4, the level play goes on with.
        assertEquals("the level to go on with", 4, game.levelNumber);
        assertEquals(777, game.score);
        assertEquals(90, game.player.getOrientation());
    }
}
