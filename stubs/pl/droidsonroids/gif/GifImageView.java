/*
 * Stand-in for android-gif-drawable's GifImageView: the real library's native decoder does not load on
 * the JVM, so here it is a plain ImageView that shows the image it is given, without animation.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only the two-argument constructor exists here, unlike the library's several.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
