// Stand-in for androidx.percentlayout:percentlayout (PercentRelativeLayout), which no registry
// here serves. It is used as a view in layouts and lays its children out as a RelativeLayout does;
// percentage sizes are not read.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    /**
     * The library also offers a Context-only constructor; this stub doesn't.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
