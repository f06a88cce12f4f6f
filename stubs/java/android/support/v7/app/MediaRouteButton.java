// Stand-in for the support library's mediarouter-v7 MediaRouteButton (mediarouter-v7 is not
// served): a plain view; no cast device is ever found behind it.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
