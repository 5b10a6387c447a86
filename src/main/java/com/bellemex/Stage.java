/*
 * Keeps a 32x32 grid of cell codes and, from a cursor and an orientation, maps three side-by-side
 * lanes of cells ahead onto it. From those lanes it chooses which wall, corner, edge, frame, tile
 * and sprite calls to make on a BoardRenderer. computeSectorOffsets fills the offset arrays that
 * every lane lookup reads, and updateMovement calls it before any drawing. setHeading turns a
 * heading into an orientation, base sector and tier, and reads the offsets left by the last
 * computeSectorOffsets. spawnTiles draws objects from the same lanes and uses the pivot that
 * updateMovement stored, while animateSector moves objects into the centre lane over successive
 * calls through the shared tickCounter.
 */
package com.bellemex;

/**
 * Cell codes 1 to 5 count as blocking in isSectorBlocked, and 6, 8, 15 and 17 count as actors in
 * isSectorActor. The drawing code passes a blocking code minus 1 to the renderer, so codes 1..5
 * arrive there as 0..4.
 */
class Stage {
    /**
     * Starts at orientation 0 and tier 0 with an all-zero grid. Each six-entry offset array holds
     * depth slots 0 to 4 plus one extra cell at index 5.
     */
    public Stage()
    {
        m_WorldView = new BoardRenderer();
        level = 0;
        grid = new int[32][32];
        g_CurOrient = 0;
        g_CurBaseSector = 0;
        g_CurHeading = 0;
        m_ColtileOffset1 = new int[6];
        m_RowtileOffset1 = new int[6];
        m_ColtileOffset0 = new int[6];
        m_RowtileOffset0 = new int[6];
        m_ColtileOffset2 = new int[6];
        m_RowtileOffset2 = new int[6];
        tickCounter = 0;
        // Default tickCounter increment for animateSector, used until setFrameStep replaces it.
        stepSize = 3;
    }

    BoardRenderer m_WorldView;
    boolean active;
    int frameStep;
    /**
     * One pair of arrays per lane: the index is the depth ahead of the cursor, the value is a grid
     * column (Col) or row (Row). Lane 2 is the cursor's own line, and lanes 0 and 1 run beside it
     * on opposite sides.
     */
    int m_ColtileOffset1[];
    int m_RowtileOffset1[];
    int m_ColtileOffset0[];
    int m_RowtileOffset0[];
    int m_ColtileOffset2[];
    int m_RowtileOffset2[];
    /**
     * Indexed grid[row][col], which is grid[y][x]. loadMap fills 4..26 on both axes, so a cursor
     * in that range keeps every offset from computeSectorOffsets (at most 4 away) inside 0..30.
     */
    int grid[][];
    /**
     * 0 after a cardinal heading and 45 or 315 after a diagonal one. isSectorBlocked ignores lane
     * 0 while this is 45 and lane 1 while it is 315.
     */
    int g_CurBaseSector;
    /**
     * After setHeading runs on a matching heading this is one of 0, 90, 180 or 270, and it selects
     * the offset layout.
     */
    int g_CurOrient;
    /**
     * Stored by updateMovement and read back by spawnTiles.
     */
    int sectorFlag;
    /**
     * Set to 0 by a cardinal heading and to 3 by a diagonal one.
     */
    int level;
    int g_CurHeading;
    int stepPhase;
    int lane;

    public BoardRenderer getDisplay()
    {
        return m_WorldView;
    }

