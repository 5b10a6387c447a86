/*
 * Runs every screen of a menu-driven, grid-based maze game on a MIDP canvas, from splash images
 * through menus, help and credit pages and the game view to save, statistics and end screens. The
 * screen numbers tie four methods together: enterScreen loads a screen's images and sets up its
 * menu, updateScreen reads pressedKeys each frame and picks the next screen with setNextScreen,
 * paint draws currentScreen, and exitScreen drops the images again. On screens 5 and 6, loadLevel
 * turns a text resource into levelMap, the Stage in player walks it in half-steps, and GameState
 * keeps energy, ammo, weapon, messages and flags. The drawing helpers all use the static graphics
 * field, which paint sets, and the menus share selection and optionCount.
 */
package com.bellemex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fields are initialised after the GameCanvas constructor has run, so getWidth and getHeight
 * already report the canvas size when the layout values below are computed.
 */
public class GameScreen  extends GameCanvas {

    // General variables
    int levelNumber = 0, score = 0, levelCount = 0;
    /**
     * Only the top-left 23 by 23 cells are ever written by loadLevel; the rest keep the array's
     * initial 0, and no cell is cleared between levels.
     */
    int[][] levelMap = new int[32][32];
    /**
     * savedHeading carries the heading across a level change and a loaded save; frameStep is the
     * frame time divided by four, stored in updateScreen.
     */
    int savedHeading, frameStep;
    /**
     * Menu layout unit: one eighth of the canvas height, for example 208 pixels gives lineHeight
     * 26 and menuTop 78, so menu row 0 starts three lines down.
     */
    final int lineHeight = getHeight () / 8;
    final int menuTop = lineHeight * 3;
    int screenWidth = getWidth();
    /**
     * hudTop is 75% of the width and is used both as the height of the game view and as the y of
     * the status bar; a width of 176 gives hudTop 132 and centerY 66.
     */
    int hudTop = (getWidth() * 75) / 100;
    int centerX = screenWidth >> 1, centerY = hudTop >> 1;
    /**
     * These come from the canvas, not from the constructor arguments of the same name, which go
     * only to the superclass.
     */
    int viewWidth = getWidth(), viewHeight = getHeight();
    /**
     * Cleared on every enterScreen and set at the end of the game-view paint, so handleInput runs
     * only once the current game screen has been painted at least once.
     */
    boolean viewPainted = false;

    /**
     * Indexes of the first ten entries of messages; drawMessage maps its own message codes onto
     * entries of the table separately.
     */
    static final int MSG_ENEMY_ATTACK = 0;
    static final int MSG_ITEM_AMMO = 1;
    static final int MSG_ITEM_HEALTH = 2;
    static final int MSG_ITEM_KEY = 3;
    static final int MSG_ITEM_SUIT = 4;
    static final int MSG_PLAYER_LAVA = 5;
    static final int MSG_GAMEOVER = 6;
    static final int MSG_USE_SWORD = 7;
    static final int MSG_FIND_KEY = 8;
    static final int MSG_EMPTYAMMO = 9;



    /**
     * Every text on every screen comes from this one table by its absolute index, so adding or
     * removing an entry shifts the index of every later string used by paint, drawFortune and
     * drawMessage.
     */
    String[] messages = new String[]{

            "enemy attacks...",
            "found ammo",
            "found health",
            "found key",
            "found lava-suit",
            "hot lava!",
            "Game Over.",
            "use sword...",
            "find key...",
            "not enough ammo!",
            "key0 to exit",
            "Fortune says :",
            "Man who stand",
            "on toilet,",
            "high on pot",
            "No man is",
            "island,",
            "except Lo Wang",
            "You never",
            "going to,",
            "score",
            "Man who farts",
            "in church sit",
            "in own pew",
            "Main menu:",
            "Game",
            "Help",
            "Credits",
            "Quit Game",
            "Game mode :",
            "tiny grasshopper",
            "I have no fear",
            "no pain, no gain",
            "HELP :",
            "find exit key to",
            "unlock exitdoor.",
            "kill demons with",
            "shurikens.Use the",
            "1/4 - next page",
            "hearth against",
            "ghosts.You can",
            "cut through ",
            "bushes.movement",
            "2/4 - next page",
            "Forward    = 2",
            "backwards  = 8",
            "left       = 4",
            "right      = 6",
            "3/4 - next page",
            "fire       = 5",
            "menu       = 3",
            "show map   = 0",
            "select gun = 9",
            "4/4 - Back",
            "Credits :",
            "programming by",
            "Sam Ridder",
            "Special thanks:",
            "Tom Berger",
            "framework by",
            "studio.example",
            "Special thanks:",
            "Ivo & Bart",
            "Game menu:",
            "New Game",
            "Load Game",
            "Hiscore",
            "Pause :",
            "Back to Game",
            "Back to Menu",
            "Save Game :",
            "yes",
            "no",
            "statics :",
            "Score :",
            "Level :",
            "Next",
            "THE END :",
            "well done...",
            "You've made it",
            "out of Zilla's",
            "dojo alive!",
            "Hiscore menu :",
            "Back"
    };



    /**
     * Assigned at the start of each paint; all the drawing helpers dereference it, so they may
     * only run from inside paint, and it is null before the first paint.
     */
    private static Graphics graphics;
    int reserved = 0;

    /**
     * renderer draws indexed images, headers and labels; player holds the cursor, heading, step
     * phase and map; gameState holds energy, ammo, weapon, flags and the current message.
     */
    BoardRenderer renderer = new BoardRenderer();
    Stage player = new Stage();
    GameState gameState = new GameState();
    /**
     * selection is the highlighted menu row and optionCount the number of rows it wraps over;
     * enterScreen sets both for every menu screen.
     */
    int selection = 0, optionCount = 0;

    // Image Variables
    Image tremorImage, realmsImage, logoImage, tileImage, arrowImage;


