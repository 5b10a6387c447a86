/*
 * Tracks one player's health, ammo, key, suit, stage and status message. Each update() reads and
 * rewrites cells of the attached Stage through getSector2Cell and setSector2Cell. Block tiles 6,
 * 8, 15 and 17 step along the diagonal cells (3,3), (2,2) and (1,1), toggling the Stage's lane as
 * they go, and cost health when they reach (1,1). While the player is enabled, blocks within reach
 * are converted to other tiles instead. Cell (0,0) holds pickups and a switch. attachLevel must
 * run before update or drawLevel.
 */
package com.bellemex;

class Player {
    Stage level;
    BoardRenderer screen;
    boolean active;
    boolean paused = false;
    boolean locked = false;
    boolean marked;
    int markedTime;
    int health;
    int ammo;
    int key;
    int suit;
    /**
     * Stages 1 and 2 convert blocks at (3,3), (2,2) and (1,1); stage 0 converts only at (1,1).
     */
    int stage = 1;
    int maxLevel = 2;
    boolean enabled;
    /**
     * Status code set by the last step that set one during update, or 100 when no step did.
     */
    int message;
    int retreatDamage = 0;
    int advanceDamage = 0;
    int collectDamage = 0;
    int dropDamage = 0;
    /**
     * Set to 1 when an advance, retreat or drop block reaches (1,1). While it is 1, retreatBlocks
     * moves tile-8 blocks outward instead of inward.
     */
    int knockback = 0;

    // Lock state
    public void setLocked(boolean value) {
        this.locked = value;
    }

    public boolean isLocked() {
        return this.locked;
    }

    // Message
    public void setMessage(int value) {
        this.message = value;
    }

    public int getMessage() {
        return this.message;
    }

    // Active state
    public void setActive(boolean value) {
        this.active = value;
    }

    public boolean isActive() {
        return this.active;
    }

    // Pause state
    public void setPaused(boolean value) {
        this.paused = value;
    }

    public boolean isPaused() {
        return this.paused;
    }

    // Level reference
    public void attachLevel(Stage inputLevel) {
        // Takes the display from the stage, so this must be called before drawLevel; every update
        // step also reads level.
        this.level = inputLevel;
        this.screen = this.level.getDisplay();
    }

    // Difficulty settings
    public void applyDifficulty(int difficulty) {
        // Sets the health cost of each block type that reaches (1,1). Values other than 0, 1 or 2
        // leave the current costs, which start at 0.
        switch(difficulty) {
            case 0:
                this.retreatDamage = 1;
                this.advanceDamage = 2;
                this.collectDamage = 10;
                this.dropDamage = 5;
                break;
            case 1:
                this.retreatDamage = 2;
                this.advanceDamage = 5;
                this.collectDamage = 25;
                this.dropDamage = 12;
                break;
            case 2:
                this.retreatDamage = 4;
                this.advanceDamage = 8;
                this.collectDamage = 45;
                this.dropDamage = 25;
        }
    }

    // Enabled state
    public void setEnabled(boolean value) {
        // Enabling costs 10 health in stage 2 and one ammo in stage 1; stage 0 is free. In stage 1
        // with no ammo, useAmmo switches enabled back off and sets message 7. Disabling has no
        // cost.
        this.enabled = value;
        if (this.enabled) {
            if (this.getStage() == 2) {
                this.takeDamage(10);
            }

            if (this.getStage() == 1) {
                this.useAmmo(1);
            }
        }
    }

    // Health management
    public void setHealth(int value) {
        this.health = value;
    }

    public void addHealth(int amount) {
        // Caps health at 200. For example, 195 plus 10 fails the test 195 <= 190 and becomes 200.
        if(this.health <= 200 - amount) {
            this.health += amount;
        } else {
            this.health = 200;
        }
    }

    public void takeDamage(int amount) {
        // Floors health at 0. For example, 5 minus 10 becomes 0.
        if(this.health >= 0 + amount) {
            this.health -= amount;
        } else {
            this.health = 0;
        }
    }

    // Ammo management
    public void setAmmo(int value) {
        this.ammo = value;
    }

    public void addAmmo(int amount) {
        // Caps ammo at 99 with a strict test. For example, 94 plus 5 fails 94 < 94 and is set to
        // 99, the same total.
        if(this.ammo < 99 - amount) {
            this.ammo += amount;
        } else {
            this.ammo = 99;
        }
    }

    public void useAmmo(int amount) {
        // Ammo is never spent partially: when there is not enough, ammo stays as it is, enabled
        // goes false and message 7 is set.
        if(this.ammo >= 0 + amount) {
            this.ammo -= amount;
        } else {
            this.setEnabled(false);
            this.setMessage(7);
        }
    }

