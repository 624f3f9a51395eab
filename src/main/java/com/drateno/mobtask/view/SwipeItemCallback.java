package com.drateno.mobtask.view;

import android.view.View;

/**
 * Reports swiped rows and gives a swipe direction for each row index.
 */
public abstract interface SwipeItemCallback
{
    public abstract void onItemSwiped(View view, int index);
    
    public abstract int getSwipeDirection(int index);
}