    /**
     * Busy-waits for the given milliseconds and blocks the calling thread for that time;
     * handleInput and the splash screens call it after repaint so an intermediate frame can
     * appear.
     */
    public void delay (int time)
    {
        // The end time is fixed once, so a zero or negative time returns at once.
        long end = System.currentTimeMillis() + time;

        while (System.currentTimeMillis() < end)
        {
        }
    }



    /**
     * Loads the level map from a resource file
     * @param level The resource file number to use
     */
    void loadLevel (int level)
    {
        // Held outside the try so the finally block can close whatever stream was opened.
        InputStream in = null;
        try
        {
            in = getClass().getResourceAsStream("/level" +
                level +".map");
            DataInputStream input = new DataInputStream (in);

            byte[] data = new byte[4];

            // Iterate over each row
            for (int row = 0; row < 23; row++)
            {
                // Iterate over each column
                for (int col = 0; col < 23; col++)
                {
                    data[0] = input.readByte();

                    // Map the incoming character value to a map value
                    levelMap[row][col] = 0;
                    // The codes do not map in order: '1' gives 1, '4' gives 2, '2' gives 3 and '3'
                    // gives 4, and the later digits and letters follow the same table of tests.
                    if (data[0] == '1')
                        levelMap[row][col] = 1;

                    if (data[0] == '4')
                        levelMap[row][col] = 2;

                    if (data[0] == '2')
                        levelMap[row][col] = 3;

                    if (data[0] == '3')
                        levelMap[row][col] = 4;

                    if (data[0] == '5')
                        levelMap[row][col] = 5;

                    if (data[0] == 'B')
                        levelMap[row][col] = 6;

                    if (data[0] == 'C')
                        levelMap[row][col] = 7;

                    if (data[0] == 'D')
                        levelMap[row][col] = 8;

                    if (data[0] == 'E')
                        levelMap[row][col] = 9;

                    if (data[0] == '7')
                        levelMap[row][col] = 10;

                    if (data[0] == '6')
                        levelMap[row][col] = 11;

                    if (data[0] == '8')
                        levelMap[row][col] = 12;

                    if (data[0] == 'A')
                        levelMap[row][col] = 13;

                    if (data[0] == '9')
                        levelMap[row][col] = 14;

                    // Special case! Assign the player a new x and y cursor
                    if (data[0] == 'J')
                    {
                        // The start cell sets the cursor offset by 4 on both axes, so 'J' at
                        // column 10, row 5 puts the cursor at (14, 9); if several 'J' cells
                        // appear, the last one read wins.
                        player.setCursor (col + 4,row + 4);
                    }

                    // These characters map to different values depending
                    // on whether the player is active
                    if (player.isActive())
                    {
                        if (data[0] == 'F')
                            levelMap[row][col] = 15;

                        if (data[0] == 'G')
                            levelMap[row][col] = 16;

                        if (data[0] == 'H')
                            levelMap[row][col] = 17;

                        if (data[0] == 'I')
                            levelMap[row][col] = 18;

                        if (data[0] == 'K')
                            levelMap[row][col] = 19;

                        if (data[0] == 'L')
                            levelMap[row][col] = 20;
                    }
                    else
                    {
                        if (data[0] == 'F')
                            levelMap[row][col] = 8;

                        if (data[0] == 'G')
                            levelMap[row][col] = 9;

                        if (data[0] == 'H')
                            levelMap[row][col] = 6;

                        if (data[0] == 'I')
                            levelMap[row][col] = 7;

                        if (data[0] == 'K')
                            levelMap[row][col] = 0;

                        if (data[0] == 'L')
                            levelMap[row][col] = 0;
                    }
                }

                // Skip the two line-ending bytes
                input.readByte();
                // Exactly two bytes are skipped after each row; a file with one-byte line endings
                // would shift every later row by one byte per row.
                input.readByte();
            }
        }
        catch (Exception ex)
        {
            System.out.println ("loadLevel - error :");
            System.out.println (ex.toString());
        }
        finally
        {
            try
            {
                // Errors while closing are ignored, because the map has already been filled or the
                // failure already reported.
                if (in != null)
                    in.close();
            }
            catch (IOException ex)
            {
            }
        }
    }


    // This method initializes the game when a new game should begin, or the
    // current level should be reset.
    public void startGame()
    {

        // Start with level 1
        levelNumber = 1;

        // Default values
        gameState.setEnergy(0);
        // Energy and ammo start at zero here; enterScreen for screen 5 raises them to 100 and 50
        // only when gameState reports game over.
        gameState.setAmmo(0);
        gameState.setKey(0);
        gameState.setSuit (0);
        // Weapon 1 is the starting choice; handleInput cycles it from 0 up to getMaxWeapon.
        gameState.setWeapon(1);
        savedHeading = 0;
        // A placeholder position that loadLevel replaces when the map has a 'J' cell.
        player.setCursor (0, 0);
        // Sector offsets follow heading 0 until updateScreen recomputes them from the orientation
        // on the next frame.
        player.computeSectorOffsets(savedHeading);
        gameState.setMapShown(false);
        gameState.setExitReached(false);
    }

    /**
     * A step has two halves: from phase 0 only the phase becomes 1, and from phase 1 the cursor
     * moves one cell and the phase returns to 0, so the two calls per key press in handleInput
     * move one full cell.
     */
    public void stepForward()
    {
        int orientation = player.getOrientation();

        // A blocked cell or an actor in sector (1, 2) stops even the first half, so the phase
        // stays 0 and turning remains possible.
        if ((player.isSectorBlocked(1, 2)) ||
                (player.isSectorActor(1, 2)))
            return;

        // An actor in sector (2, 2) also stops the step, but only while the player's lane is 1.
        if ((player.isSectorActor(2, 2)) &&
                (player.getLane() == 1))
            return;

        // First half of the step only changes the phase
        if (player.getPhase() == 0)
        {
            player.setPhase (1);
        }
        // Second half moves the cursor one square
        else
        {
            // Orientation 0 moves +y, 90 moves -x, 180 moves -y and 270 moves +x; any other
            // orientation moves nothing, yet the phase below still returns to 0.
            if (orientation == 0)
                player.setCursorY (player.getCursorY() + 1);

            if (orientation == 90)
                player.setCursorX (player.getCursorX() - 1);

            if (orientation == 180)
                player.setCursorY (player.getCursorY() - 1);

            if (orientation == 270)
                player.setCursorX (player.getCursorX() + 1);

            player.setPhase (0);
        }
    }

