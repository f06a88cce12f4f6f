// Stand-in for the Casty cast library (not served by any registry): the cast device is not
// rebuilt, so no device is ever connected and the listener never hears of one.
package pl.droidsonroids.casty;

import android.app.Activity;
import android.support.v7.app.MediaRouteButton;

public class Casty {
    private final CastyPlayer player = new CastyPlayer();

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    public static Casty create(Activity activity) {
        return new Casty();
    }

    public Casty withMiniController() {
        return this;
    }

    public boolean isConnected() {
        return false;
    }

    public void setUpMediaRouteButton(MediaRouteButton mediaRouteButton) {
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
    }
}
