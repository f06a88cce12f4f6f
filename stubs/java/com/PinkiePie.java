// Stand-in for the ad network's PinkiePie helper (not served by any registry): ads are not
// rebuilt here, so both calls show and load nothing.
package com;

public class PinkiePie {
    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
