// Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco:drawee): an image view that the
// style system's image render recognises. Fresco's own class needs its image pipeline set up.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
