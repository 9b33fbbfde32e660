/*
 * Image filter that makes every pixel fully opaque by forcing the alpha byte to 0xFF and keeping
 * the colour bits.
 */
package com.elrorio.ftpapplet;

import java.awt.image.RGBImageFilter;

class OpaqueImageFilter extends RGBImageFilter {
    final ImageHolder owner;

    public OpaqueImageFilter(ImageHolder owner) {
        super();
        this.owner = owner;
        canFilterIndexColorModel = true;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
       // For example, 0x80123456 becomes 0xFF123456 and 0x00000000 becomes 0xFF000000.
       return (rgb & 0xFFFFFF) | 0xFF000000;
    }

}
