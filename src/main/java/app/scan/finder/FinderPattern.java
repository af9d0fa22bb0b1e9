package app.scan.finder;

import app.scan.core.Point;

/**
 * A located pattern center together with its estimated module size.
 */
public final class FinderPattern extends Point {

    /**
     * Pixels per module, averaged across two sightings when a pattern is confirmed.
     */
    public final float estimatedModuleSize;

    public FinderPattern(float posX, float posY, float estimatedModuleSize) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
    }


}
