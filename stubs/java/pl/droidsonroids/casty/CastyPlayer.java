// Stand-in for Casty's player (not served by any registry): with no device connected nothing
// is loaded, and loadMediaAndPlay says so.
package pl.droidsonroids.casty;

public class CastyPlayer {
    public boolean loadMediaAndPlay(MediaData mediaData) {
        return false;
    }
}