    public void setStage(int index) {
        this.stage = index;
    }

    public void setKey(int amount) {
        this.key = amount;
    }

    public void setSuit(int count) {
        this.suit = count;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getHealth() {
        return this.health;
    }

    public int getAmmo() {
        return this.ammo;
    }

    public int getStage() {
        return this.stage;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public int getKey() {
        return this.key;
    }

    public int getSuit() {
        return this.suit;
    }

    // Mark system
    public void setMark(boolean markEnabled, int markIndex) {
        // The index records 4, 2 or 0 for a conversion at (3,3), (2,2) or (1,1). When several
        // cells convert in one call, the last one, (1,1), wins.
        this.marked = markEnabled;
        this.markedTime = markIndex;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public int getMarkedTime() {
        return this.markedTime;
    }

    /**
     * Conversion: while enabled, tile-6 blocks become 7 at (3,3) and (2,2) in stages 1 and 2,
     * where isSectorFree is false, and at (1,1) in stages 0 to 2. Movement scans from (3,3) in to
     * (1,1), reading the lane once. On lane 0 the lane just switches to 1. Otherwise the lane goes
     * to 0 and the block steps inward if isSectorBlocked allows, ending the call. For example, a
     * block at (2,2) on lane 1 moves to (1,1); the next call only switches the lane; the call
     * after that, unless the block was converted, costs advanceDamage and sets knockback.
     */
    public void advanceBlocks() {

        int blockTile = 6;
        int phase = this.level.getLane();
        if(this.isEnabled()) {
            if(this.getStage() == 2 || this.getStage() == 1) {
                if(!this.level.isSectorFree(3) && this.level.getSector2Cell(3, 3) == blockTile) {
                    this.setMark(true, 4);
                    this.level.setSector2Cell(3, 3, 7);
                }

                if(!this.level.isSectorFree(2) && this.level.getSector2Cell(2, 2) == blockTile) {
                    this.setMark(true, 2);
                    this.level.setSector2Cell(2, 2, 7);
                }

                if(this.level.getSector2Cell(1, 1) == blockTile) {
                    this.setMark(true, 0);
                    this.level.setSector2Cell(1, 1, 7);
                }
            } else if(this.getStage() == 0 && this.level.getSector2Cell(1, 1) == blockTile) {
                this.setMark(true, 0);
                this.level.setSector2Cell(1, 1, 7);
            }
        }

        // Scanning continues past a block whose inner cell is blocked, so the same call can still
        // move or charge a block further in.
        for(int step = 3; step > 0; --step) {
            if(this.level.getSector2Cell(step, step) == blockTile) {
                if(phase == 0) {
                    this.level.setLane(1);
                } else {
                    this.level.setLane(0);
                    if(step > 1) {
                        if(!this.level.isSectorBlocked(step - 1, 2)) {
                            this.level.setSector2Cell(step - 1, step - 1, blockTile);
                            this.level.setSector2Cell(step, step, 0);
                            return;
                        }
                    } else {
                        this.takeDamage(this.advanceDamage);
                        this.setMessage(0);
                        this.knockback = 1;
                    }
                }
            }
        }

    }

    /**
     * Only stage 2 converts tile 8 to 9 while enabled. With knockback 0, the scan runs inward like
     * advanceBlocks but returns right after each lane change or move; at (1,1) it costs
     * retreatDamage and sets knockback. With knockback 1, the scan runs outward from (1,1) and
     * moves the block one cell out on every second call. It clears knockback when the next cell
     * out is blocked or the block stands at (3,3).
     */
    public void retreatBlocks() {
        int blockTile = 8;
        int phase = this.level.getLane();
        if(this.isEnabled() && this.getStage() == 2) {
            if(!this.level.isSectorFree(3) && this.level.getSector2Cell(3, 3) == blockTile) {
                this.setMark(true, 4);
                this.level.setSector2Cell(3, 3, 9);
            }

            if(!this.level.isSectorFree(2) && this.level.getSector2Cell(2, 2) == blockTile) {
                this.setMark(true, 2);
                this.level.setSector2Cell(2, 2, 9);
            }

            if(this.level.getSector2Cell(1, 1) == blockTile) {
                this.setMark(true, 0);
                this.level.setSector2Cell(1, 1, 9);
            }
        }

        if(this.knockback == 0) {
            for(int step = 3; step > 0; --step) {
                if(this.level.getSector2Cell(step, step) == blockTile) {
                    if(phase == 0) {
                        this.level.setLane(1);
                        return;
                    }

                    this.level.setLane(0);
                    if(step <= 1) {
                        this.setMessage(0);
                        this.takeDamage(this.retreatDamage);
                        this.knockback = 1;
                        return;
                    }

                    if(!this.level.isSectorBlocked(step - 1, 2)) {
                        this.level.setSector2Cell(step - 1, step - 1, blockTile);
                        this.level.setSector2Cell(step, step, 0);
                        return;
                    }
                }
            }
        } else {
            // update calls retreatBlocks before advanceBlocks, so a knockback set by an advance or
            // drop block first takes effect here on the following update.
            for(int step = 1; step < 4; ++step) {
                if(this.level.getSector2Cell(step, step) == blockTile) {
                    if(phase == 1) {
                        this.level.setLane(0);
                        return;
                    }

                    this.level.setLane(1);
                    if(step < 3) {
                        if(!this.level.isSectorBlocked(step + 1, 2)) {
                            this.level.setSector2Cell(step + 1, step + 1, blockTile);
                            this.level.setSector2Cell(step, step, 0);
                            return;
                        }

                        this.knockback = 0;
                        return;
                    }

                    this.knockback = 0;
                }
            }
        }

    }

    /**
     * Converts tile 15 to 16 and moves it inward as advanceBlocks does, without setting the mark.
     * Reaching (1,1) costs collectDamage and sets message 9 but sets no knockback. On lane 1 the
     * cell then becomes 16, so that block is not charged again.
     */
    public void collectBlocks() {
        int blockTile = 15;
        int phase = this.level.getLane();
        if(this.isEnabled()) {
            if(this.getStage() == 2 || this.getStage() == 1) {
                if(!this.level.isSectorFree(3) && this.level.getSector2Cell(3, 3) == blockTile) {
                    this.level.setSector2Cell(3, 3, 16);
                }

                if(!this.level.isSectorFree(2) && this.level.getSector2Cell(2, 2) == blockTile) {
                    this.level.setSector2Cell(2, 2, 16);
                }

                if(this.level.getSector2Cell(1, 1) == blockTile) {
                    this.level.setSector2Cell(1, 1, 16);
                }
            } else if(this.getStage() == 0 && this.level.getSector2Cell(1, 1) == blockTile) {
                this.level.setSector2Cell(1, 1, 16);
            }
        }

        for(int step = 3; step > 0; --step) {
            if(this.level.getSector2Cell(step, step) == blockTile) {
                if(phase == 0) {
                    this.level.setLane(1);
                } else {
                    this.level.setLane(0);
                    if(step > 1) {
                        if(!this.level.isSectorBlocked(step - 1, 2)) {
                            this.level.setSector2Cell(step - 1, step - 1, blockTile);
                            this.level.setSector2Cell(step, step, 0);
                            return;
                        }
                    } else {
                        this.takeDamage(this.collectDamage);
                        this.setMessage(9);
                        if(phase == 1) {
                            this.level.setSector2Cell(step, step, 16);
                        }
                    }
                }
            }
        }

    }

    /**
     * Works like advanceBlocks for tile 17, converting to 18 and charging dropDamage at (1,1).
     */
    public void dropBlocks() {
        int blockTile = 17;
        int phase = this.level.getLane();
        if(this.isEnabled()) {
            if(this.getStage() == 2 || this.getStage() == 1) {
                if(!this.level.isSectorFree(3) && this.level.getSector2Cell(3, 3) == blockTile) {
                    this.setMark(true, 4);
                    this.level.setSector2Cell(3, 3, 18);
                }

                if(!this.level.isSectorFree(2) && this.level.getSector2Cell(2, 2) == blockTile) {
                    this.setMark(true, 2);
                    this.level.setSector2Cell(2, 2, 18);
                }

                if(this.level.getSector2Cell(1, 1) == blockTile) {
                    this.setMark(true, 0);
                    this.level.setSector2Cell(1, 1, 18);
                }
            } else if(this.getStage() == 0 && this.level.getSector2Cell(1, 1) == blockTile) {
                this.setMark(true, 0);
                this.level.setSector2Cell(1, 1, 18);
            }
        }

        for(int step = 3; step > 0; --step) {
            if(this.level.getSector2Cell(step, step) == blockTile) {
                if(phase == 0) {
                    this.level.setLane(1);
                } else {
                    this.level.setLane(0);
                    if(step > 1) {
                        if(!this.level.isSectorBlocked(step - 1, 2)) {
                            this.level.setSector2Cell(step - 1, step - 1, blockTile);
                            this.level.setSector2Cell(step, step, 0);
                            return;
                        }
                    } else {
                        this.takeDamage(this.dropDamage);
                        this.setMessage(0);
                        this.knockback = 1;
                    }
                }
            }
        }

    }

    public void drawLevel() {
        // First fills the whole screen with image 37, stepping by that image's width.
        int size = this.screen.getImageWidth(37, 0);

        int j;
        int i;
        for(i = 0; i < this.screen.height; i += size) {
            for(j = 0; j < this.screen.width; j += size) {
                this.screen.drawImage(37, j, i);
            }
        }

        size = this.screen.getImageWidth(5, 0);

        for(j = 3; j <= 26; ++j) {
            for(i = 3; i <= 26; ++i) {
                if(this.level.grid[j][i] >= 1 && this.level.grid[j][i] <= 5) {
                    // Grid values 1 to 5 map to images 5, 11, 17, 23 and 29, using (value - 1) * 6
                    // + 5. Rows and columns 3 to 26 are placed from the top-left corner using
                    // image 5's width as the step, with grid indexed row first.
                    this.screen.drawImage((this.level.grid[j][i] - 1) * 6 + 5, (i - 3) * size, (j - 3) * size);
                }
            }
        }

        // A yellow square marks the cursor cell, using the same offset of 3 and the same step.
        this.screen.fillRectColor((this.level.getCursorX() - 3) * size, (this.level.getCursorY() - 3) * size, size, size, 255, 255, 0);
    }

    /**
     * Each pickup clears cell (0,0) to 0, so later checks in the same call fail and at most one
     * pickup is taken. 11 gives 10 health, 10 gives 5 ammo, 12 gives the key, 20 gives the suit,
     * and 14 gives 50 health and locks the player. Tile 19 is never cleared, so without the suit
     * it costs 70 health on every call.
     */
    public void collectPowerups() {
        if(this.level.getSector2Cell(0, 0) == 11) {
            this.setMessage(2);
            this.addHealth(10);
            this.level.setSector2Cell(0, 0, 0);
        }

        if(this.level.getSector2Cell(0, 0) == 10) {
            this.setMessage(1);
            this.addAmmo(5);
            this.level.setSector2Cell(0, 0, 0);
        }

        if(this.level.getSector2Cell(0, 0) == 12) {
            this.setMessage(3);
            this.setKey(1);
            this.level.setSector2Cell(0, 0, 0);
            this.setKey(1);
        }

        if(this.level.getSector2Cell(0, 0) == 20) {
            this.setMessage(10);
            this.setSuit(1);
            this.level.setSector2Cell(0, 0, 0);
            this.setSuit(1);
        }

        if(this.level.getSector2Cell(0, 0) == 19 && this.getSuit() != 1) {
            this.setMessage(11);
            this.takeDamage(70);
        }

        if(this.level.getSector2Cell(0, 0) == 14) {
            this.addHealth(50);
            this.level.setSector2Cell(0, 0, 0);
            this.setLocked(true);
        }

    }

    /**
     * With tile 13 at (0,0) and the key held, a 1 at (1,1) makes the player active; otherwise both
     * cells are cleared and the key is used up. Without the key, only message 6 is set.
     */
    public void handleSwitchTile() {
        if(this.level.getSector2Cell(0, 0) == 13) {
            if(this.getKey() == 1) {
                if(this.level.getSector2Cell(1, 1) == 1) {
                    this.setActive(true);
                } else {
                    this.level.setSector2Cell(0, 0, 0);
                    this.level.setSector2Cell(1, 1, 0);
                    this.setKey(0);
                }
            } else {
                this.setMessage(6);
            }
        }

    }

    public void handleTileFive() {
        // Tile 5 always sets message 5, but it is removed only while enabled in stage 0.
        if(this.level.getSector2Cell(1, 1) == 5) {
            this.setMessage(5);
            if(this.isEnabled() && this.getStage() == 0) {
                this.level.setSector2Cell(1, 1, 0);
            }
        }

    }

    public void update() {
        // Resetting the message first makes it reflect this call only. Later steps overwrite
        // earlier messages; for example, a health pickup's 2 is replaced by 0 if a block then
        // reaches (1,1).
        this.setMessage(100);
        // Nothing runs while the sector angle is 45 or 315. Collect and drop blocks move only
        // while the stage reports itself active.
        if(this.level.getSectorAngle() != 45 && this.level.getSectorAngle() != 315) {
            this.collectPowerups();
            this.handleTileFive();
            this.retreatBlocks();
            this.advanceBlocks();
            if(this.level.isActive()) {
                this.collectBlocks();
                this.dropBlocks();
            }

            this.handleSwitchTile();
        }
    }

    /**
     * Health at or below 0 counts as dead and sets message 4 as a side effect. takeDamage never
     * takes health below 0, but setHealth can.
     */
    public boolean isDead() {
        if(this.getHealth() > 0) {
            return false;
        } else {
            boolean dead = true;
            this.setMessage(4);
            return dead;
        }
    }
}
