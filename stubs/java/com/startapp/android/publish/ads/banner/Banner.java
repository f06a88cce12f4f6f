// Stand-in for the StartApp ad SDK's banner (not served by any registry): an empty view that the
// layouts hold, with no ad in it.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
