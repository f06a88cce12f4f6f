// Stand-in for the support library's mediarouter-v7 MediaRouteButton (mediarouter-v7 is not
// served): a plain button with a word in place of the cast icon; no cast device is ever found behind it.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MediaRouteButton extends Button {
    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Cast");
    }
}
