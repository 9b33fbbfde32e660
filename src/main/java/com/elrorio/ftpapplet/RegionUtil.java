package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

public class RegionUtil {
    public static Region parseRegion(String name) {
        return Region.valueOf(name);
    }
}
