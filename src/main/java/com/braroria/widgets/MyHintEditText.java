/*
 * Text field that paints its own label, the hint followed by a suffix (a full-width colon by
 * default), at its left edge and pads its text so it starts after the label. Only the two-argument
 * constructor reads the styled attributes; the others leave the hint null, so onDraw adds nothing.
 * Each draw remeasures the label and resets the padding. In detail mode it also turns off clicks
 * and focus, which setIsDetail(false) gives back.
 */
package com.braroria.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.braroria.vehiclescrap.R;

public class MyHintEditText extends EditText {
	private String mHint;
	private String mSuffix;
	/**
	 * Set once, when the field first draws. For example, a field 60 px high gets text size 24 and
	 * baseline 37.
	 */
	private float height = (float)-1.0;
	private int x = -1;
	private int y = -1;
	public MyHintEditText(Context context) {
		super(context);
	}
	
	public MyHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the hint, 1 the suffix, 2 the required flag and 3 the
        // detail flag. Their order in the styleable decides which value lands where.
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MyHintEditText);   
        mHint= a.getString(0);
        if ( mHint == null ) {
        	mHint = new String();
        }
        
        mSuffix = a.getString(1);
        if ( mSuffix == null) {
        	mSuffix = "：";
        }
        
        mIsNotNull = a.getBoolean(2, false);
        mIsDetail = a.getBoolean(3, false);
        a.recycle();
	}
	
	public MyHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}
	
	public void setIsDetail(boolean value) {
		// Leaving detail mode gives back the clicks and focus that onDraw took away.
		if (mIsDetail && !value) {
			this.setClickable(true);
			this.setLongClickable(true);
			this.setFocusableInTouchMode(true);
		}
		mIsDetail = value;
	}
	
	private boolean mIsNotNull;
	private boolean mIsDetail;
	private static final int CLICK_ALL_CLICK = 1;
	private static final int CLICK_SHORT_CLICK = 2;
	private static final int CLICK_LONG_CLICK = 3;
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			// Without a label the method returns early, but the finally block still lets the base
			// class draw the text.
			if ( mHint == null ) return;
			if ( mHint.length() <= 0) return;
			
			String str = new String();
			str = mHint + mSuffix;
			if ( x == -1 ) x = 10;
			if ( y == -1) y = this.getHeight() / 2 + 7;
			if ( height == (float)-1.0) height = (float)(this.getHeight() * 0.4);
			
			Paint paint = new Paint();
			paint.setFakeBoldText(false);
		    paint.setAntiAlias(true);
		    paint.setDither(true);
		    paint.setTextSize(height);
		    if ( mIsNotNull && (mIsDetail == false)) {
		    	paint.setColor(Color.RED);
		    	// The red asterisk at x 3 marks a required field and is left out in detail mode.
		    	canvas.drawText("*", 3, y, paint);
		    }
		    
		    paint.setColor(0xFF666666);
		    canvas.drawText(str, x, y, paint);
		    // The left padding is the label's measured width plus 8.5, truncated. For example, a
		    // label 100.3 px wide gives padding 108.
		    float length = paint.measureText(str);
		    float startOfEditText = (float)(length + 8.5);
		    int right = 5;
			if (mIsDetail) {
				this.setPadding((int)startOfEditText, 2, right, 2);
			} else {
				this.setPadding((int)startOfEditText, 2, right, 2);
			}
			
			// Detail mode strips all clicks and focus on every draw. Otherwise, a field made
			// unfocusable elsewhere loses only its long clicks.
			if ( mIsDetail ) {
				disableClick(CLICK_ALL_CLICK);
				this.setFocusable(false);
			} else if ( this.isFocusable() == false) {
				disableClick(CLICK_LONG_CLICK);
			}
		}finally {
			// Runs even after an early return or an exception, so the base class draws the field's
			// text on every path.
			super.onDraw(canvas);
		}
	}
	
	private void disableClick(int style) {
		if ( CLICK_ALL_CLICK == style) {
			this.setClickable(false);
			this.setLongClickable(false);
		} else if ( CLICK_SHORT_CLICK == style) {
			this.setClickable(false);
		} else if ( CLICK_LONG_CLICK == style ) {
			this.setLongClickable(false);
		}
	}
}
