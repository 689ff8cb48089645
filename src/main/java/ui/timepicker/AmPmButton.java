/*
 * Custom view holding two int states, amOrPm and amOrPmPressed, which are set through plain
 * setters. onDraw reads the width and draws nothing with its Paint, and setting a state does not
 * request a redraw.
 */
package ui.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class AmPmButton extends View {

    public final Paint paint = new Paint();
    public int amOrPm;
    public int amOrPmPressed;

    public AmPmButton(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        getWidth();
    }

    public void setAmOrPm(int amOrPm) {
        this.amOrPm = amOrPm;
    }

    public void setAmOrPmPressed(int amOrPmPressed) {
        this.amOrPmPressed = amOrPmPressed;
    }
}
