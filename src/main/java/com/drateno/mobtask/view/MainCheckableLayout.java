/*
 * RelativeLayout counterpart of CheckableLinearLayout: it stores a checked flag and adds
 * android:state_checked to its drawable state, so selectors on the layout follow setChecked and
 * toggle.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class MainCheckableLayout extends RelativeLayout implements Checkable {
    private static final int[] checkedStateSet = {
        android.R.attr.state_checked
    };
    private boolean checked = false;
    
    public MainCheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	@Override
	public boolean isChecked() {
		return checked;
	}

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
	// Reserves one more slot than requested to hold the merged checked state.
	int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	if (isChecked()) mergeDrawableStates(drawableState, checkedStateSet);
        return drawableState;
    }

	@Override
	public void setChecked(boolean checked) {
		if(checked != this.checked){
			this.checked = checked;
			// Skipped when the value is unchanged, which avoids needless drawable refreshes.
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
