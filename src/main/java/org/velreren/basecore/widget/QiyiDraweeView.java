package org.velreren.basecore.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view shown from a URI string; the URI is kept as the view's tag.
 */
public class QiyiDraweeView extends ImageView {

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uri) {
        setTag(uri);
        setImageURI(uri == null ? null : Uri.parse(uri));
    }
}