    /**
     * The mirror of stepForward: from phase 0 the cursor moves back one cell at once and the phase
     * becomes 1, and from phase 1 only the phase returns to 0, so one back press from phase 0
     * leaves the player a full cell back at phase 0.
     */
    public void stepBackward()
    {
        int orientation = player.getOrientation();

        // Second half of the step only changes the phase
        if (player.getPhase() == 1)
        {
            player.setPhase (0);
        }
        // First half moves the cursor one square back
        else
        {
            // Only the half that moves the cursor checks sector (5, 2); the phase-only half always
            // runs.
            if ((player.isSectorBlocked(5, 2)) ||
                    (player.isSectorActor(5, 2)))
                return;

            if (orientation == 0)
                player.setCursorY (player.getCursorY() - 1);

            if (orientation == 90)
                player.setCursorX (player.getCursorX() + 1);

            if (orientation == 180)
                player.setCursorY (player.getCursorY() + 1);

            if (orientation == 270)
                player.setCursorX (player.getCursorX() - 1);

            player.setPhase (1);
        }
    }

    // Determines if the game should be updated with the current key data
    public void handleInput()
    {
        // Movement and turning pause for gameSpeed between their two halves, and firing for half
        // of it.
        int delayTime = gameSpeed;

        player.getHeading();
        player.getPhase();


        // After game over any key returns to the main menu
        if (gameState.checkGameOver())
        {
            if ((pressedKeys & 0x10) != 0)
            {
                setNextScreen (3);
            }

            if ((pressedKeys & 0x20) != 0)
            {
                setNextScreen (3);
            }

            if ((pressedKeys & 8) != 0)
            {
                setNextScreen (3);
            }

            if ((pressedKeys & 4) != 0)
            {
                setNextScreen (3);
            }

            if ((pressedKeys & 1) != 0)
            {
                setNextScreen (3);
            }

            if ((pressedKeys & 2) != 0)
            {
                setNextScreen (3);
            }

            if ((pressedKeys & 0x100) != 0)
            {
                setNextScreen (3);
            }

            return;
        }

        // Open the pause menu
        if (((pressedKeys & 2) != 0) ||
                ((pressedKeys & 0x100) != 0))
        {
            setNextScreen (17);
        }

        // Press the number 2 or the 'up' key to go forward
        if ((pressedKeys & 0x10) != 0)
        {
            stepForward();

            repaint();
            delay(delayTime);

            stepForward();
        }

        // Press the number 8 or the 'down' key to go back
        if ((pressedKeys & 0x20) != 0)
        {
            stepBackward();

            repaint();
            delay(delayTime);

            stepBackward();
        }

        // Press the number 4 or the 'left' key to turn left
        if (((pressedKeys & 4) != 0) &&
                (player.getPhase() == 0))
        {
            player.setHeading(player.getHeading() + 45);
            if (player.getHeading() > 315) player.setHeading(0);

            repaint();
            delay(delayTime);

            player.setHeading(player.getHeading() + 45);
            if (player.getHeading() > 315) player.setHeading(0);
        }

        // Press the number 6 key or the 'right' key to turn right
        if (((pressedKeys & 8) != 0) &&
                (player.getPhase() == 0))
        {
            player.setHeading(player.getHeading() - 45);
            if (player.getHeading() < 0) player.setHeading (315);

            repaint();
            delay(delayTime);

            player.setHeading(player.getHeading() - 45);
            if (player.getHeading() < 0) player.setHeading (315);
        }

        // Press the number 5 key or the 'center' key to attack
        if ((pressedKeys & 1) != 0)
        {
            gameState.setFiring(true);

            // Update screen
            repaint();

            // Delay
            delay (gameSpeed >> 1);
        }
        else
        {
            gameState.setFiring(false);
        }

        // Press the number 9 key or the select weapon key to change weapons
        if ((pressedKeys & 0x80) != 0)
        {
            if (gameState.getWeapon() < gameState.getMaxWeapon())
                gameState.setWeapon (gameState.getWeapon() + 1);
            else
                gameState.setWeapon (0);
        }

        // Press the number 0 key or the 'view map' key to view the map
        if ((pressedKeys & 0x40) != 0)
        {
            if (!gameState.getMapShown())
                gameState.setMapShown(true);
            else
                gameState.setMapShown(false);
        }

        // Any key closes the fortune message
        if (gameState.getFortuneShown())
        {
            if ((pressedKeys & 0x10) != 0)
            {
                gameState.setFortuneShown(false);
            }

            if ((pressedKeys & 0x20) != 0)
            {
                gameState.setFortuneShown(false);
            }

            if ((pressedKeys & 8) != 0)
            {
                gameState.setFortuneShown(false);
            }

            if ((pressedKeys & 4) != 0)
            {
                gameState.setFortuneShown(false);
            }

            if ((pressedKeys & 1) != 0)
            {
                gameState.setFortuneShown(false);
            }

            if ((pressedKeys & 2) != 0)
            {
                gameState.setFortuneShown(false);
            }

            return;
        }
    }

