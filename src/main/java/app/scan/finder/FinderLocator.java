package app.scan.finder;

import com.google.zxing.NotFoundException;

import app.scan.core.Point;
import app.scan.core.PointCallback;
import app.scan.core.matrix.BitMatrix;
import app.scan.core.util.common.Utils;

/**
 * This class attempts to find patterns in a QR Code.
 */
public class FinderLocator {

    public final BitMatrix image;
    /**
     * The result callback
     */
    public PointCallback callback;

    public FinderLocator(BitMatrix image) {
        this.image = image;
    }

    /**
     * The pattern spans seven modules, so each run is divided by 7, or both together by 14. If one
     * run is NaN the other is used alone; if both are, the result is NaN. Example: runs 28 and 30
     * give 58 / 14 ≈ 4.14.
     */
    public final float estimateModuleSize(Point topLeft, Point topRight) {
        float leftRun = this.blackWhiteBlackRunLengthBothWays(
                (int) topLeft.x,
                (int) topLeft.y,
                (int) topRight.x,
                (int) topRight.y
        );
        float rightRun = this.blackWhiteBlackRunLengthBothWays(
                (int) topRight.x,
                (int) topRight.y,
                (int) topLeft.x,
                (int) topLeft.y
        );
        if (Float.isNaN(leftRun)) {
            return rightRun / 7.0f;
        }
        if (Float.isNaN(rightRun)) {
            return leftRun / 7.0f;
        }
        return (leftRun + rightRun) / 14.0f;
    }

    /**
     * @param moduleSize estimated module size so far
     * @param startX     x coordinate to start search
     * @param startY     y coordinate to start search
     * @param ratio      multiple of the module size that bounds the search region
     * @return {@link FinderPattern} if found
     * @throws NotFoundException if not found
     */
    public final FinderPattern find(float moduleSize, int startX, int startY, float ratio)
            throws NotFoundException {

        // Half the side of the search square, clamped to the image. Example: moduleSize 4 and
        // ratio 4 give i = 16, a region up to 32 pixels wide.
        int i = (int) (ratio * moduleSize);
        int left = Math.max(0, startX - i);
        int width = Math.min(this.image.width - 1, startX + i) - left;
        // A region under three modules cannot hold a white, black, white run.
        if (width < 3 * moduleSize) {
            throw NotFoundException.G0;
        }
        int top = Math.max(0, startY - i);
        int height = Math.min(this.image.height - 1, startY + i) - top;
        if (height < 3 * moduleSize) {
            throw NotFoundException.G0;
        }

        CandidateSearch search = new CandidateSearch(
                image,
                left,
                top,
                width,
                height,
                moduleSize,
                callback
        );

        int maxJ = search.minX + search.width;
        int middleI = search.minY + (search.height / 2);

        int[] stateCount = new int[3];
        for (int iGen = 0; iGen < search.height; iGen++) {
            // Search from middle outwards
            // Middle out, starting at centerY
            int jGen = (iGen & 0x01) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2);
            int y = middleI + jGen;

            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            // Skip non-black pixels from the left
            int x = search.minX;
            // Leading white is skipped, so the first black run of a row starts with a zero left
            // count.
            while (x < maxJ && !search.image.get(x, y)) {
                x++;
            }
            int currentState = 0;
            while (x < maxJ) {
                if (search.image.get(x, y)) {
                    // Black pixel
                    if (currentState == 1) { // Counting black pixels
                        stateCount[currentState]++;
                    } else { // Counting white pixels
                        if (currentState == 2) { // A winner?
                            if (search.isModuleSizeConsistent(stateCount)) { // Yes
                                FinderPattern confirmed = search.handlePossibleCenter(
                                        stateCount,
                                        y,
                                        x
                                );
                                if (confirmed != null) {
                                    return confirmed;
                                }
                            }
                            // Slide by one run: the trailing white becomes the leading white, and
                            // the current black pixel starts the next center.
                            stateCount[0] = stateCount[2];
                            stateCount[1] = 1;
                            stateCount[2] = 0;
                            currentState = 1;
                        } else {
                            stateCount[++currentState]++;
                        }
                    }
                } else { // Non-black pixel
                    if (currentState == 1) { // Black center ended
                        currentState++;
                    }
                    stateCount[currentState]++;
                }
                x++;
            }
            // A run cut off by the region edge is still checked, using maxJ as its end.
            if (search.isModuleSizeConsistent(stateCount)) {
                FinderPattern confirmed = search.handlePossibleCenter(
                        stateCount,
                        y,
                        maxJ
                );
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }

        // Nothing we saw was observed and confirmed twice. If we had
        // any guess at all, return it.
        if (!search.possibleCenters.isEmpty()) {
            // Nothing was confirmed twice, so the first single sighting is returned unconfirmed.
            return search.possibleCenters.get(0);
        }

        throw NotFoundException.G0;
    }

