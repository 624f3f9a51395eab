/*
 * Vertical A–Z index bar that turns a finger position into a letter index, reports it to a
 * listener and highlights the touched letter. setCurSections supplies the letters that have
 * content; only those are reported, while all letters are drawn. dispatchTouchEvent updates
 * touchedIndex and invalidates the view, and onDraw reads that index to choose the highlight
 * colour.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateno.mobtask.R;

/**
 * 右侧字母索引栏
 * 
 */
public class BladeView extends View {
	
    /**
     * Public and static, so changing it affects every instance; both the touch mapping and the row
     * height divide by its length.
     */
    public static String[] letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
          "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
           "W", "X", "Y", "Z"};

    private OnItemDismissedListener listener;
	
	/**
	 * String of available letters, searched with contains; when it is null or empty, no touch is
	 * reported.
	 */
	private String curSections = null;
	
	/**
	 * -1 when nothing is touched; it can reach 26 or more when the finger moves below the bar.
	 */
	int touchedIndex = -1;
	
	Paint paint = new Paint();
	
	boolean touching = false;
    
    public BladeView(Context context) {
        super(context);
    }
 
    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurSections(String sections){
    	this.curSections = sections;
    	postInvalidate();
    }
    
    public void setOnItemClickListener(OnItemDismissedListener listener) {
        this.listener = listener;
    }

    private Handler handler = new Handler();

    private void notifySection(int index) {
        if (listener != null) {
        	listener.onItemClick(index);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	final int action = event.getAction();
        final float y = event.getY();
        final int oldTouched = touchedIndex;
        // Maps y to a row by proportion: height 520 and y 130 give 130 / 520 * 26 = 6.5, truncated
        // to 6, which is G.
        final int newTouched = (int) (y / getHeight() * letters.length);
    	switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
            // Reports only when the row changes, so moving within one letter fires once; the
            // highlight still follows letters missing from curSections.
            if (oldTouched != newTouched && !TextUtils.isEmpty(curSections)) {
                if (newTouched >= 0 && newTouched < letters.length
               		 && curSections.contains(letters[newTouched] )) {
                	notifySection(newTouched);
                }
                touchedIndex = newTouched;
                invalidate();
            }
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldTouched != newTouched && !TextUtils.isEmpty(curSections)) {
                if (newTouched >= 0 && newTouched < letters.length
               		 &&curSections.contains(letters[newTouched] )) {
                	notifySection(newTouched);
                }
                touchedIndex = newTouched;
                invalidate();
            }
			break;
		// Lifting the finger clears the highlight, so the next press reports again even on the
		// same letter.
		case MotionEvent.ACTION_UP:
			touching = false;
			touchedIndex = -1;
			invalidate();
			break;

		default:
			break;
		}
        // Returns true without calling super, so this method consumes every event and onTouchEvent
        // is not reached through this path.
        return true;
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        boolean isTouching = touching;
        
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer row height: a height of 530 gives 20, which leaves the last 10 px empty.
        int singleLetterHeight = viewHeight / letters.length;//每一个字符的高度
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#ff2f2f2f"));
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_normal));
			paint.setFakeBoldText(true);
			paint.setAntiAlias(true);
			if(i == touchedIndex){//选中的颜色
				paint.setColor(Color.parseColor("#3399ff"));
			}
			//x坐标等于中间-字符串宽度的一半.
			float xPos = viewWidth / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of each row; with 20 px rows, row i draws at 20 * (i
			// + 1).
			canvas.drawText(letters[i], xPos, singleLetterHeight * i + singleLetterHeight, paint);
			// Reset clears colour, size and bold, which is why each pass sets them all again at
			// the top.
			paint.reset();
		}
    }
}
