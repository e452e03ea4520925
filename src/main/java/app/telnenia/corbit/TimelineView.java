/*
 * Draws a horizontal time ruler: from the top of the hour two hours before the view was built, it
 * paints a 12-hour clock label and a vertical divider at each half-hour step. Only the
 * XML-inflation constructor exists.
 */
package app.telnenia.corbit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimelineView extends View {

    Paint textPaint;
    Paint linePaint;

    Calendar startTime;

    public TimelineView(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }

    private void init(){

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(32);
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(2);

        // Fixed once at construction, so the ruler does not move with the clock: built at 14:47 it
        // starts at 12:00, though seconds and milliseconds are not cleared.
        startTime = Calendar.getInstance();

        startTime.add(Calendar.HOUR_OF_DAY,-2);
        startTime.set(Calendar.MINUTE,0);
    }

    @Override
    protected void onDraw(Canvas canvas){

        super.onDraw(canvas);

        SimpleDateFormat sdf =
                new SimpleDateFormat("hh:mm a", Locale.getDefault());

        // Working on a clone keeps startTime unchanged, so every redraw starts from the same
        // label.
        Calendar time = (Calendar)startTime.clone();

        // 20 half-hour slots, 180px apart
        for(int i=0;i<20;i++){

            String label = sdf.format(time.getTime());

            float x = i * Constants.SLOT_WIDTH;

            canvas.drawText(label,x,40,textPaint);

            // Dividers run from just below the label baseline at y 40 to the view's bottom edge.
            canvas.drawLine(
                    x,
                    50,
                    x,
                    getHeight(),
                    linePaint
            );

            time.add(Calendar.MINUTE,30);
        }
    }
}