    // Draws the player's current weapon on screen
    public void drawWeapon (int weaponPhase)
    {
        // The player isn't firing a weapon, draw static image
        if (!gameState.getFiring())
        {
            switch (weaponPhase)
            {
                case 0:
                    // Right-aligned with its bottom edge on hudTop: on a 176-pixel screen an image
                    // 40 pixels wide starts at x 136.
                    renderer.drawImage(34,screenWidth -
                                renderer.getImageWidth(34,0),
                                hudTop - renderer.getImageHeight(34,0));
                    break;
                case 1:
                    // Centred horizontally: with centerX 88 and an image 40 pixels wide, x is 88 -
                    // 20 = 68.
                    renderer.drawImage(30,centerX -
                                (renderer.getImageWidth(30,0) >> 1),
                                hudTop - renderer.getImageHeight(30,0));
                    break;
                case 2:
                    renderer.drawImage(32,centerX -
                                (renderer.getImageWidth(32,0) >> 1),
                                hudTop - renderer.getImageHeight(32,0));
                    break;
            }
        }
        // With the user firing weapon, draw attack images
        else
        {
            switch (gameState.getWeapon())
            {
                case 0:
                    if (gameState.getFiring())
                    {
                        renderer.drawImage(35,centerX -
                                    (renderer.getImageWidth(35,0) >> 1),
                                    hudTop - renderer.getImageHeight(35,0));
                    }
                    break;
                case 1:
                    if (gameState.getFiring())
                    {
                        renderer.drawImage(31,screenWidth -
                                    renderer.getImageWidth(31,0),
                                    hudTop - renderer.getImageHeight(31,0));

                        // Draw an extra image in the middle of the view
                        // while the player is active
                        if (player.isActive())
                        {
                            // Image 90 is centred on both axes of the game view, at (centerX,
                            // centerY) less half its size.
                            renderer.drawImage(90,centerX -
                                        (renderer.getImageWidth(90,0) >> 1),
                                        centerY -
                                        (renderer.getImageHeight(90,0) >> 1));

                        }
                    }
                    break;
                case 2:
                    if (gameState.getFiring())
                    {
                        renderer.drawImage(33,centerX -
                                    (renderer.getImageWidth(33,0) >> 1),
                                    hudTop - renderer.getImageHeight(33,0));
                    }

                    break;
            }
        }
    }



    // Draw the player's status in the footer
    public void drawStatus()
    {
        // Keep the status bar on screen when it would start below the bottom
        if (hudTop >= getHeight())
        {
            renderer.drawImage(38,0,hudTop -
                        renderer.getImageHeight(38,0));
        }
        else
        {
            renderer.drawImage(38,0,hudTop);
        }

        // Now draw appropriate footer game messages

        // Footer Text Color
        graphics.setColor (152,220,12);

        // The label and icon positions are inherited fields, not computed here.
        renderer.drawLabel (String.valueOf(gameState.energy), interfaceHealthX, interfaceStringY);

        renderer.drawLabel (String.valueOf(gameState.ammo), interfaceAmmoX,
                interfaceStringY);

        // Key icon
        if (gameState.getKey() == 1)
            renderer.drawImage (87,interfaceKeyX,interfaceKeyY);

        // Lava suit icon
        if (gameState.getSuit() == 1)
            renderer.drawImage (137,interfaceSuitX,interfaceSuitY);
    }



    // Draws popup messages to the user
    public void drawMessage (int message)
    {
        switch (message)
        {
            case MSG_ENEMY_ATTACK:

                // Draw border
                graphics.setColor (255, 0, 0);
                // MIDP drawRect covers width + 1 pixels, so the outer rectangle spans exactly
                // screenWidth by hudTop pixels, and the second, inset by one and two pixels
                // smaller, sits just inside it to make the frame two pixels thick.
                graphics.drawRect (borderWidth,borderHeight, screenWidth - 1,
                        hudTop - 1);
                graphics.drawRect (borderWidth + 1,borderHeight + 1,
                        screenWidth - 3, hudTop - 3);

                // Message to print out
                renderer.drawHeader (messages[MSG_ENEMY_ATTACK]);
                break;

            case MSG_ITEM_AMMO:
                // Draw border
                graphics.setColor (0, 255, 0);
                graphics.drawRect (borderWidth,borderHeight, screenWidth - 1,
                        hudTop - 1);
                graphics.drawRect (borderWidth + 1,borderHeight + 1,
                        screenWidth - 3, hudTop - 3);

                renderer.drawHeader (messages[MSG_ITEM_AMMO]);
                break;

            case MSG_ITEM_HEALTH:
                // Draw border
                graphics.setColor (255, 255, 255);
                graphics.drawRect (borderWidth,borderHeight, screenWidth - 1,
                        hudTop - 1);
                graphics.drawRect (borderWidth + 1,borderHeight + 1,
                        screenWidth - 3, hudTop - 3);

                renderer.drawHeader (messages[MSG_ITEM_HEALTH]);
                break;

            case MSG_ITEM_KEY:
                // Draw border
                graphics.setColor (255, 255, 0);
                graphics.drawRect (borderWidth,borderHeight, screenWidth - 1,
                        hudTop - 1);
                graphics.drawRect (borderWidth +1,borderHeight +1,
                        screenWidth - 3, hudTop - 3);

                renderer.drawHeader (messages[MSG_ITEM_KEY]);
                break;

            // From here the codes select other entries: 4 shows entry 6, 5 to 8 show entries 7 to
            // 10, 9 shows entry 0, 10 shows entry 4 and 11 shows entry 5.
            case 4:
                if (gameState.checkGameOver())
                {
                    // Tiles are placed on an 8-pixel grid from (0, 0) until x reaches screenWidth
                    // and y reaches hudTop.
                    for (int row = 0; row < hudTop; row+= 8)
                    {
                        for (int col = 0; col < screenWidth; col+= 8)
                        {
                            renderer.drawImage (36,col, row);
                        }
                    }
                }
                renderer.drawHeader (messages[MSG_GAMEOVER]);
                break;

            case 5:
                renderer.drawHeader (messages[MSG_USE_SWORD]);
                break;

            case 6:
                renderer.drawHeader (messages[MSG_FIND_KEY]);
                break;

            case 7:
                renderer.drawHeader (messages[MSG_EMPTYAMMO]);
                break;

            case 8:
                renderer.drawHeader (messages[10]);
                break;

            case 9:
                for (int row = 0; row < hudTop; row+= 8)
                {
                    for (int col = 0; col < screenWidth; col+= 8)
                    {
                        renderer.drawImage (36,col, row);
                    }
                }
                renderer.drawHeader (messages[MSG_ENEMY_ATTACK]);
                break;

            case 10:
                // Draw border
                graphics.setColor (255, 255, 0);
                graphics.drawRect (borderWidth,borderHeight, screenWidth - 1,
                        hudTop - 1);
                graphics.drawRect (borderWidth + 1,borderHeight + 1,
                        screenWidth - 3, hudTop - 3);

                renderer.drawHeader (messages[MSG_ITEM_SUIT]);
                break;

            case 11:
                for (int row = 0; row < hudTop; row+= 8)
                {
                    for (int col = 0; col < screenWidth; col+= 8)
                    {
                        renderer.drawImage (36,col, row);
                    }
                }
                renderer.drawHeader (messages[MSG_PLAYER_LAVA]);
                break;
        }
    }

