package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

/**
 * The S3 region of a name the region list of the new-bucket dialog shows.
 */
public class RegionUtil {
    public static Region parseRegion(String name) {
        return Region.valueOf(name);
    }
}
