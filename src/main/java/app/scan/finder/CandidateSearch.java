package app.scan.finder;

import app.scan.core.PointCallback;
import app.scan.core.matrix.BitMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one pattern search within a region of the image. The
 * state count array is reused between calls.
 */
public final class CandidateSearch {

    public final BitMatrix image;
    public final List<FinderPattern> possibleCenters;
    public final int height;
    public final int width;
    public final float moduleSize;
    /**
     * Shared scratch counts for the vertical check. They are reset at the start of every
     * handlePossibleCenter call.
     */
    public final int[] crossCheckStates;
    public final int minX;
    public final int minY;
    public final PointCallback resultCallback;

    public CandidateSearch(BitMatrix image,
                           int startX,
                           int startY,
                           int width,
                           int height,
                           float moduleSize,
                           PointCallback resultCallback
    ) {
        this.image = image;
        // Holds patterns seen once. A second nearby sighting is returned instead of being added.
        this.possibleCenters = new ArrayList<>(5);
        this.minX = startX;
        this.minY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.crossCheckStates = new int[3];
        this.resultCallback = resultCallback;
    }

    /**
     * Center of the black run, given the index just past the trailing white run. Example: counts
     * {2, 3, 2} ending at 10 give 10 - 2 - 1.5 = 6.5.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return (float) (end - stateCount[2]) - stateCount[1] / 2.0f;
    }

    /**
     * <p>This is called when a horizontal scan finds a possible pattern. It will
     * re-check that there actually is a match by searching vertically.</p>
     *
     * @param stateCount count of white/black/white pixels just read
     * @param endI row in which the pattern was found
     * @param endJ end of the pattern, horizontally
     * @return {@link FinderPattern} if the pattern was seen before, otherwise null
     */
    public final FinderPattern handlePossibleCenter(final int[] stateCount,
                                                    final int endI,
                                                    final int endJ) {

        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        float centerI = centerFromEnd(stateCount, endJ);

        // Column through the horizontal center
        int startI = (int) centerI;
        // Cap for each vertical run: twice the horizontal black width. A longer run rejects the
        // candidate.
        int centerX = stateCount[1] * 2;

        // Stays NaN unless every vertical check passes.
        float centerJ = Float.NaN;

        final BitMatrix matrix = image;
        final int maxI = matrix.height;
        int[] stateCount1 = this.crossCheckStates;
        stateCount1[0] = 0;
        stateCount1[1] = 0;
        stateCount1[2] = 0;

        // Start counting up, top from center finding black center mass
        int i = endI;
        // The black center is counted upward starting at the found row. The downward pass starts
        // one row below, so that row is counted once.
        while (i >= 0 && matrix.get(startI, i) && stateCount1[1] <= centerX) {
            stateCount1[1]++;
            i--;
        }

        // If already too many modules in this state or ran off the edge:
        if (i < 0 || stateCount1[1] > centerX) {}else {

            // Continue up, top from center finding white edge
            while (i >= 0 && !matrix.get(startI, i) && stateCount1[0] <= centerX) {
                stateCount1[0]++;
                i--;
            }

            // If already too many modules in this state:
            if (stateCount1[0] <= centerX) {

                // Now also count down, bottom from center finding black center mass
                for (i = endI + 1; i < maxI && matrix.get(startI, i) && stateCount1[1] <= centerX; i++) {
                    stateCount1[1]++;
                }

                // If already too many modules in this state or ran off the edge:
                if (i == maxI || stateCount1[1] > centerX) {}else {

                    // Continue down, bottom from center finding white edge
                    while (i < maxI && !matrix.get(startI, i) && stateCount1[2] <= centerX) {
                        stateCount1[2]++;
                        i++;
                    }

                    // If already too many modules in this state:
                    if (stateCount1[2] <= centerX) {

                        int endCountTotal = stateCount1[0] + stateCount1[1] + stateCount1[2];

                        // Vertical and horizontal totals must differ by less than 40%. Example: a
                        // horizontal total of 10 accepts a vertical 13 (15 < 20) but rejects 14
                        // (20 is not < 20).
                        if (5 * Math.abs(endCountTotal - stateCountTotal) < 2 * stateCountTotal && this.isModuleSizeConsistent(stateCount1)) {
                            // i is the first row after the lower white run, as endJ is for the
                            // horizontal run.
                            centerJ = centerFromEnd(stateCount1, i);
                        }
                    }
                }
            }
        }

        if (!Float.isNaN(centerJ)) {
            // Found a candidate
            float avgModuleSize = (float) (stateCount[0] + stateCount[1] + stateCount[2]) / 3.0f;
            for (FinderPattern center : this.possibleCenters) {
                // A stored center matches when both coordinates lie within one averaged module of
                // the new one.
                boolean closeX = Math.abs(centerJ - center.y) <= avgModuleSize;
                boolean closeY = Math.abs(center.x - centerI) <= avgModuleSize;
                boolean closeR;
                {

                    float moduleSizeDiff = Math.abs(avgModuleSize - center.estimatedModuleSize);
                    // Sizes match if they differ by at most one pixel or by no more than the
                    // stored size.
                    closeR = moduleSizeDiff <= 1.0f || moduleSizeDiff <= center.estimatedModuleSize;
                }
                if (closeX && closeY && closeR) {
                    float c1 = (center.x + centerI) / 2.0f;
                    float c2 = (center.y + (float) centerJ) / 2.0f;
                    float cern = (center.estimatedModuleSize + avgModuleSize) / 2.0f;
                    // Confirmed: the merged center is returned and not stored, which ends the
                    // caller's scan.
                    return new FinderPattern(c1, c2, cern);
                }
            }
            // Hadn't found this before; save it
            FinderPattern point = new FinderPattern(centerI, centerJ, avgModuleSize);
            this.possibleCenters.add(point);
            if (this.resultCallback != null) {
                this.resultCallback.onPossibleCenter(point);
            }
        }
        return null;
    }

    /**
     * @param stateCount module counts read by a scan
     * @return true if each of the three counts is within half a module of the estimated
     * module size
     */
    public final boolean isModuleSizeConsistent(int[] stateCount) {
        // Each count must lie strictly within half a module of moduleSize. Example: moduleSize 4
        // accepts 3 to 5 and rejects 2 and 6; moduleSize 0 accepts nothing.
        float maxVariance = this.moduleSize / 2.0f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(this.moduleSize - stateCount[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }
}
