/*
 * Draws a one-pixel black frame around an ordinary TextView by painting four lines over it after
 * the normal text drawing.
 */
package com.renvenix.batterytest.unused;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderTextView extends TextView {

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);     
        // The top line sits at y 1, and the right and bottom lines at width minus 1 and height
        // minus 1, so all four fall inside the view bounds.
        canvas.drawLine(0, 1, this.getWidth()-1, 1, paint);
        canvas.drawLine(0, 1, 0, this.getHeight()-1,paint);
        canvas.drawLine(this.getWidth()-1, 1, this.getWidth()-1,  
                this.getHeight()-1, paint);
        canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1,  
                this.getHeight()-1, paint);
	}
public BorderTextView(Context context){
        
        super(context);
    }
    public BorderTextView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
    }
    public BorderTextView(Context context, AttributeSet attrs,int defStyle) {
        
        super(context, attrs, defStyle);
    }
}
