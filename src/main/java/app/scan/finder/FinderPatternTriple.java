/*
 * Keeps the first three entries of a pattern array as named fields, so the array needs at least
 * three elements.
 */
package app.scan.finder;

/**
 * Holds three located patterns.
 */
public final class FinderPatternTriple {
    public final CountedFinderPattern firstPattern, secondPattern, thirdPattern;

    public FinderPatternTriple(CountedFinderPattern[] threeBestRectangles) {
        this.firstPattern = threeBestRectangles[0];
        this.secondPattern = threeBestRectangles[1];
        this.thirdPattern = threeBestRectangles[2];
    }
}
