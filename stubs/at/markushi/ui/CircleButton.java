/* Stand-in for markushi's CircleButton: a plain android.widget.ImageView. */
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws as a plain ImageView, without the library's circle and pressed ring.
 */
public class CircleButton extends ImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
