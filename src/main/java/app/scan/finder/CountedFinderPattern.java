/*
 * A finder pattern position with its estimated module size and the number of times it was seen.
 * The three-argument constructor starts that count at one.
 */
package app.scan.finder;

import app.scan.core.Point;

public final class CountedFinderPattern extends Point {

    public final float estimatedModuleSize;
    public final int count;

    public CountedFinderPattern(float posX, float posY, float estimatedModuleSize) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
        this.count = 1;
    }

    public CountedFinderPattern(float posX, float posY, float estimatedModuleSize, int count) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
        this.count = count;
    }



}
