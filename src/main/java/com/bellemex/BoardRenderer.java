/*
 * Draws a depth-scaled tile view into a rectangular viewport on a shared MIDP Graphics, using
 * per-depth lookup tables for tile size, vertical inset and horizontal inset. setBounds must run
 * first to fix the viewport origin and size, setGraphics must supply the target, and loadImages
 * must fill slot 0, because the image, line and rectangle helpers add the origin to every
 * coordinate and read tiles from the static images array. The scene methods walk depths from far
 * to near or lay out fixed columns, placing tiles through drawImage or drawImageAnchored and
 * painting slanted ceiling and floor bands with setThemeColor followed by drawOutline or fillRect.
 * drawSprite centres one frame horizontally, and drawBlood animates red squares using
 * scrollOffset, which it keeps between calls.
 */
package com.bellemex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BoardRenderer {
    /**
     * Viewport origin added to x and y by drawImage, drawImageAnchored, fillRect, fillRectColor
     * and drawLine, so scene methods work in coordinates relative to the viewport.
     */
    int originX;
    int originY;
    int height;
    int width;
    /**
     * Half of width and height, cached by setBounds with a right shift so that the mirrored
     * drawing loops need not divide on every call.
     */
    int halfWidth;
    int halfHeight;
    /**
     * Animation state for drawBlood: it grows by scrollAmount on each call that draws and returns
     * to 0 once the squares pass bottomLimit.
     */
    int scrollOffset = 0;
    /**
     * bottomLimit, topLimit and halfSize are written only by drawBlood and are recomputed from the
     * depth on each of its calls.
     */
    int bottomLimit;
    int topLimit;
    int halfSize;

    /**
     * Static, so one Graphics, one image set and one pair of counts are shared by every
     * BoardRenderer instance even though the methods write them through this.
     */
    public static Graphics graphics;
    /**
     * Slot 0 is the array that drawImage and drawImageAnchored index; slot 1 is read here only by
     * the size getters.
     */
    public static Image[] images;
    public static Image[] altImages;
    public static int imageCount;
    public static int altImageCount;

    /**
     * Tile edge length for a depth index 0 to 6, shrinking as depth grows (41 at depth 0, 10 at
     * depths 5 and 6); any other index, including the negative or seventh indices that callers can
     * produce, returns 99.
     */
    public int getCellSize(int cellIndex) {
        int cellSize = 99;
        switch(cellIndex) {
        case 0:
            cellSize = 41;
            break;
        case 1:
            cellSize = 38;
            break;
        case 2:
            cellSize = 21;
            break;
        case 3:
            cellSize = 19;
            break;
        case 4:
            cellSize = 12;
            break;
        case 5:
            cellSize = 10;
            break;
        case 6:
            cellSize = 10;
            break;
        }
        return cellSize;
    }

    /**
     * Vertical inset of a depth's row from the top edge; floor code mirrors it as height minus the
     * offset. Indices 0 to 6 map to 0 through 105, and anything else returns 99.
     */
    public int getCellOffset(int cellIndex) {
        int cellOffset = 99;
        switch(cellIndex) {
        case 0:
            cellOffset = 0;
            break;
        case 1:
            cellOffset = 30;
            break;
        case 2:
            cellOffset = 60;
            break;
        case 3:
            cellOffset = 75;
            break;
        case 4:
            cellOffset = 90;
            break;
        case 5:
            cellOffset = 97;
            break;
        case 6:
            cellOffset = 105;
            break;
        }
        return cellOffset;
    }

    /**
     * Horizontal inset of a depth's tiles from the left edge; the right side uses width minus this
     * value. Indices 0 to 6 map to 0 through 140. Any other index returns 99, which is what
     * getCellPosition(prevRow - 2) yields in drawTiles when row is 2 or less.
     */
    public int getCellPosition(int cellIndex) {
        int cellPos = 99;
        switch(cellIndex){
        case 0:
            cellPos = 0;
            break;
        case 1:
            cellPos = 41;
            break;
        case 2:
            cellPos = 80;
            break;
        case 3:
            cellPos = 101;
            break;
        case 4:
            cellPos = 120;
            break;
        case 5:
            cellPos = 131;
            break;
        case 6:
            cellPos = 140;
            break;
        }
        return cellPos;
    }

    /**
     * Height used for sprite frames in drawSprite when mode is not 1. Only indices 0 to 5 are
     * listed, so index 6 or any other value returns 99.
     */
    public int getRowSpan(int cellIndex) {
        int rowSpan = 99;
        switch(cellIndex) {
         case 0:
             rowSpan = 10;
             break;
         case 1:
             rowSpan = 37;
             break;
         case 2:
             rowSpan = 58;
             break;
         case 3:
             rowSpan = 74;
             break;
         case 4:
             rowSpan = 85;
             break;
         case 5:
             rowSpan = 94;
        }
        return rowSpan;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Must be called before any drawing, because every layout method measures from width, height
     * and the cached halves. For example, a width of 100 gives a halfWidth of 50.
     */
    public void setBounds(int x, int y, int bw, int bh) {
        originX = x;
        originY = y;
        width = bw;
        height = bh;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    // Fills the area between two parallel edges (horizontal or vertical) with lines and rectangles.
    public void drawOutline(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // The first pair of points is one edge and the second pair is the other; the horizontal
        // branch handles edges that lie on rows (y1 == y2) and the vertical branch handles edges
        // that lie on columns (x1 == x2).
        int swap = 0;
        if (y1 == y2) {
            // When the two edges span the same x range, the area is a plain rectangle. This path
            // uses y4 - y1 as the height with no +1, unlike the fills below.
            if (x1 == x3 && x2 == x4) {
                 fillRect(x1, y1, x4 - x1, y4 - y1);
                 return;
            }
            // Each edge is put into ascending x order so that x1 and x3 are left ends and x2 and
            // x4 are right ends for the sweeps below.
            if (x1 > x2) {
                 swap = x1;
                 x1 = x2;
                 x2 = swap;
            }
            if (x3 > x4) {
                swap = x3;
                x3 = x4;
                x4 = swap;
            }
            // Left slant: whichever edge starts further right supplies a fixed end point, and
            // lines fan from it to every x of the other edge's overhang, filling the triangle
            // between the two left ends.
            if (x1 > x3) {
                 swap = x1;
                 for (int x = x3; x <= x1; ++x) {
                     drawLine(swap, y1, x, y3);
                 }
            } else {
                 swap = x3;
                 for (int x = x1; x <= x3; ++x) {
                     drawLine(x, y1, swap, y3);
                 }
            }
            // Right slant, mirrored: the edge ending further left supplies the fixed point, and
            // lines fan across the overhang of the other edge. Example from drawCorners,
            // drawOutline(0, slope, 0, slope, 0, 0, halfWidth, 0): the first edge is the single
            // point (0, slope), so this loop draws lines from it to each x from halfWidth down to
            // 0 on row 0, painting a solid triangle.
            if (x2 < x4) {
                 swap = x2;
                 for (int x = x4; x >= x2; --x) {
                     drawLine(swap, y1, x, y3);
                 }
            } else {
                 swap = x4;
                 for (int x = x2; x >= x4; --x) {
                     drawLine(x, y1, swap, y3);
                 }
            }
            // Fills the middle block where the two x ranges overlap. MIDP fillRect paints nothing
            // when width or height is zero or less, so only the combination whose extents come out
            // positive has any effect.
            if (x1 >= x3 && x2 <= x4) {
                fillRect(x1, y1, x2 - x1 + 1, y4 - y1 + 1);
            }
            if (x1 <= x3 && x2 <= x4) {
                fillRect(x3, y1, x2-x3+1, y4-y1+1);
            }
            if (x1 >= x3 && x2 >= x4) {
                fillRect(x1, y1, x4 - x1 + 1, y4 - y1 + 1);
            }
            // These three repeat the overlap fills starting at y3 with height y2 - y3 + 1,
            // covering the case where the first edge lies below the second, in which the fills
            // above come out with a non-positive height.
            if (x1 >= x3 && x2 <= x4 && y1 > y3 && y2 > y4) {
                fillRect(x1, y3, x2 - x1 + 1, y2 - y3 + 1);
            }
            if (x1 >= x3 && x2 >= x4 && y1 > y3 && y2 > y4) {
                fillRect(x1, y3, x4 - x1 + 1, y2 - y3 + 1);
            }
            if (x1 <= x3 && x2 <= x4 && y1 > y3 && y2 > y4) {
                fillRect(x3, y3, x2 - x3 + 1, y2 - y3 + 1);
            }
        } else if (x1 == x2) {
            // Vertical counterpart: the edges are columns, so the sweeps vary y and join column x1
            // to column x4 instead of varying x.
            if (y1 == y3 && y2 == y4) {
                fillRect(x1, y1, x4 - x1, y4 - y1);
                return;
            }
            if (y1 > y2) {
                swap = y1;
                y1 = y2;
                y2 = swap;
            }
            if (y3 > y4) {
                swap = y3;
                y3 = y4;
                y4 = swap;
            }
            if (x1 > x2) {
                swap = x1;
                x1 = x2;
                x2 = swap;
            }
            if (x3 > x4) {
                swap = x3;
                x3 = x4;
                x4 = swap;
            }
            // Top slant: the fixed end point is on whichever edge starts lower, and lines fan
            // across the other edge's extra span, as the horizontal branch does along x.
            if (y1 < y3) {
                swap = y3;
                for (int y = y1; y <= y3; ++y) {
                    drawLine(x1, y, x4, swap);
                }
            } else {
                swap = y1;
                for (int y = y3; y <= y1; ++y) {
                    drawLine(x1, swap, x4, y);
                }
            }
            if (y2 > y4) {
                swap = y4;
                for (int y = y2; y >= y4; --y) {
                    drawLine(x1, y, x4, swap);
                }
            } else {
                swap = y2;
                for (int y = y2; y <= y4; ++y) {
                    drawLine(x1, swap, x4, y);
                }
            }
            // The same overlap fills as the horizontal branch with the axes swapped; the final
            // three cover the case where the second column lies left of the first (x3 < x1).
            if (y1 <= y3 && y2 >= y4) {
                fillRect(x1, y3, x4-x1+1, y4-y3+1);
            }
            if (y1 <= y3 && y2 <= y4) {
                fillRect(x1, y3, x4 - x1 + 1, y2 - y3 + 1);
            }
            if (y1 >= y3 && y2 >= y4) {
                fillRect(x1, y1, x4 - x1 + 1, y4 - y1 + 1);
            }
            if (y1 >= y3 && y2 <= y4) {
                fillRect(x1, y1, x4 - x1 + 1, y2 - y1 + 1);
            }
            if (y1 >= y3 && y2 >= y4 && x3 < x1 && x4 < x2) {
                fillRect(x3, y1, x2 - x3 + 1, y4 - y1 + 1);
            }
            if (y1 <= y3 && y2 >= y4 && x3 < x1 && x4 < x2) {
                fillRect(x3, y3, x2 - x3 + 1, y4 - y3 + 1);
            }
            if (y1 <= y3 && y2 <= y4 && x3 < x1 && x4 < x2) {
                fillRect(x3, y3, x2 - x3 + 1, y2 - y3 + 1);
            }
        }
    }
    /**
     * Draws ceiling rows from depth startY down to depth 0, so nearer rows are painted after and
     * over farther ones. The tile index is startX plus the depth, capped at startX + 5. Each row's
     * tiles are bottom-anchored on the line getCellOffset(row + 1), run from getCellPosition(row +
     * 1) toward the centre and are mirrored on the right. Example, row 0: tiles 41 wide at x = 41,
     * 82, … while below halfWidth, with bottoms at y = 30.
     */
    public void drawTopRows(int startX, int startY) {
        for (int row = startY; row >= 0; --row) {
            int tile = row + startX;
            getCellSize(row);
            if (row > 5) {
                tile = 5 + startX;
                getCellSize(row);
            }
            int nextRow = row+1;
            int cellPos = getCellPosition(nextRow);
            int rowOffset = getCellOffset(nextRow);
            int step = getCellSize(row);
            int x = cellPos;
            // The mirrored copy is placed at width - x - step so that its right edge, not its
            // left, is x pixels from the right border.
            while (x < halfWidth) {
                drawImageAnchored(tile, x, rowOffset);
                drawImageAnchored(tile, width - x - step, rowOffset);
                x += step;
            }
            // For the two nearest rows, side pieces (tiles startX + 3 and startX + 5) are stacked
            // just outside cellPos, with tops on the row's own offset. Row 0: size3 = 19 and size5
            // = 10 give x = 22 and x = 12 on the left, and width - 41 and width - 22 on the right.
            if (row <= 1) {
                int edgeOffset = getCellOffset(row);
                int size3 = getCellSize(3);
                drawImage(startX + 3,  cellPos - size3, edgeOffset);
                drawImage(startX + 3,  width - cellPos, edgeOffset);
                int size5 = getCellSize(5);
                drawImage(startX + 5, cellPos - (size3 + size5), edgeOffset);
                drawImage(startX + 5, width - cellPos + size3, edgeOffset);
            }
        }
    }

    /**
     * Draws one horizontal segment of ceiling tiles for depths row and row - 1, with direction
     * choosing the span: 0 from position(row - 1) to position(row + 1), 1 its mirror filled right
     * to left, 2 from the left border, 3 to the right border, and 5 and 6 a wider span starting at
     * position(row - 3). Any other direction draws nothing. Example, row 2 and direction 0: depth
     * 2 puts 21-wide tiles at x = 41, 62 and 83, bottom at 75, and depth 1 puts 38-wide tiles at x
     * = 41 and 79, bottom at 60.
     */
    public void drawTiles(int origin, int row, int direction) {
        int prevRow = row - 1;
        int nextRow = row + 1;
        for (int depth = row; depth >= row - 1; --depth) {
            int tile = depth + origin;
            getCellSize(depth);
            if (depth > 5) {
                tile = 5 + origin;
                getCellSize(depth);
            }
            int rowOffset = getCellOffset(depth+1);
            int step = getCellSize(depth);
            switch (direction) {
            case 0:
               int from = getCellPosition(prevRow);
               int to = getCellPosition(nextRow);
               for (int x = from; x <= to; x += step) {
                   drawImageAnchored(tile, x, rowOffset);
               }
               break;
            case 1:
             // The mirrored span subtracts step as well, so that tiles are placed by their left
             // edge while the distance is measured to their right edge.
             from =  width - getCellPosition(nextRow) - step;
             to =  width - getCellPosition(prevRow) - step;
             for (int x = to; x >= from; x -= step) {
                 drawImageAnchored(tile, x, rowOffset);
             }
             break;
            case 2:
             from = 0;
             to = getCellPosition(nextRow);
             for (int x = from; x <= to; x += step) {
                 drawImageAnchored(tile, x, rowOffset);
             }
             break;
            case 3:
             from = getCellPosition(nextRow);
             to = width;
             for (int x = from; x <= to; x += step) {
                 drawImageAnchored(tile, x, rowOffset);
             }
             break;
            case 5:
             from = getCellPosition(prevRow - 2);
             to = getCellPosition(nextRow);
             for (int x = from; x <= to; x += step) {
                 drawImageAnchored(tile, x, rowOffset);
             }
             break;
            case 6:
             from =  width - getCellPosition(nextRow) - step;
             to =  width - getCellPosition(prevRow - 2) - step;
             for (int x = to; x >= from; x -= step) {
                 drawImageAnchored(tile, x, rowOffset);
             }
             break;
            }

        }
    }

    /**
     * Floor counterpart of drawTopRows. Rows are top-anchored at height - getCellOffset(row + 1)
     * and so extend downward from that line, mirroring the ceiling about the horizontal centre.
     */
    public void drawBottomRows(int startX, int startY) {
        for (int y = startY; y >= 0; --y) {
            int tile = y + startX;
            getCellSize(y);
            if (y > 5) {
                tile = 5 + startX;
                getCellSize(y);
            }
            int nextRow = y+1;
            int cellPos = getCellPosition(nextRow);
            int rowTop = height - getCellOffset(nextRow);
            int step = getCellSize(y);
            int x = cellPos;
            while (x < halfWidth) {
                drawImage(tile, x, rowTop);
                drawImage(tile,  width - x - step, rowTop);
                x += step;
            }
            // The side pieces are raised by their own size so that their bottoms land on height -
            // getCellOffset(row), matching the top-anchored ceiling pieces.
            if (y <= 1) {
                int edgeTop = height - getCellOffset(y);
                int size3 = getCellSize(3);
                drawImage(startX + 3, cellPos - size3, edgeTop - size3);
                drawImage(startX + 3,  width - cellPos, edgeTop - size3);
                int size5 = getCellSize(5);
                drawImage(startX + 5, cellPos - (size3 + size5), edgeTop - size5);
                drawImage(startX + 5, width - cellPos + size3, edgeTop - size5);
            }
        }
    }

    /**
     * Floor counterpart of drawTiles, with the same direction spans and tile choice, but
     * top-anchored at height - getCellOffset(depth + 1).
     */
    public void drawShadowTiles(int origin, int row, int direction) {
        int prevRow = row - 1;
        int nextRow = row + 1;
        for (int depth = row; depth >= row - 1; depth = depth - 1) {
            int tile = origin + depth;
            getCellSize(depth);
            if (depth > 5) {
                tile = 5 + origin;
                getCellSize(depth);
            }
            int rowTop = height - getCellOffset(depth + 1);
            int step = getCellSize(depth);
            switch (direction) {
            case 0 :
            int from = getCellPosition(prevRow);
            int to =  getCellPosition(nextRow);
            for (int x = from; x <= to; x = x + step){
                drawImage(tile, x, rowTop);
            }
            break;
            case 1 :
            from =  width - getCellPosition(nextRow) - step;
             to =  width - getCellPosition(prevRow) - step;
            for (int x = to; x >= from; x = x - step) {
                drawImage(tile, x, rowTop);
            }
            break;
            case 2 :
            from = 0;
             to =  getCellPosition(nextRow);
            for (int x = from; x <= to; x = x + step) {
                drawImage(tile, x, rowTop);
            }
            break;
            case 3 :
            from =  getCellPosition(nextRow);
            to =  width;
            for (int x = from; x <= to; x = x + step){
                drawImage(tile, x, rowTop);
            }
            break;
            case 5 :
            from =  getCellPosition(prevRow - 2);
            to =  getCellPosition(nextRow);
            for (int x = from; x <= to; x = x + step) {
                drawImage(tile, x, rowTop);
            }
            break;
            case 6 :
            from =  width - getCellPosition(nextRow) - step;
             to =  width - getCellPosition(prevRow - 2) - step;
             for (int x = to; x >= from; x = x - step) {
                 drawImage(tile, x, rowTop);
            }
            break;
            }
        }
    }

    /**
     * Tile bank indices 0 to 5 select a group of six tiles (bank × 6); out-of-range banks fall
     * back to tile 0. leftSpriteStart 0 draws four full-height columns of depth-0 tiles around the
     * centre plus four depth-1 columns outside them, then corner triangles. Any other value swaps
     * the depths and uses separate left and right banks.
     */
    public void drawCorners(int leftSpriteStart, int leftStartCellIndex, int rightStartCellIndex) {
        int leftTile = 0;
        int rightTile = 0;
        if (leftStartCellIndex >= 0 && leftStartCellIndex < 6) {
            leftTile = leftStartCellIndex * 6;
        }
        if (rightStartCellIndex >= 0 && rightStartCellIndex < 6) {
            rightTile = rightStartCellIndex * 6;
        }

        int centerX = width / 2;
        if (leftSpriteStart == 0) {
            int outerSize = getCellSize(0);
            int near = outerSize;
            int far = outerSize << 1;
            int innerStart = far;
            // With outerSize 41, the columns start at centerX - 41 and centerX - 82 on the left
            // and at centerX and centerX + 41 on the right. The inner loop then adds 38-wide
            // columns at centerX - 120, centerX - 158, centerX + 82 and centerX + 120.
            for (int y = 0; y < height; y += outerSize) {
                drawImage(leftTile, centerX - near, y);
                drawImage(leftTile, centerX - far, y);
                drawImage(leftTile, centerX - outerSize + near, y);
                drawImage(leftTile, centerX - outerSize + far, y);
            }
            int innerSize = getCellSize(1);
            int innerNear = innerStart + innerSize;
            int innerFar = innerStart + (innerSize << 1);
            for (int y = 0; y < height; y += innerSize) {
                drawImage(leftTile + 1, centerX - innerNear, y);
                drawImage(leftTile + 1, centerX - innerFar, y);
                drawImage(leftTile + 1, centerX - innerSize + innerNear, y);
                drawImage(leftTile + 1, centerX - innerSize + innerFar, y);
            }
            // The triangles reach down 17% of the height, in integer arithmetic (a height of 200
            // gives 34). Each one fans from a point on the side border to half of the top or
            // bottom edge, with theme 0 at the top and theme 1 at the bottom.
            int slope = height * 17 / 100;
            setThemeColor(0);
            drawOutline(0, slope, 0, slope, 0, 0, halfWidth, 0);
            drawOutline(width, slope, width, slope, halfWidth, 0, width, 0);
            setThemeColor(1);
            drawOutline(0, height - slope, 0, height - slope, 0, height, halfWidth, height);
            drawOutline(width, height - slope, width, height - slope, halfWidth, height, width, height);
            return;
        }
        int outerSize = getCellSize(1);
        int near = outerSize;
        int far = outerSize << 1;
        int innerStart = far;
        // Swapped layout: the depth-1 columns (38 wide) sit next to the centre at centerX - 38,
        // centerX - 76, centerX and centerX + 38, and the depth-0 columns (41 wide) sit outside
        // them at centerX - 117, centerX - 158, centerX + 76 and centerX + 117.
        for (int y = 0; y < height; y += outerSize) {
            drawImage(leftTile + 1, centerX - near, y);
            drawImage(leftTile + 1, centerX - far, y);
            drawImage(rightTile + 1, centerX - outerSize + near, y);
            drawImage(rightTile + 1, centerX - outerSize + far, y);
        }
        int innerSize = getCellSize(0);
        int innerNear = innerStart + innerSize;
        int innerFar = innerStart + (innerSize << 1);
        for (int y = 0; y < height; y += innerSize) {
            drawImage(leftTile, centerX - innerNear, y);
            drawImage(leftTile, centerX - innerFar, y);
            drawImage(rightTile, centerX - innerSize + innerNear, y);
            drawImage(rightTile, centerX - innerSize + innerFar, y);
        }
        // One triangle per edge, pointing from a run between 37% and 63% of the width on the
        // border to a point at halfWidth that is 4% of the height inside.
        int slope = (height << 2) / 100;
        int inset = width * 37 / 100;
        setThemeColor(0);
        drawOutline(halfWidth, slope, halfWidth, slope, inset, 0, width - inset, 0);
        setThemeColor(1);
        drawOutline(halfWidth, height - slope, halfWidth, height - slope, inset, height, width - inset, height);
    }

    /**
     * Fills the rectangle bounded by a depth's position and offset on all four sides with the tile
     * of that depth, capping the sprite index at 5, then paints a theme-1 strip two steps tall
     * under its bottom. Example, centerSprite 3: x from 101 to width - 101 and y from 75 to height
     * - 75 in 19-pixel steps. A cellStart outside 0 to 5 draws tile 0.
     */
    public void drawGrid(int centerSprite, int cellStart) {
        int spriteIndex = 0;
        int tile = 0;
        if (centerSprite > 5) {
            spriteIndex = 5;
        } else {
            spriteIndex = centerSprite;
        }
        if (cellStart >= 0 && cellStart < 6) {
            tile = cellStart * 6 + spriteIndex;
        }
        int left = getCellPosition(centerSprite);
        int right = width - getCellPosition(centerSprite);
        int top = getCellOffset(centerSprite);
        int bottom = height - top;
        int step = getCellSize(spriteIndex);
        // A depth index above 6 yields 99 for position, offset and step, so the loops then start
        // at 99 and step in 99-pixel units.
        for (int x = left; x < right; x += step) {
            for (int y = top; y < bottom; y += step) {
                drawImage(tile, x, y);
            }
        }
        setThemeColor(1);
        fillRect(left, bottom, right - left + step, step<<1);
        return;
    }

    /**
     * Draws a wall block of columns on one side, chosen by cellStart (0, 1 or 2; any other value
     * draws no tiles), with rightStart < 1 and rightStart ≥ 1 picking opposite sides for each
     * layout, then paints the ceiling and floor bands. A negative leftStart keeps tile bank 0.
     */
    public void drawEdges(int rightStart, int cellStart, int leftStart, int leftSpriteStart) {
        int tileBase = 0;
        int firstX = 0;
        if (leftStart >= 0) {
            tileBase = leftStart * 6;
        }
        switch (cellStart) {
        case 0 : {
            int size = getCellSize(0);
            if (rightStart < 1) {
                firstX = 0;
            } else {
                // Four 41-wide columns take 164 pixels, so this places the block flush with the
                // right border.
                firstX = width - 0 - (size << 2);
            }
            for (int y = 0; y < height; y += size) {
                drawImage(tileBase + 0, firstX, y);
                drawImage(tileBase + 0, firstX + size, y);
                drawImage(tileBase + 0, firstX + (size + size), y);
                drawImage(tileBase + 0, firstX + (size + size + size), y);
            }
            break;
        }
        case 1 : {
            int outerSize = getCellSize(0);
            int midSize = getCellSize(1);
            int innerSize = getCellSize(2);
            int midX;
            // Layout 1 puts two 21-wide columns at one border and three 38-wide columns at the
            // other end of the screen. With rightStart < 1 the pair starts at width - 42 and the
            // triple at x = 164; otherwise the pair starts at 0 and the triple at width - 278.
            if (rightStart < 1) {
                firstX = width - (innerSize << 1);
                midX = outerSize << 2;
            } else {
                firstX = 0;
                midX = width - ((outerSize << 2) + midSize * 3);
            }
            for (int y = 0; y < height; y += innerSize) {
                drawImage(tileBase + 2, firstX, y);
                drawImage(tileBase + 2, firstX + innerSize, y);
            }
            for (int y = 0; y < height; y += midSize) {
                drawImage(tileBase + 1, midX, y);
                drawImage(tileBase + 1, midX + midSize, y);
                drawImage(tileBase + 1, midX + (midSize + midSize), y);
            }
            break;
        }
        case 2 : {
            int size = getCellSize(2);
            int margin = getCellOffset(2);
            if (rightStart < 1) {
                firstX = width - size * 7;
            } else {
                firstX = 0;
            }
            // Layout 2 draws seven 21-wide columns (147 pixels) only between the depth-2 insets,
            // 60 pixels from the top and bottom.
            for (int y = margin; y < height - margin; y += size) {
                drawImage(tileBase + 2, firstX, y);
                drawImage(tileBase + 2, firstX + size, y);
                drawImage(tileBase + 2, firstX + size + size, y);
                drawImage(tileBase + 2, firstX + size + size + size, y);
                drawImage(tileBase + 2, firstX + size + size + size + size, y);
                drawImage(tileBase + 2, firstX + size + size + size + size + size, y);
                drawImage(tileBase + 2, firstX + size + size + size + size + size + size, y);
            }
            break;
        }
        }
        // With leftSpriteStart 1, both sides get solid bands 16% of the height deep, plus
        // triangles reaching a point at halfWidth 24% deep. Otherwise a single triangle fans from
        // the side border 16% deep across half the top and bottom edges: the right half when
        // rightStart < 1 and the left half otherwise.
        if (rightStart < 1) {
            if (leftSpriteStart == 1) {
                int band = (height * 16) / 100;
                int peak = (height * 24) / 100;
                setThemeColor(0);
                fillRect(0, 0, width, band);
                drawOutline(0, band, width, band, halfWidth, peak, halfWidth, peak);
                setThemeColor(1);
                fillRect(0, height - band, width, band);
                drawOutline(0, height - band, width, height - band, halfWidth, height - peak, halfWidth, height - peak);
            } else {
                int band = (height * 16) / 100;
                setThemeColor(0);
                drawOutline(width, band, width, band, halfWidth, 0, width, 0);
                setThemeColor(1);
                drawOutline(width, height - band, width, height - band, halfWidth, height, width, height);
           }
           return;
        }
        if (leftSpriteStart == 1) {
            int band = (height * 16) / 100;
            int peak = (height * 24) / 100;
            setThemeColor(0);
            fillRect(0, 0, width, band);
            drawOutline(0, band, width, band, halfWidth, peak, halfWidth, peak);
            setThemeColor(1);
            fillRect(0, height - band, width, band);
            drawOutline(0, height - band, width, height - band, halfWidth, height - peak, halfWidth, height - peak);
        } else {
            int band = (height * 16) / 100;
            setThemeColor(0);
            drawOutline(0, band, 0, band, 0, 0, halfWidth, 0);
            setThemeColor(1);
            drawOutline(0, height - band, 0, height - band, 0, height, halfWidth, height);
        }
    }

    /**
     * Draws one side wall at a depth: side < 1 is the left side and any other value is the
     * mirrored right side. The tile is tileSet × 6 plus the depth capped at 4, and a negative
     * tileSet keeps tile 0. A full draw fills a block reach pixels wide from the wall column
     * toward the border; edgeOnly draws only the wall column. Both end with a column of tile + 1
     * for the next depth.
     */
    public void drawRow(int side, int depth, int tileSet, boolean edgeOnly) {
        int spriteIndex = 0;
        int tile = 0;
        if(depth > 4) {
            spriteIndex = 4;
        }
        else {
            spriteIndex = depth;
        }

        if(tileSet >= 0) {
            tile = tileSet * 6 + spriteIndex;
        }

        int cellPos = getCellPosition(depth);
        int nextCellPos = getCellPosition(depth + 1);
        int size = getCellSize(depth);
        int nextSize = getCellSize(depth + 1);
        int x;
        int nextX;
        if(side < 1) {
            x = cellPos;
            nextX = nextCellPos;
        }
        else {
            x = this.width - cellPos - size;
            nextX = this.width - nextCellPos - nextSize;
        }

        getCellPosition(depth);
        getCellPosition(depth - 2);
        int top = getCellOffset(depth);
        int bottom = this.height - top;
        int span = bottom - top;
        int reach;
        // reach is the distance from the border to the far side of this depth's column. For depth
        // 1 it is 41 - 0 + 38 = 79, so the left-side loop draws at dx = 0 and 38, giving x = 42
        // and x = 4.
        if(depth > 1) {
          reach = this.getCellPosition(depth) - this.getCellPosition(0) + size;
        }
        else {
          reach = this.getCellPosition(depth) - this.getCellPosition(0) + size;
        }

        if(!edgeOnly) {
            if(side < 1) {
                for(int dy = 0; dy <= span; dy += size) {
                    for(int dx = 0; dx <= reach; dx += size) {
                        // The block grows away from x, leftward on the left side and rightward on
                        // the right, with a one-pixel shift toward the border.
                        this.drawImage(tile, x - dx + 1, top + dy);
                    }
                }

                this.setThemeColor(1);
                this.fillRect(this.getCellPosition(depth) - reach, bottom, reach, reach);
            }
            else {
                for(int dy = 0; dy <= span; dy += size) {
                    for(int dx = 0; dx <= reach; dx += size) {
                        this.drawImage(tile, x + dx - 1, top + dy);
                    }
                }

                this.setThemeColor(1);
                this.fillRect(this.width - (this.getCellPosition(depth) + size), bottom, reach + size, reach);
            }
        }
        else if(depth >= 0) {
            for(int dy = 0; dy <= span; dy += size) {
                this.drawImage(tile, x, top + dy);
            }
        }

        // The next depth's column spans from its offset to the mirrored bottom offset, so its
        // height is the screen height minus twice nextTop.
        int nextTop = getCellOffset(depth + 1);
        int nextSpan = this.height - nextTop - nextTop;
        for(int dy = 0; dy <= nextSpan; dy += nextSize) {
            this.drawImage(tile + 1, nextX, nextTop + dy);
        }
    }

    /**
     * Paints the ceiling and floor trapezoids between the screen edges and the inner rectangle of
     * a depth, with theme 0 at the top and theme 1 at the bottom. The top line sits one pixel
     * above the depth's offset, and the bottom is mirrored from it. Example, depth 2: a top edge
     * from x = 80 to width - 80 at y = 59 joined to the full top border.
     */
    public void drawFrame(int depth) {
      int left = this.getCellPosition(depth);
      int right = this.width - left;
      int top = this.getCellOffset(depth) - 1;
      int bottom = this.height - top;
      this.setThemeColor(0);
      this.drawOutline(left, top, right, top, 0, 0, this.width, 0);
      this.setThemeColor(1);
      this.drawOutline(left, bottom, right, bottom, 0, this.height, this.width, this.height);
    }

    /**
     * Draws one frame centred horizontally, moved left by shift. phase 0 uses the odd frame 2 ×
     * frame + 1 and any other phase uses the even frame 2 × frame. Mode 1 centres the image
     * vertically using its real height. Other modes take the height from getRowSpan and set y to
     * height minus it: mode 0 bottom-anchors the image at that y and the rest top-anchor it there.
     * Example, frame 1 with phase 0 and mode 0: index 3, span 74, so the image's bottom sits at
     * height - 74.
     */
    public void drawSprite(int baseIndex, int reserved, int frame, int phase, int mode, int shift) {
        int spriteWidth;
        int frameIndex;
        int spriteHeight;
        if(phase == 0) {
            frameIndex = (frame << 1) + 1;
            if(mode != 1) {
                spriteHeight = this.getRowSpan(frameIndex);
            }
            else {
                spriteHeight = this.getImageHeight(baseIndex + frameIndex, 0);
            }

            spriteWidth = this.getImageWidth(baseIndex + frameIndex, 0);
        }
        else {
            frameIndex = frame << 1;
            if(mode != 1) {
                spriteHeight = this.getRowSpan(frameIndex);
            }
            else {
                spriteHeight = this.getImageHeight(baseIndex + frameIndex, 0);
            }

            spriteWidth = this.getImageWidth(baseIndex + frameIndex, 0);
        }

        int y;
        if(mode != 1) {
            y = this.height - spriteHeight;
        }
        else {
            y = this.halfHeight - (spriteHeight >> 1);
        }

        int x = this.halfWidth - (spriteWidth >> 1) - shift;
        if(mode == 0) {
            this.drawImageAnchored(baseIndex + frameIndex, x, y);
        }
        else {
            this.drawImage(baseIndex + frameIndex, x, y);
        }
    }

    /**
     * Each call either draws nine red squares around the centre and advances scrollOffset, or,
     * once the next position would pass bottomLimit - halfSize, resets it to 0 without drawing, so
     * repeated calls loop the animation. Example, depth 0: bottomLimit = height, halfSize = 21 >>
     * 1 = 10 and topLimit = 30, so drawing continues while 30 + scrollOffset ≤ height - 10.
     */
    public void drawBlood(int depth, int scrollAmount) {
        bottomLimit = height - getCellOffset(depth);
        halfSize = getCellSize(depth + 2) >> 1;
        topLimit = getCellOffset(depth + 1);
        int centerX = halfWidth;

        if (topLimit + scrollOffset <= bottomLimit - halfSize) {
            // The squares fall by scrollOffset and spread sideways by a half or a quarter of it.
            // fillRectColor leaves the red colour set for any later fill that does not set its own
            // colour.
            fillRectColor(centerX - (scrollOffset >> 1), (topLimit + 2) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX - (scrollOffset >> 1), (topLimit + 4) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX - (scrollOffset >> 1), (topLimit + 2) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX + (scrollOffset >> 2), (topLimit + 6) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX, (topLimit + 2) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX + (scrollOffset >> 2), (topLimit + 4) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX + (scrollOffset >> 1), (topLimit + 2) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX + (scrollOffset >> 1), (topLimit + 6) + scrollOffset, halfSize, halfSize, 180, 0, 0);
            fillRectColor(centerX + (scrollOffset >> 1), (topLimit + 4) + scrollOffset, halfSize, halfSize, 180,0, 0);


            scrollOffset += scrollAmount;
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * Writes the static field, so the new Graphics is used by every instance.
     */
    public void setGraphics(Graphics g) {
        this.graphics = g;
    }

    /**
     * Releases the slot first, then loads the files named file + index + ".png" for index
     * firstIndex to firstIndex + count - 1 into positions 0 to count - 1. For example, firstIndex
     * 1 and count 3 load the suffixes 1, 2 and 3 into entries 0, 1 and 2. The count is set only
     * after every image has loaded. On any exception the slot's count is reset to 0 while the
     * partly filled array stays assigned. A slot other than 0 or 1 is only released.
     */
    public void loadImages(String file, int count, int firstIndex, int slot) {
        this.releaseImages(slot);
        try {
            if(slot == 0) {
                this.images = new Image[count];
                for(int index = firstIndex; index < count + firstIndex; index++) {
                    this.images[index - firstIndex] = Image.createImage(file + index + ".png");
                }

                this.imageCount = count;
            }
            else if(slot == 1) {
                this.altImages = new Image[count];
                for(int index = firstIndex; index < count + firstIndex; index++) {
                    this.altImages[index - firstIndex] = Image.createImage(file + index + ".png");
                }

                this.altImageCount = count;
            }
        }
        catch(Exception e) {
            if(slot == 0) {
                this.imageCount = 0;
            }

            if(slot == 1) {
                this.altImageCount = 0;
            }

            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Clears each entry up to the stored count, drops the array, zeroes the count and asks the VM
     * to collect garbage. Any slot other than 0 or 1 only triggers the garbage-collection request.
     */
    public void releaseImages(int slot) {
        int index;
        if(slot == 0) {
            for(index = 0; index < this.imageCount; ++index) {
                this.images[index] = null;
            }

            this.images = null;
            this.imageCount = 0;
        }
        else if(slot == 1) {
            for(index = 0; index < this.altImageCount; ++index) {
                this.altImages[index] = null;
            }

            this.altImages = null;
            this.altImageCount = 0;
        }

        System.gc();
    }

    /**
     * A slot other than 0 or 1 returns 0. The index is not range-checked, so it must be within the
     * loaded count.
     */
    public int getImageWidth(int imageIndex, int slot) {
        int result = 0;
        if(slot == 0) {
            result = this.images[imageIndex].getWidth();
        }
        else if(slot == 1) {
            result = this.altImages[imageIndex].getWidth();
        }

        return result;
    }

    public int getImageHeight(int imageIndex, int slot) {
        int result = 0;
        if(slot == 0) {
            result = this.images[imageIndex].getHeight();
        }
        else if(slot == 1) {
            result = this.altImages[imageIndex].getHeight();
        }

        return result;
    }

    /**
     * Top-left anchor in viewport coordinates, always from slot 0.
     */
    public void drawImage(int imageIndex, int x, int y) {
        graphics.drawImage(images[imageIndex], originX + x, originY + y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Bottom-left anchor, so y is the bottom edge of the image; the ceiling methods use this to
     * hang tiles above their offset line.
     */
    public void drawImageAnchored(int imageIndex, int x, int y) {
        graphics.drawImage(images[imageIndex], originX + x, originY + y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Unlike the image and shape helpers, the two text helpers do not add the origin, so x and y
     * are absolute; drawLabel right-aligns at x.
     */
    public void drawText(String text, int x, int y) {
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawLabel(String text, int x, int y) {
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    public void fillRectColor(int x, int y, int w, int h, int r, int g, int b) {
        graphics.setColor(r, g, b);
        graphics.fillRect(originX + x, originY + y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(originX + x, originY + y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
    }

    /**
     * When the viewport starts more than 8 pixels down, the strip above it is cleared with an
     * absolute fill. Otherwise image 37 is tiled in 8-pixel steps on rows 0 and 8 of the viewport.
     * The text is then drawn in black at the four one-pixel neighbours of (2, 2), and the final
     * colour is drawn on top, giving outlined text.
     */
    public void drawHeader(String text) {
        if(originY > 8) {
           graphics.setColor(0, 0, 0);
           graphics.fillRect(0, 0, width, originY);
        }
        else {
            if(text == "") {
                return;
            }

            int x = 0;
            while(x < width) {
               drawImage(37, x, 0);
               drawImage(37, x, 8);
               x += 8;
            }
        }

        graphics.setColor(0, 0, 0);
        drawText(text, 2, 1);
        drawText(text, 2, 3);
        drawText(text, 1, 2);
        drawText(text, 3, 2);
        graphics.setColor(0xFF, 0xFF, 0x80);
        drawText(text, 2, 2);
    }

    /**
     * Theme 0 is used for top fills (ceiling side) and any other value for bottom fills (floor
     * side); the colour stays set for the drawOutline or fillRect calls that follow.
     */
    public void setThemeColor(int theme) {
        if (theme == 0) {
            graphics.setColor(24, 0, 0);
        } else {
            graphics.setColor(56, 56, 24);
        }
    }

    /**
     * Splits the viewport into a theme-0 upper half and a theme-1 lower half, each halfHeight
     * tall.
     */
    public void drawBackdrop() {
        setThemeColor(0);
        fillRect(0, 0, width, halfHeight);
        setThemeColor(1);
        fillRect(0, halfHeight, width, halfHeight);
    }
}