    /**
     * This is used when figuring out how wide a pattern is when it is rotated or skewed
     */
    public final float blackWhiteBlackRunLength(int fromX, int fromY, int toX, int toY) {
        // Mild variant of Bresenham's algorithm
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        int error = -dx / 2;
        int xStep = fromX < toX ? 1 : -1;
        int yStep = fromY < toY ? 1 : -1;

        int xLimit = toX + xStep;

        boolean expectedPixel;
        int currentState = 0;
        for (int x = fromX, y = fromY; x != xLimit; x += xStep) {
            int realX = steep ? y : x;
            int realY = steep ? x : y;

            // State 0 advances at the first white pixel, state 1 at the next black, and state 2
            // returns at the white after that.
            expectedPixel = currentState == 1;
            if (expectedPixel == this.image.get(realX, realY)) {
                if (currentState == 2) {
                    return (Utils.crossPoint(x, y, fromX, fromY));
                }
                currentState += 1;
            }

            error += dy;
            if (error > 0) {
                // Stops if the minor axis reaches its end before the major axis does.
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
        }

        // Running out of line inside the last black run still yields a length, measured to one
        // step past the end point.
        if (currentState == 2) {
            return (float) Utils.crossPoint(xLimit, toY, fromX, fromY);
        }

        // NaN means fewer transitions were seen; estimateModuleSize relies on this.
        return Float.NaN;
    }

    /**
     * <p>This is used when figuring out how wide a pattern is when it is rotated or skewed
     *
     * <p>It extends that procedure by trying the run in reverse
     * also, and adding both runs.</p>
     * @param startX    start from point in relation to x axis
     * @param startY    start from point in relation to y axis
     * @param endX      end at point in relation to x axis
     * @param endY      end at point in relation to y axis
     * @return estimated block width
     */
    public final float blackWhiteBlackRunLengthBothWays(int startX, int startY, int endX, int endY) {
        float leftRun = this.blackWhiteBlackRunLength(startX, startY, endX, endY);

        // reverse direction of line
        int rdx = startX - (endX - startX);
        float leftScale = 1f;
        if (rdx < 0) {
            leftScale = (float) startX / (float) (startX - rdx);
            rdx = 0;
        } else if (rdx >= this.image.width) {
            leftScale = (float) (this.image.width - 1 - startX) / (float) (rdx - startX);
            rdx = this.image.width - 1;
        }
        int rdy = (int) (startY - (endY - startY) * leftScale);
        float rightScale = 1f;
        if (rdy < 0) {
            rightScale = (float) startY / (float) (startY - rdy);
            rdy = 0;
        } else if (rdy >= this.image.height) {
            rightScale = (float) (this.image.height - 1 - startY) / (float) (rdy - startY);
            rdy = this.image.height - 1;
        }
        rdx = (int) (startX + (rdx - startX) * rightScale);

        float rightRun = this.blackWhiteBlackRunLength(startX, startY, rdx, rdy);
        // Both runs include the start pixel, hence the subtraction of 1.
        return leftRun + rightRun - 1.0f;
    }
}