    // Draws the player's view of the game
    public void drawView()
    {
        // Draw currently held weapon
        if (!gameState.checkGameOver())
            drawWeapon (gameState.getWeapon());

        if (gameState.getMapShown())
            gameState.drawBoard();

        // Draw any popup messages to the user
        drawMessage (gameState.getMessage());

        // Draw player status
        drawStatus();
    }




    /**
     * Fills the view with image 37 and shows the fortune title with one of four three-line
     * sayings; paint passes (cursorX + cursorY) % 4, and any value outside 0 to 3, such as a
     * negative remainder, draws the title only.
     */
    public void drawFortune (int fortuneValue)
    {
        // Draw background texture
        for (int row = 0; row < hudTop; row+= 8)
        {
            for (int col = 0; col < screenWidth; col+= 8)
            {
                renderer.drawImage (37,col, row);
            }
        }

        // Draw title
        drawTitle (messages[11]);

        switch (fortuneValue)
        {
            case 0:
                drawMenuItem (messages[12],0);
                drawMenuItem (messages[13],1);
                drawMenuItem (messages[14],2);
                break;
            case 1:
                drawMenuItem (messages[15],0);
                drawMenuItem (messages[16],1);
                drawMenuItem (messages[17],2);
                break;
            case 2:
                drawMenuItem (messages[18],0);
                drawMenuItem (messages[19],1);
                drawMenuItem (messages[20],2);
                break;
            case 3:
                drawMenuItem (messages[21],0);
                drawMenuItem (messages[22],1);
                drawMenuItem (messages[23],2);
                break;
        }
    }



    /**
     * The darker copy is drawn one pixel down and right first, so the light text on top appears to
     * cast a shadow.
     */
    public void drawShadowText (String text, int x, int y)
    {
        graphics.setColor (210,148,53);
        drawStringAt (text,x + 1, y + 1);

        graphics.setColor (251,224,132);
        drawStringAt (text, x, y);
    }



    public void drawTitle (String title)
    {
        // Draw shadow text
        graphics.setColor (200,100,0);
        drawStringAt (title,22, (lineHeight * 1) + 1);

        graphics.setColor (255,170,90);
        drawStringAt (title, 21, (lineHeight * 1));
    }



    public void setOptionCount (int number)
    {
        optionCount = number;
    }



    /**
     * No range check here; updateSelection wraps the value into 0 to optionCount - 1.
     */
    public void setSelection (int cursorPosition)
    {
        selection = cursorPosition;
    }



    public int getSelection()
    {
        return selection;
    }



    /**
     * Rows 0 to 4 sit at menuTop + lineHeight × row, x 21; with lineHeight 26, row 2 lands at 78 +
     * 52 = 130. Any other row draws a "DEFAULT!" marker in the top-left corner.
     */
    public void drawMenuItem (String item, int lineNumber)
    {
        switch (lineNumber)
        {
            case 0:
                drawShadowText (item, 21,menuTop + (lineHeight * 0));
                break;
            case 1:
                drawShadowText (item, 21,menuTop + (lineHeight * 1));
                break;
            case 2:
                drawShadowText (item, 21,menuTop + (lineHeight * 2));
                break;
            case 3:
                drawShadowText (item, 21,menuTop + (lineHeight * 3));
                break;
            case 4:
                drawShadowText (item, 21,menuTop + (lineHeight * 4));
                break;
            default:
                drawShadowText ("DEFAULT!",2,2);
                break;
        }
    }