    public void setActive(boolean flag)
    {
        active = flag;
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Sets both the stored frame step and the animateSector increment, so a larger step means
     * fewer frames per slide.
     */
    public void setFrameStep(int step)
    {
        frameStep = step;
        stepSize = step;
    }

    /**
     * Copies the top-left 23x23 of amap into grid rows and columns 4..26. The cells around them
     * are never written here and stay reachable by lane lookups near the map edge. An amap smaller
     * than 23 in either dimension throws ArrayIndexOutOfBoundsException.
     */
    public void loadMap(int amap[][])
    {
        for(short i = 0; i < 23; i++)
        {
            for(short j = 0; j < 23; j++)
                grid[i + 4][j + 4] = amap[i][j];

        }

    }

    public int getSectorAngle()
    {
        return g_CurBaseSector;
    }

    public int getHeading()
    {
        return g_CurHeading;
    }

    public int getOrientation()
    {
        return g_CurOrient;
    }

    public int getPivot()
    {
        return sectorFlag;
    }

    public int getTier()
    {
        return level;
    }

    public void setPivot(int pivot)
    {
        this.sectorFlag = pivot;
    }

    /**
     * The row comes from the row offset at position row and the column from the column offset at
     * position col. Every caller passes the same depth twice, which gives the cell that many steps
     * ahead in lane 0.
     */
    public int getSector0Cell(int row, int col)
    {
        return grid[m_RowtileOffset0[row]][m_ColtileOffset0[col]];
    }

    public int getSector1Cell(int row, int col)
    {
        return grid[m_RowtileOffset1[row]][m_ColtileOffset1[col]];
    }

    public int getSector2Cell(int row, int col)
    {
        return grid[m_RowtileOffset2[row]][m_ColtileOffset2[col]];
    }

    /**
     * Writes through the same offset mapping, so the target cell depends on the last
     * computeSectorOffsets call.
     */
    public void setSector0Cell(int row, int col, int objectType)
    {
        grid[m_RowtileOffset0[row]][m_ColtileOffset0[col]] = objectType;
    }

    public void setSector1Cell(int row, int col, int objectType)
    {
        grid[m_RowtileOffset1[row]][m_ColtileOffset1[col]] = objectType;
    }

    public void setSector2Cell(int row, int col, int objectType)
    {
        grid[m_RowtileOffset2[row]][m_ColtileOffset2[col]] = objectType;
    }

    public void setPhase(int phase)
    {
        stepPhase = phase;
    }

    public int getPhase()
    {
        return stepPhase;
    }

    public void setLane(int lane)
    {
        this.lane = lane;
    }

    public int getLane()
    {
        return lane;
    }

    public void setCursorX(int x)
    {
        centerx = x;
    }

    public void setCursorY(int y)
    {
        centery = y;
    }

    /**
     * The cursor is in grid coordinates (x is the column, y is the row) and takes effect on the
     * next computeSectorOffsets.
     */
    public void setCursor(int x, int y)
    {
        centerx = x;
        centery = y;
    }

    public int getCursorX()
    {
        return centerx;
    }

    public int getCursorY()
    {
        return centery;
    }

    public void setViewport(int winx, int winy, int width, int height)
    {
        m_WorldView.setBounds(winx, winy, width, height);
    }

    /**
     * Cardinal headings copy straight into the orientation with base sector 0. A diagonal heading
     * resolves to one of two cardinal orientations, each paired with base sector 45 or 315. The
     * choice depends on the current axis and on whether the centre cell one step ahead is blocked,
     * and that check uses the offsets from the previous computeSectorOffsets, not the new heading.
     * Any other heading, or a current orientation outside 0/90/180/270, changes only g_CurHeading.
     */
    public void setHeading(int i)
    {
        g_CurHeading = i;
        // Read before any assignment, so the branch follows the orientation held before this call.
        int orient = getOrientation();
        if(orient == 0 || orient == 180)
            switch(i)
            {
            case 0:
                g_CurOrient = 0;
                g_CurBaseSector = 0;
                level = 0;
                break;

            case 90:
                g_CurOrient = 90;
                g_CurBaseSector = 0;
                level = 0;
                break;

            case 180: 
                g_CurOrient = 180;
                g_CurBaseSector = 0;
                level = 0;
                break;

            case 270:
                g_CurOrient = 270;
                g_CurBaseSector = 0;
                level = 0;
                break;

            // Example: at orientation 0 with the cell ahead open this gives orientation 0 and
            // sector 45; with it blocked, 90 and sector 315. The other diagonals follow the same
            // two-choice pattern.
            case 45:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 0;
                    g_CurBaseSector = 45;
                } else
                {
                    g_CurOrient = 90;
                    g_CurBaseSector = 315;
                }
                level = 3;
                break;

            case 135:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 180;
                    g_CurBaseSector = 315;
                } else
                {
                    g_CurOrient = 90;
                    g_CurBaseSector = 45;
                }
                level = 3;
                break;

            case 225:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 180;
                    g_CurBaseSector = 45;
                } else
                {
                    g_CurOrient = 270;
                    g_CurBaseSector = 315;
                }
                level = 3;
                break;

