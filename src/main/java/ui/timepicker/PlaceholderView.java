/*
 * Custom view whose onDraw only reads its width, so it paints nothing and just takes up layout
 * space.
 */
package ui.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class PlaceholderView extends View {

    public final Paint paint = new Paint();

    public PlaceholderView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        getWidth();
    }
}