    // Highlights the currently selected menu option
    public void drawSelectionBar()
    {
        // Select the menu bar color
        graphics.setColor (180,0,0);

        switch (selection)
        {
            case 0:
                graphics.fillRect(0,menuTop + (lineHeight * 0),viewWidth,21);
                graphics.drawImage (arrowImage,2,menuTop + (lineHeight * 0)+ 1, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                graphics.fillRect(0,menuTop + (lineHeight * 1),viewWidth,21);
                graphics.drawImage (arrowImage,2,menuTop + (lineHeight * 1)+ 1, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.fillRect(0,menuTop + (lineHeight * 2),viewWidth,21);
                graphics.drawImage (arrowImage,2,menuTop + (lineHeight * 2)+ 1, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                graphics.fillRect(0,menuTop + (lineHeight * 3),viewWidth,21);
                graphics.drawImage (arrowImage,2,menuTop + (lineHeight * 3)+ 1, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                graphics.fillRect(0,menuTop + (lineHeight * 4),viewWidth,21);
                graphics.drawImage (arrowImage,2,menuTop + (lineHeight * 4)+ 1, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }



    // Switches to the corresponding screen if the selection matches the event
    public void selectIfMatch (int screenID, int eventID)
    {
        if (((pressedKeys & 1) != 0) &&
                (selection % optionCount == eventID))
        {
            setNextScreen (screenID);
        }
    }



    // Does the work for updating the selection bar
    public void updateSelection()
    {
        // Move the selection cursor up
        if ((pressedKeys & 0x10) != 0)
            selection--;

        // Move cursor down
        if ((pressedKeys & 0x20) != 0)
            selection++;

        // Check bounds
        if (selection < 0)
        {
            setSelection(optionCount -1);
        }
        else if (selection > optionCount -1)
        {
            setSelection(0);
        }
    }



    // Draws the background to a screen
    public void drawBackground()
    {
        // Draw logo
        graphics.drawImage (logoImage, 0, 0, graphics.TOP + graphics.LEFT);

        // Draw background texture
        for (int row = 0; row < viewHeight; row+= 8)
        {
            for (int col = 0; col < viewWidth; col+= 8)
            {
                graphics.drawImage (tileImage, col, row,
                    graphics.TOP + graphics.LEFT);
            }
        }
    }



    // Required constructor
    public GameScreen
               (
               FrameworkMidlet midlet,
               int viewWidth,
               int viewHeight
               )
    {
        // The width and height passed here go only to GameCanvas; the fields of the same names
        // were already set from the canvas size.
        super (midlet, viewWidth, viewHeight);
        // highVersion decides how loadLevel maps the letters 'F' to 'L' and whether firing weapon
        // 1 draws the extra centre image.
        player.setActive(highVersion);

        // Start with the first splash screen
        setNextScreen(0);
    }



    /**
     * Gives player and renderer the same rectangle, so the view the Stage computes and the area
     * the renderer draws into match.
     */
    public void setViewport (int viewX, int viewY, int viewWidth,
            int viewHeight)
    {
        player.setViewport(viewX, viewY, viewWidth, viewHeight);
        renderer.setBounds(viewX, viewY, viewWidth, viewHeight);
    }



    public void enterScreen (int screenID)
        throws IOException
    {
        // Reset so that handleInput waits until the new screen has been painted once.
        viewPainted = false;

        switch (screenID)
        {
            case 0:
                tremorImage = Image.createImage("/tremor.png");
                break;

            case 1:
                realmsImage = Image.createImage("/3drealms.png");
                break;

            case 2:
                logoImage = Image.createImage("/logo.png");
                break;

            case 3:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (4);
                setSelection (0);
                break;

            // Entering the game menu always calls startGame, so level, energy, ammo, key, suit and
            // flags reset every time the player passes through it.
            case 4:
                // Reset the game state
                startGame();

                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (4);
                setSelection (0);
                break;

            // Used on every start of play, after a save prompt and after loading. The image set is
            // loaded into the renderer and the viewport is placed at the border offsets,
            // screenWidth by hudTop.
            case 5:
                loadImages ("/sw",gfxMax);

                // Setup the game window
                setViewport (borderWidth, borderHeight, screenWidth, hudTop);

                // Start with the score bumped to 100/50
                if (gameState.checkGameOver())
                {
                    player.setHeading(savedHeading);
                    gameState.setEnergy(100);
                    gameState.setAmmo(50);
                }

                // Jump to the next level if necessary
                if ((gameState.getExitReached()) && (levelNumber < levelMax))
                {
                    levelNumber += 1;

                    // Save the most recent direction we were heading in
                    savedHeading = player.getHeading();

                    player.setHeading(savedHeading);
                }

                // Drop the key and the lava suit
                gameState.setKey(0);
                gameState.setSuit(0);

                // Clear the level exit flag
                gameState.setExitReached(false);

                // Load up the most current map
                loadLevel(levelNumber);
                // The map must be read before loadMap so the Stage receives the new level's cells.
                player.loadMap(levelMap);
                break;

            // Resuming from the pause menu reloads only the images; the map, cursor and gameState
            // stay as they were.
            case 6:
                loadImages ("/sw",gfxMax);
                break;

            case 7:
                try
                {
                    // Errors while loading are printed, and updateScreen still moves on to screen
                    // 5 on the next frame.
                    loadRecord ("test", 1);
                }
                catch (Exception ex)
                {
                    System.out.println (ex.toString());
                }
                break;

            case 8:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (2);
                setSelection (0);
                break;

            // Help pages, the credits pages and the screens below have 5 options with row 4
            // preselected, so a confirm right away acts on the bottom row.
            case 9:
            case 10:
            case 11:
            case 12:
            case 19:
            case 20:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (5);
                setSelection (4);
                break;

            case 13:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (5);
                setSelection (4);

                try
                {
                    loadRecord ("test", 1);
                }
                catch (Exception ex)
                {
                    System.out.println (ex.toString());
                }
                break;

            case 14:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (4);
                setSelection (0);
                break;

            case 15:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (5);
                setSelection (4);
                break;

            case 16:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");

                // Back to the first level
                levelNumber = 1;

                setOptionCount (5);
                setSelection (4);
                break;

            case 17:
                logoImage = Image.createImage("/logo.png");
                tileImage = Image.createImage("/sw37.png");
                arrowImage = Image.createImage("/arrow.png");
                setOptionCount (2);
                setSelection (0);
                break;
        }
    }



    /**
     * Drops the references taken by enterScreen for the same screen number; the game screens have
     * the renderer release its image sets 0 and 1.
     */
    public void exitScreen (int screenID)
    {
        switch (screenID)
        {
            case 0:
                tremorImage = null;
                break;

            case 1:
                realmsImage = null;
                break;

            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
                logoImage = null;
                tileImage = null;
                arrowImage = null;
                break;

            case 5:
            case 6:
                // Release images from memory
                renderer.releaseImages(0);
                renderer.releaseImages(1);
                break;
        }
    }



    /**
     * Runs once per frame: it scales the timing, refreshes the sector offsets from the
     * orientation, then applies the current screen's logic and chooses the next screen.
     */
    public void updateScreen (int frameTime)
    {
        // Scale the frame time down to the animations' step
        frameStep = (frameTime << 8) >> 10;

        // Update internal variables
        player.setFrameStep(frameStep);

        player.computeSectorOffsets(player.getOrientation());

        switch (currentScreen)
        {
            // Each splash screen is painted, held for menuSpeed by a busy wait, and then moves on:
            // 0 to 1 to 2 to the main menu 3.
            case 0:
                repaint();
                delay(menuSpeed);
                setNextScreen (1);
                break;

            case 1:
                repaint();
                delay(menuSpeed);
                setNextScreen (2);
                break;

            case 2:
                repaint();
                delay(menuSpeed);
                setNextScreen (3);
                break;

            case 3:
                // Switch to game menu
                selectIfMatch (4, 0);

                // Switch to help
                selectIfMatch (9, 1);

                // Switch to credits
                selectIfMatch (19, 2);

                // Quit the game
                if ((selection == 3) &&
                        ((pressedKeys & 1) != 0))
                {
                    closeScreen();
                }

                updateSelection();
                break;

            case 4:
                // Switch to game mode selection
                selectIfMatch (14, 0);

                // Load a saved game
                selectIfMatch (7, 1);

                // Switch to hi-score
                selectIfMatch (13, 2);

                // Return to main menu
                selectIfMatch (3, 3);

                updateSelection();
                break;

            case 5:
            case 6:
                // The Stage is handed to gameState every frame before it updates, and updates stop
                // once the game is over.
                gameState.setBoard(player);

                // Update loop for rest of game
                if (!gameState.checkGameOver())
                    gameState.update();

                // Handle input once the game view has been painted
                if (viewPainted)
                {
                    handleInput();
                }

                // Check for level exit
                if (gameState.getExitReached())
                {
                    // Jump to the next level if necessary
                    if (levelNumber != levelMax)
                    {
                        setNextScreen (15);
                    }
                    else
                    {
                        setNextScreen (16);
                    }
                }
                break;

            case 7:
                setNextScreen (5);
                break;

            case 8:
                // Player chose to save game
                if ((selection == 0) &&
                        ((pressedKeys & 1) != 0))
                {
                    try
                    {
                        saveRecord ("test",1);
                    }
                    catch (Exception ex)
                    {
                        System.out.println (ex.toString());
                    }

                    setNextScreen (5);
                }

                // Player chose not to save game
                if ((selection == 1) &&
                        ((pressedKeys & 1) != 0))
                {
                    setNextScreen (5);
                }

                updateSelection();
                break;

            case 9:
                selectIfMatch (10, 4);
                break;

            case 10:
                selectIfMatch (11, 4);
                break;

            case 11:
                selectIfMatch (12, 4);
                break;

            case 12:
                selectIfMatch (3, 4);
                break;

            case 13:
                selectIfMatch (3, 4);
                break;

            case 14:
                // The currently selected option is the difficulty
                gameState.setDifficulty(getSelection());

                // Start the game in the selected mode
                selectIfMatch (5, 0);
                selectIfMatch (5, 1);
                selectIfMatch (5, 2);

                // Return to main menu
                selectIfMatch (3, 3);

                updateSelection();
                break;

            case 15:
                selectIfMatch (8, 4);
                break;

            case 16:
                selectIfMatch (3, 4);
                break;

            case 17:
                // Back to game
                selectIfMatch (6, 0);

                // Back to main menu
                selectIfMatch (3, 1);

                updateSelection();
                break;

            case 19:
                selectIfMatch (20, 4);
                break;

            case 20:
                selectIfMatch (3, 4);
                break;
        }
    }

    /**
     * Draws the current screen; screen numbers without a case draw nothing but still wake the game
     * loop at the end.
     */
    public void paint (Graphics gfx)
    {
        // Must come first, because every drawing helper uses the static field and the renderer
        // uses the same context.
        graphics = gfx;
        renderer.setGraphics(gfx);
        int viewPhase, viewAngle;

        switch (currentScreen)
        {
            case 0:
                graphics.setColor (0, 0, 0);
                graphics.fillRect (0, 0, viewWidth, viewHeight);
                graphics.drawImage (tremorImage,
                        (viewWidth >> 1) - (tremorImage.getWidth() >> 1),
                        (viewHeight >> 1) - (tremorImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                graphics.setColor (0, 0, 0);
                graphics.fillRect (0, 0, viewWidth, viewHeight);
                graphics.drawImage (realmsImage,
                        (viewWidth >> 1) - (realmsImage.getWidth() >> 1),
                        (viewHeight >> 1) - (realmsImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                graphics.drawImage (logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                // Draw background
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                // Draw title
                drawTitle (messages[24]);

                drawMenuItem (messages[25],0);
                drawMenuItem (messages[26],1);
                drawMenuItem (messages[27],2);
                drawMenuItem (messages[28],3);
                break;

            case 4:
                // Draw background
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                // Draw title
                drawTitle (messages[63]);

                drawMenuItem (messages[64],0);
                drawMenuItem (messages[65],1);
                drawMenuItem (messages[66],2);
                drawMenuItem (messages[83],3);
                break;

            case 5:
            case 6:
                // Grab current player's animation phase and current direction
                viewPhase = player.getPhase();
                viewAngle = player.getSectorAngle();

                graphics.setColor (0, 0, 0);
                graphics.fillRect (0, 0, viewWidth, viewHeight);

                // Update animation phase
                player.updateMovement(viewPhase, viewAngle);

                // Draw current view state
                player.spawnTiles(viewPhase, viewAngle);

                renderer.drawHeader ("");

                if (gameState.getBloodShown())
                {
                    renderer.drawBlood(gameState.getBloodDepth(),
                                            frameStep);
                }

                // Once the renderer's scroll offset is back to 0, the blood overlay is switched
                // off for later frames.
                if (renderer.getScrollOffset() == 0)
                    gameState.setBlood(false,1);

                // Render the player's current view
                drawView();

                if (gameState.getFortuneShown())
                {
                    // The saying depends on the cell: a cursor at (14, 9) gives 23 % 4 = 3, the
                    // fourth saying.
                    drawFortune ((player.getCursorX() + player.getCursorY())
                                    % 4);
                }

                // Lets updateScreen start passing keys to handleInput.
                viewPainted = true;
                break;

            case 8:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[70]);

                drawMenuItem (messages[71],0);
                drawMenuItem (messages[72],1);
                break;

            case 9:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[33]);

                drawMenuItem (messages[34],0);
                drawMenuItem (messages[35],1);
                drawMenuItem (messages[36],2);
                drawMenuItem (messages[37],3);
                drawMenuItem (messages[38],4);
                break;

            case 10:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[33]);

                drawMenuItem (messages[39],0);
                drawMenuItem (messages[40],1);
                drawMenuItem (messages[41],2);
                drawMenuItem (messages[42],3);
                drawMenuItem (messages[43],4);
                break;

            case 11:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[33]);

                drawMenuItem (messages[44],0);
                drawMenuItem (messages[45],1);
                drawMenuItem (messages[46],2);
                drawMenuItem (messages[47],3);
                drawMenuItem (messages[48],4);
                break;

            case 12:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[33]);

                drawMenuItem (messages[49],0);
                drawMenuItem (messages[50],1);
                drawMenuItem (messages[51],2);
                drawMenuItem (messages[52],3);
                drawMenuItem (messages[53],4);
                break;

            case 13:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                // Draw title
                drawTitle (messages[82]);

                // Shows the score and level count held in the fields, which readState or the last
                // statistics screen set; rows 0 and 3 stay empty.
                drawMenuItem (messages[74]+String.valueOf(score), 1);
                drawMenuItem (messages[75]+String.valueOf(levelCount), 2);

                drawMenuItem (messages[83],4);
                break;

            case 14:
                // Draw background
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[29]);

                drawMenuItem (messages[30],0);
                drawMenuItem (messages[31],1);
                drawMenuItem (messages[32],2);
                drawMenuItem (messages[83],3);
                break;

            case 15:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[73]);

                // Display current score
                score = (levelNumber * 4) +
                            ((gameState.getEnergy() * 10) +
                            (gameState.getAmmo() * 2));
                levelCount = levelNumber + 1;
                drawMenuItem (messages[74]+String.valueOf(score), 1);
                drawMenuItem (messages[75]+String.valueOf(levelCount), 2);

                drawMenuItem (messages[76],4);
                break;

            case 16:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[77]);

                drawMenuItem (messages[78],0);
                drawMenuItem (messages[79],1);
                drawMenuItem (messages[80],2);
                drawMenuItem (messages[81],3);
                drawMenuItem (messages[83],4);
                break;

            case 17:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[67]);

                drawMenuItem (messages[68],0);
                drawMenuItem (messages[69],1);
                break;

            case 19:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[54]);

                drawMenuItem (messages[55],0);
                drawMenuItem (messages[56],1);
                drawMenuItem (messages[57],2);
                drawMenuItem (messages[58],3);
                drawMenuItem (messages[76],4);
                break;

            case 20:
                drawBackground();

                // Draw selection bar
                drawSelectionBar();

                drawTitle (messages[54]);

                drawMenuItem (messages[59],0);
                drawMenuItem (messages[60],1);
                drawMenuItem (messages[61],2);
                drawMenuItem (messages[62],3);
                drawMenuItem (messages[83],4);
                break;
        }

        // Inform GameCanvas that we're done painting
        wakeGameLoop();
    }




    /**
     * Pause requests from the platform change nothing here; in-game pausing goes through screen
     * 17.
     */
    public void setPaused (boolean pause)
    {
    }

    /**
     * Reads six ints in the order writeState writes them: energy, ammo, heading, level, score and
     * difficulty; a null stream leaves all state as it was.
     */
    public void readState(DataInputStream in, int version)
        throws IOException
    {
        if (in != null)
        {
            int energy = in.readInt();
            int ammo = in.readInt();
            int heading = in.readInt();
            int level = in.readInt();
            int score = in.readInt();
            int difficulty = in.readInt();

            // Set recently read values
            gameState.setEnergy(energy);
            gameState.setAmmo(ammo);
            gameState.setDifficulty(difficulty);
            // The saved heading is applied now and reused by enterScreen when it restores the
            // player after game over.
            savedHeading = heading;
            player.setHeading(savedHeading);
            // Both the level to load and the level count shown on the hiscore screen take the
            // stored value.
            levelNumber = level;
            levelCount = level;
            this.score = score;
        }
    }

    public void writeState(DataOutputStream out, int version)
        throws IOException
    {
        if (out != null)
        {
            out.writeInt(gameState.getEnergy());
            out.writeInt(gameState.getAmmo());
            // The orientation is stored in the heading slot, and readState passes it back through
            // setHeading.
            out.writeInt(player.getOrientation());
            // Saving happens from screen 8, before enterScreen for screen 5 raises levelNumber, so
            // the stored value is the level that will be played next.
            out.writeInt(levelNumber + 1);
            out.writeInt(score);
            out.writeInt(gameState.getDifficulty());
        }
    }


    public void loadImages (String path, int count)
    {
        // Forwards the path and count, with both trailing arguments fixed at 0.
        renderer.loadImages(path,count,0, 0);
    }

    public void drawStringAt (String string, int textCol, int textRow)
    {
        // Anchored at the top-left corner, so the coordinates give the top edge of the text, not
        // its baseline.
        graphics.drawString (string,textCol,textRow, Graphics.TOP | Graphics.LEFT);
    }
}
