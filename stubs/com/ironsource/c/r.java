// Stand-in for the IronSource SDK (an ad service, not served): banner sizes.
package com.ironsource.c;

public class r {
    /** The standard 320x50 banner. */
    public static final r d = new r(320, 50);

    final int width;
    final int height;

    private r(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