            case 315:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 0;
                    g_CurBaseSector = 315;
                } else
                {
                    g_CurOrient = 270;
                    g_CurBaseSector = 45;
                }
                level = 3;
                break;
            }
        else
        if(orient == 90 || orient == 270)
            switch(i)
            {
            case 0:
                g_CurOrient = 0;
                g_CurBaseSector = 0;
                level = 0;
                break;

            case 90:
                g_CurOrient = 90;
                g_CurBaseSector = 0;
                level = 0;
                break;

            case 180: 
                g_CurOrient = 180;
                g_CurBaseSector = 0;
                level = 0;
                break;

            case 270:
                g_CurOrient = 270;
                g_CurBaseSector = 0;
                level = 0;
                break;

            // On the 90/270 axis the choices swap: an open cell ahead keeps 90 with sector 315,
            // and a blocked one gives 0 with sector 45. Each diagonal still yields the same pair
            // of results as on the other axis.
            case 45:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 90;
                    g_CurBaseSector = 315;
                } else
                {
                    g_CurOrient = 0;
                    g_CurBaseSector = 45;
                }
                level = 3;
                break;

            case 135:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 90;
                    g_CurBaseSector = 45;
                } else
                {
                    g_CurOrient = 180;
                    g_CurBaseSector = 315;
                }
                level = 3;
                break;

            case 225:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 270;
                    g_CurBaseSector = 315;
                } else
                {
                    g_CurOrient = 180;
                    g_CurBaseSector = 45;
                }
                level = 3;
                break;

            case 315:
                if(!isSectorBlocked(1, 2))
                {
                    g_CurOrient = 270;
                    g_CurBaseSector = 45;
                } else
                {
                    g_CurOrient = 0;
                    g_CurBaseSector = 315;
                }
                level = 3;
                break;
            }
    }

    /**
     * Returns true when the cell row steps ahead in the given lane holds a code from 1 to 5. Lane
     * 0 is never blocked while the base sector is 45, and lane 1 never while it is 315. An unknown
     * lane prints a message and returns false.
     */
    public boolean isSectorBlocked(int row, int sector)
    {
        boolean flag = false;
        int sectorAngle = getSectorAngle();
        int cursor = 0;
        switch(sector)
        {
        case 0:
            // row serves as both the row and the column index, which makes it the depth.
            cursor = getSector0Cell(row, row);
            if(cursor < 1 || cursor > 5 || sectorAngle == 45)
                flag = false;
            else
                flag = true;
            break;

        case 1:
            cursor = getSector1Cell(row, row);
            if(cursor < 1 || cursor > 5 || sectorAngle == 315)
                flag = false;
            else
                flag = true;
            break;

        case 2:
            cursor = getSector2Cell(row, row);
            if(cursor < 1 || cursor > 5)
                flag = false;
            else
                flag = true;
            break;

        default:
            System.out.print("in Function getSectorObject, in switch statement, wrong sector : " + sector);
            break;
        }
        return flag;
    }

    /**
     * Uses the same lane and depth lookup and the same base-sector exclusions as isSectorBlocked,
     * but tests for codes 6, 8, 15 or 17.
     */
    public boolean isSectorActor(int row, int sector)
    {
        boolean flag = false;
        int actor = 0;
        int sectorAngle = getSectorAngle();
        switch(sector)
        {
        case 0:
            actor = getSector0Cell(row, row);
            if((actor == 6 || actor == 8 || actor == 15 || actor == 17) && sectorAngle != 45)
                flag = true;
            else
                flag = false;
            break;

        case 1:
            actor = getSector1Cell(row, row);
            if((actor == 6 || actor == 8 || actor == 15 || actor == 17) && sectorAngle != 315)
                flag = true;
            else
                flag = false;
            break;

        case 2:
            actor = getSector2Cell(row, row);
            if(actor == 6 || actor == 8 || actor == 15 || actor == 17)
                flag = true;
            else
                flag = false;
            break;

        default:
            System.out.print("in Function getSectorActor, in switch statement, wrong sector : " + sector);
            break;
        }
        return flag;
    }

    /**
     * Fills the three lanes for a cursor at (x, y): slots 0..4 step away from the cursor along the
     * facing, lanes 0 and 1 sit one cell to either side, and lane 2 is on the cursor line. In the
     * side lanes slot 5 is one cell along and two across; in lane 2 it is the cell behind the
     * cursor. A pivot other than 0, 90, 180 or 270 leaves all arrays unchanged.
     */
    public void computeSectorOffsets(int pivot)
    {
        int x = getCursorX();
        int y = getCursorY();
        // Starts at 0 and rises by one each pass, so it equals i on every pass and serves as the
        // depth step.
        int offsets = 0;
        for(int i = 0; i <= 4; i++)
        {
            if(pivot == 0)
            {
                m_ColtileOffset1[i] = x - 1;
                m_RowtileOffset1[i] = y + offsets;
                m_ColtileOffset0[i] = x + 1;
                m_RowtileOffset0[i] = y + offsets;
                m_ColtileOffset2[i] = x;
                m_RowtileOffset2[i] = y + offsets;
                // Slot 5 receives the same values on every pass.
                m_ColtileOffset1[5] = x - 2;
                m_RowtileOffset1[5] = y + 1;
                m_ColtileOffset0[5] = x + 2;
                m_RowtileOffset0[5] = y + 1;
                m_ColtileOffset2[5] = x;
                m_RowtileOffset2[5] = y - 1;
                if(offsets <= 4)
                    offsets++;
            }
            if(pivot == 90)
            {
                m_ColtileOffset1[i] = x - offsets;
                m_RowtileOffset1[i] = y - 1;
                m_ColtileOffset0[i] = x - offsets;
                m_RowtileOffset0[i] = y + 1;
                m_ColtileOffset2[i] = x - offsets;
                m_RowtileOffset2[i] = y;
                m_ColtileOffset1[5] = x - 1;
                m_RowtileOffset1[5] = y - 2;
                m_ColtileOffset0[5] = x - 1;
                m_RowtileOffset0[5] = y + 2;
                m_ColtileOffset2[5] = x + 1;
                m_RowtileOffset2[5] = y;
                if(offsets <= 4)
                    offsets++;
            }
            if(pivot == 180)
            {
                m_ColtileOffset1[i] = x + 1;
                m_RowtileOffset1[i] = y - offsets;
                m_ColtileOffset0[i] = x - 1;
                m_RowtileOffset0[i] = y - offsets;
                m_ColtileOffset2[i] = x;
                m_RowtileOffset2[i] = y - offsets;
                m_ColtileOffset1[5] = x + 2;
                m_RowtileOffset1[5] = y - 1;
                m_ColtileOffset0[5] = x - 2;
                m_RowtileOffset0[5] = y - 1;
                m_ColtileOffset2[5] = x;
                m_RowtileOffset2[5] = y + 1;
                if(offsets <= 4)
                    offsets++;
            }
            if(pivot == 270)
            {
                m_ColtileOffset1[i] = x + offsets;
                m_RowtileOffset1[i] = y + 1;
                m_ColtileOffset0[i] = x + offsets;
                m_RowtileOffset0[i] = y - 1;
                m_ColtileOffset2[i] = x + offsets;
                m_RowtileOffset2[i] = y;
                m_ColtileOffset1[5] = x + 1;
                m_RowtileOffset1[5] = y + 2;
                m_ColtileOffset0[5] = x + 1;
                m_RowtileOffset0[5] = y - 2;
                m_ColtileOffset2[5] = x - 1;
                m_RowtileOffset2[5] = y;
                if(offsets <= 4)
                    offsets++;
            }
        }

    }

    /**
     * Code 2 returns true when the centre cell at depth 1 is blocked, and code 3 when the centre
     * is blocked at depth 1 or 2. Any other code returns false.
     */
    public boolean isSectorFree(int sectorFlag)
    {
        switch(sectorFlag)
        {
        case 2:
            if(isSectorBlocked(1, 2))
                return true;
            break;

        case 3:
            if(isSectorBlocked(1, 2) || isSectorBlocked(2, 2))
                return true;
            break;
        }
        return false;
    }

    /**
     * Draws tiles 97 and then 91 at side columns on screen rows 5, 3 and 1, each shifted by
     * imgRow. It then always draws the bottom and top rows for s0TileID. Nothing is drawn while
     * the stage is inactive.
     */
    public void renderLayers(int s0TileID, int imgRow)
    {
        if(!isActive())
            return;
        // Cases 5 and 3 have no break, so 5 draws rows 5, 3 and 1, 3 draws rows 3 and 1, and 1
        // draws only row 1, deeper rows first. Other values go straight to the final two calls.
        switch(s0TileID)
        {
        case 5:
            // A side column is drawn only while the lane cell at that depth is open. Columns 5, 6,
            // 2 and 3 also need the next nearer depth open.
            if(!isSectorBlocked(3, 0))
            {
                m_WorldView.drawShadowTiles(97, 5 - imgRow, 0);
                m_WorldView.drawTiles(91, 5 - imgRow, 0);
            }
            if(!isSectorBlocked(3, 1))
            {
                m_WorldView.drawShadowTiles(97, 5 - imgRow, 1);
                m_WorldView.drawTiles(91, 5 - imgRow, 1);
            }
            if(!isSectorBlocked(3, 0) && !isSectorBlocked(2, 0))
            {
                m_WorldView.drawShadowTiles(97, 5 - imgRow, 5);
                m_WorldView.drawTiles(91, 5 - imgRow, 5);
            }
            if(!isSectorBlocked(3, 1) && !isSectorBlocked(2, 1))
            {
                m_WorldView.drawShadowTiles(97, 5 - imgRow, 6);
                m_WorldView.drawTiles(91, 5 - imgRow, 6);
            }

        case 3:
            if(!isSectorBlocked(2, 0))
            {
                m_WorldView.drawShadowTiles(97, 3 - imgRow, 0);
                m_WorldView.drawTiles(91, 3 - imgRow, 0);
            }
            if(!isSectorBlocked(2, 1))
            {
                m_WorldView.drawShadowTiles(97, 3 - imgRow, 1);
                m_WorldView.drawTiles(91, 3 - imgRow, 1);
            }
            if(!isSectorBlocked(2, 0) && !isSectorBlocked(1, 0))
            {
                m_WorldView.drawShadowTiles(97, 3 - imgRow, 2);
                m_WorldView.drawTiles(91, 3 - imgRow, 2);
            }
            if(!isSectorBlocked(2, 1) && !isSectorBlocked(1, 1))
            {
                m_WorldView.drawShadowTiles(97, 3 - imgRow, 3);
                m_WorldView.drawTiles(91, 3 - imgRow, 3);
            }

        case 1:
            if(!isSectorBlocked(1, 0))
            {
                m_WorldView.drawShadowTiles(97, 1 - imgRow, 0);
                m_WorldView.drawTiles(91, 1 - imgRow, 0);
            }
            if(!isSectorBlocked(1, 1))
            {
                m_WorldView.drawShadowTiles(97, 1 - imgRow, 1);
                m_WorldView.drawTiles(91, 1 - imgRow, 1);
            }
            break;
        }
        // Runs for every s0TileID, including values without a case.
        m_WorldView.drawBottomRows(97, s0TileID - imgRow);
        m_WorldView.drawTopRows(91, s0TileID - imgRow);
    }

    /**
     * Calls drawBackdrop, stores pivot, recomputes offsets and then picks draw calls. For pivot 45
     * or 315 a matching corner or edge case may draw and return early. Otherwise blocked cells are
     * drawn from depth 4 in toward depth 1, so nearer walls land over farther ones. Screen rows
     * are 2 × (depth − 1) − rowsMoved, and tile codes are the cell code minus 1.
     */
    public void updateMovement(int rowsMoved, int pivot)
    {
        m_WorldView.drawBackdrop();
        setPivot(pivot);
        int orientation = getOrientation();
        // Offsets follow the stored orientation; the pivot argument only selects among the drawing
        // branches below.
        computeSectorOffsets(orientation);
        boolean bDone = false;
        boolean bEdgesDone = false;
        boolean bCornersDone = false;
        // Example: pivot 45 with lane 1 blocked at depth 0 and the centre blocked at depth 1 draws
        // corner type 1 from both codes minus 1 and stops.
        if(isSectorBlocked(0, 1) && (isSectorBlocked(1, 2) && pivot == 45))
        {
            m_WorldView.drawCorners(1, getSector2Cell(1, 1) - 1, getSector1Cell(0, 0) - 1);
            bCornersDone = true;
            return;
        }
        // Corner type 0 covers lane 1 open at depth 0 but blocked at depth 1, with the centre
        // open.
        if(!isSectorBlocked(0, 1) && (isSectorBlocked(1, 1) && !isSectorBlocked(1, 2) && pivot == 45))
        {
            m_WorldView.drawCorners(0, getSector1Cell(1, 1) - 1, 0);
            bCornersDone = true;
            return;
        }
        if(isSectorBlocked(0, 0) && (isSectorBlocked(1, 2) && pivot == 315))
        {
            m_WorldView.drawCorners(1, getSector0Cell(0, 0) - 1, getSector2Cell(1, 1) - 1);
            bCornersDone = true;
            return;
        }
        if(!isSectorBlocked(0, 0) && (isSectorBlocked(1, 0) && !isSectorBlocked(1, 2) && pivot == 315))
        {
            m_WorldView.drawCorners(0, getSector0Cell(1, 1) - 1, 0);
            bCornersDone = true;
            return;
        }
        // When all three near cells on the 45 side are open, lane 1's slot-5 cell and the depth-2
        // cells choose between one and two edge draws, and each choice ends the call.
        if(!isSectorBlocked(0, 1) && !isSectorBlocked(1, 1) && !isSectorBlocked(1, 2) && pivot == 45)
        {
            if(!isSectorBlocked(5, 1))
            {
                m_WorldView.drawEdges(1, 1, getSector1Cell(2, 2) - 1, 1);
                bEdgesDone = true;
                return;
            }
            if(isSectorBlocked(2, 2) && !isSectorBlocked(2, 1))
            {
                m_WorldView.drawEdges(1, 1, getSector2Cell(2, 2) - 1, 1);
                bEdgesDone = true;
                return;
            }
            m_WorldView.drawEdges(1, 1, getSector1Cell(2, 2) - 1, 1);
            m_WorldView.drawEdges(1, 0, getSector1Cell(2, 2) - 1, 1);
            bEdgesDone = true;
            return;
        }
        if(!isSectorBlocked(0, 0) && !isSectorBlocked(1, 0) && !isSectorBlocked(1, 2) && pivot == 315)
        {
            if(!isSectorBlocked(5, 0))
            {
                m_WorldView.drawEdges(0, 1, getSector0Cell(2, 2) - 1, 1);
                bEdgesDone = true;
                return;
            }
            if(isSectorBlocked(2, 2) && !isSectorBlocked(2, 0))
            {
                m_WorldView.drawEdges(0, 1, getSector2Cell(2, 2) - 1, 1);
                bEdgesDone = true;
                return;
            }
            m_WorldView.drawEdges(0, 1, getSector0Cell(2, 2) - 1, 1);
            m_WorldView.drawEdges(0, 0, getSector0Cell(2, 2) - 1, 1);
            bEdgesDone = true;
            return;
        }
        // Reached for pivot 0 and for any pivot the cases above did not catch.
        if(!bDone)
        {
            // A centre wall one step ahead is drawn alone and ends the call.
            if(isSectorBlocked(1, 2) && pivot == 0)
            {
                m_WorldView.drawGrid(0 - rowsMoved, getSector2Cell(1, 1) - 1);
                return;
            }
            // At depth 4 the side walls are drawn first and the centre wall last.
            if(isSectorBlocked(4, 2) && pivot == 0)
            {
                if(isSectorBlocked(4, 1) && pivot == 0)
                    m_WorldView.drawRow(2, 6 - rowsMoved, getSector1Cell(4, 4) - 1, false);
                if(isSectorBlocked(4, 0) && pivot == 0)
                    m_WorldView.drawRow(0, 6 - rowsMoved, getSector0Cell(4, 4) - 1, false);
                m_WorldView.drawGrid(6 - rowsMoved, getSector2Cell(4, 4) - 1);
            }
            if(isSectorBlocked(3, 1) && pivot == 0)
                m_WorldView.drawRow(2, 4 - rowsMoved, getSector1Cell(3, 3) - 1, false);
            if(isSectorBlocked(3, 0) && pivot == 0)
                m_WorldView.drawRow(0, 4 - rowsMoved, getSector0Cell(3, 3) - 1, false);
            if(isSectorBlocked(3, 2) && pivot == 0)
                m_WorldView.drawGrid(4 - rowsMoved, getSector2Cell(3, 3) - 1);
            // Depths 2 and 1 serve both pivot 0 (drawRow) and the diagonal pivots (drawEdges on
            // lane 1 for 45, lane 0 for 315).
            if(isSectorBlocked(2, 1))
            {
                if(pivot == 0)
                    m_WorldView.drawRow(2, 2 - rowsMoved, getSector1Cell(2, 2) - 1, false);
                if(pivot == 45)
                    m_WorldView.drawEdges(1, 2, getSector1Cell(2, 2) - 1, 0);
            }
            if(isSectorBlocked(2, 0))
            {
                if(pivot == 0)
                    m_WorldView.drawRow(0, 2 - rowsMoved, getSector0Cell(2, 2) - 1, false);
                if(pivot == 315)
                    m_WorldView.drawEdges(0, 2, getSector0Cell(2, 2) - 1, 0);
            }
            if(isSectorBlocked(2, 2) && pivot == 0)
                m_WorldView.drawGrid(2 - rowsMoved, getSector2Cell(2, 2) - 1);
            if(isSectorBlocked(1, 1))
            {
                if(pivot == 0)
                    m_WorldView.drawRow(2, 0 - rowsMoved, getSector1Cell(1, 1) - 1, true);
                if(pivot == 45)
                    m_WorldView.drawEdges(1, 1, getSector1Cell(1, 1) - 1, 0);
            }
            if(isSectorBlocked(1, 0))
            {
                if(pivot == 0)
                    m_WorldView.drawRow(0, 0 - rowsMoved, getSector0Cell(1, 1) - 1, true);
                if(pivot == 315)
                    m_WorldView.drawEdges(0, 1, getSector0Cell(1, 1) - 1, 0);
            }
            if(isSectorBlocked(0, 1) && pivot == 45)
                m_WorldView.drawEdges(1, 0, getSector1Cell(0, 0) - 1, 0);
            if(isSectorBlocked(0, 0) && pivot == 315)
                m_WorldView.drawEdges(0, 0, getSector0Cell(0, 0) - 1, 0);
        }
        // Only pivot 0 reaches a frame and layer draw, limited by the nearest blocked centre
        // depth. Depth 2 gives frame row 2 and layers 1, depth 3 gives row 4 and layers 3, and
        // otherwise row 6 and layers 5. Example: rowsMoved 1 with the centre first blocked at
        // depth 3 calls drawFrame(3) and renderLayers(3, 1).
        if(isSectorBlocked(2, 2) && pivot == 0)
        {
            m_WorldView.drawFrame(2 - rowsMoved);
            renderLayers(1, rowsMoved);
            return;
        }
        if(isSectorBlocked(3, 2) && pivot == 0)
        {
            m_WorldView.drawFrame(4 - rowsMoved);
            renderLayers(3, rowsMoved);
            return;
        }
        if(pivot == 0)
        {
            isSectorBlocked(4, 1);
            m_WorldView.drawFrame(6 - rowsMoved);
            renderLayers(5, rowsMoved);
        }
    }

    /**
     * Draws the sprite when the centre cell at depth row (1..3) holds objectType and every nearer
     * centre cell is open. The sprite slot is row − 1, and rows outside 1..3 draw nothing.
     */
    public void spawnActorAt(int objectType, int sprite, int row, int phase, int mode)
    {
        switch(row)
        {
        case 1:
            if(getSector2Cell(1, 1) == objectType)
                m_WorldView.drawSprite(sprite, 0, 0, phase, mode, 0);
            break;

        case 2:
            if(getSector2Cell(2, 2) == objectType && !isSectorBlocked(1, 2))
                m_WorldView.drawSprite(sprite, 0, 1, phase, mode, 0);
            break;

        case 3:
            if(getSector2Cell(3, 3) == objectType && !isSectorBlocked(1, 2) && !isSectorBlocked(2, 2))
                m_WorldView.drawSprite(sprite, 0, 2, phase, mode, 0);
            break;
        }
    }

    /**
     * Slides an object from a side cell into the centre lane over several calls, trying lane 0
     * depth 2, lane 0 depth 1, lane 1 depth 2 and lane 1 depth 1 in that order. Below the limit
     * (width/5 at depth 2, width/4 at depth 1) it draws one frame with an offset that shrinks
     * toward 0, positive from lane 0 and negative from lane 1, then returns. At the limit it
     * resets the counter, moves the object and goes on to the next position in the same call.
     */
    public void animateSector(int objectID, int actor, int x)
    {
        // Example: width 200 and stepSize 3 give a limit of 40. Counts 0, 3, …, 39 draw offsets 40
        // down to 1 (14 frames), and the 15th call sees 42 and moves the object.
        if(getSector0Cell(2, 2) == objectID && !isSectorBlocked(1, 2) && !isSectorBlocked(2, 2))
            if(tickCounter < m_WorldView.width / 5)
            {
                m_WorldView.drawSprite(actor, 0, 1, x, 0, m_WorldView.width / 5 - tickCounter);
                tickCounter += stepSize;
                return;
            } else
            {
                // tickCounter is shared by every position and objectID, so the next slide starts
                // from 0.
                tickCounter = 0;
                setSector0Cell(2, 2, 0);
                // Overwrites whatever the centre cell held.
                setSector2Cell(2, 2, objectID);
            }
        if(getSector0Cell(1, 1) == objectID && !isSectorBlocked(1, 2))
            if(tickCounter < m_WorldView.width / 4)
            {
                m_WorldView.drawSprite(actor, 0, 0, x, 0, m_WorldView.width / 4 - tickCounter);
                tickCounter += stepSize;
                return;
            } else
            {
                tickCounter = 0;
                setSector0Cell(1, 1, 0);
                setSector2Cell(1, 1, objectID);
            }
        if(getSector1Cell(2, 2) == objectID && !isSectorBlocked(1, 2) && !isSectorBlocked(2, 2))
            if(tickCounter < m_WorldView.width / 5)
            {
                m_WorldView.drawSprite(actor, 0, 1, x, 0, 0 - m_WorldView.width / 5 + tickCounter);
                tickCounter += stepSize;
                return;
            } else
            {
                tickCounter = 0;
                setSector1Cell(2, 2, 0);
                setSector2Cell(2, 2, objectID);
            }
        if(getSector1Cell(1, 1) == objectID && !isSectorBlocked(1, 2))
            if(tickCounter < m_WorldView.width / 4)
            {
                m_WorldView.drawSprite(actor, 0, 0, x, 0, 0 - m_WorldView.width / 4 + tickCounter);
                tickCounter += stepSize;
                return;
            } else
            {
                tickCounter = 0;
                setSector1Cell(1, 1, 0);
                setSector2Cell(1, 1, objectID);
            }
    }

    /**
     * y is compared like a base sector: at 315 or 45, lane 0's or lane 1's depth-1 object is drawn
     * in slot 0 when that lane's depths 0 and 1 and the centre's depth 1 are open. When the stored
     * pivot is 0, it also slides codes 6 and 17 sideways and draws the known codes in the centre
     * lane from depth 3 in to depth 1.
     */
    public void spawnTiles(int x, int y)
    {
        // The lane value is added to x only for the actor codes 6, 8, 15 and 17.
        int phase = getLane();
        int pivot = getPivot();
        if(!isSectorBlocked(0, 0) && (!isSectorBlocked(1, 0) && !isSectorBlocked(1, 2)) && y == 315)
        {
            // A fixed code-to-sprite table, repeated for lane 1 below; a code that is not listed
            // draws nothing.
            if(getSector0Cell(1, 1) == 14)
                m_WorldView.drawSprite(88, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 10)
                m_WorldView.drawSprite(45, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 11)
                m_WorldView.drawSprite(39, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 7)
                m_WorldView.drawSprite(57, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 9)
                m_WorldView.drawSprite(69, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 16)
                m_WorldView.drawSprite(109, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 18)
                m_WorldView.drawSprite(121, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 12)
                m_WorldView.drawSprite(81, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 20)
                m_WorldView.drawSprite(133, 0, 0, x, 0, 0);
            if(getSector0Cell(1, 1) == 19)
                m_WorldView.drawSprite(127, 0, 0, x, 0, 0);
        }
        if(!isSectorBlocked(0, 1) && (!isSectorBlocked(1, 1) && !isSectorBlocked(1, 2)) && y == 45)
        {
            if(getSector1Cell(1, 1) == 14)
                m_WorldView.drawSprite(88, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 10)
                m_WorldView.drawSprite(45, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 11)
                m_WorldView.drawSprite(39, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 7)
                m_WorldView.drawSprite(57, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 9)
                m_WorldView.drawSprite(69, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 16)
                m_WorldView.drawSprite(109, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 18)
                m_WorldView.drawSprite(121, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 12)
                m_WorldView.drawSprite(81, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 20)
                m_WorldView.drawSprite(133, 0, 0, x, 0, 0);
            if(getSector1Cell(1, 1) == 19)
                m_WorldView.drawSprite(127, 0, 0, x, 0, 0);
        }
        if(pivot == 0)
        {
            // Slides run before the centre draws, so an object that finishes moving in this call
            // is drawn in its new centre cell in the same frame.
            animateSector(6, 51, x + phase);
            animateSector(17, 115, x + phase);
            // Depth 3 is drawn first, then 2, then 1, so nearer sprites land over farther ones.
            // Codes 8 and 13 pass mode 1, and only depth 1 includes code 14.
            spawnActorAt(20, 133, 3, x, 0);
            spawnActorAt(10, 45, 3, x, 0);
            spawnActorAt(11, 39, 3, x, 0);
            spawnActorAt(6, 51, 3, x + phase, 0);
            spawnActorAt(17, 115, 3, x + phase, 0);
            spawnActorAt(8, 63, 3, x + phase, 1);
            spawnActorAt(15, 103, 3, x + phase, 0);
            spawnActorAt(19, 127, 3, x, 0);
            spawnActorAt(7, 57, 3, x, 0);
            spawnActorAt(9, 69, 3, x, 0);
            spawnActorAt(16, 109, 3, x, 0);
            spawnActorAt(18, 121, 3, x, 0);
            spawnActorAt(12, 81, 3, x, 0);
            spawnActorAt(13, 75, 3, x, 1);
            spawnActorAt(20, 133, 2, x, 0);
            spawnActorAt(10, 45, 2, x, 0);
            spawnActorAt(11, 39, 2, x, 0);
            spawnActorAt(6, 51, 2, x + phase, 0);
            spawnActorAt(17, 115, 2, x + phase, 0);
            spawnActorAt(8, 63, 2, x + phase, 1);
            spawnActorAt(15, 103, 2, x + phase, 0);
            spawnActorAt(19, 127, 2, x, 0);
            spawnActorAt(7, 57, 2, x, 0);
            spawnActorAt(9, 69, 2, x, 0);
            spawnActorAt(16, 109, 2, x, 0);
            spawnActorAt(18, 121, 2, x, 0);
            spawnActorAt(12, 81, 2, x, 0);
            spawnActorAt(13, 75, 2, x, 1);
            spawnActorAt(20, 133, 1, x, 0);
            spawnActorAt(10, 45, 1, x, 0);
            spawnActorAt(11, 39, 1, x, 0);
            spawnActorAt(6, 51, 1, x + phase, 0);
            spawnActorAt(17, 115, 1, x + phase, 0);
            spawnActorAt(8, 63, 1, x + phase, 1);
            spawnActorAt(15, 103, 1, x + phase, 0);
            spawnActorAt(19, 127, 1, x, 0);
            spawnActorAt(7, 57, 1, x, 0);
            spawnActorAt(9, 69, 1, x, 0);
            spawnActorAt(16, 109, 1, x, 0);
            spawnActorAt(18, 121, 1, x, 0);
            spawnActorAt(12, 81, 1, x, 0);
            spawnActorAt(13, 75, 1, x, 1);
            spawnActorAt(14, 88, 1, x, 0);
        }
    }

    int centerx;
    int centery;
    /**
     * Progress of the current animateSector slide.
     */
    int tickCounter;
    int stepSize;
}
