package com.drateno.mobtask.view;

import android.view.View;

/**
 * Adapter side of PinnedHeaderListView: fills the pinned header for a row and gives the header's
 * state for each row index.
 */
public interface SwipeItemCallback
{
    void configurePinnedHeader(View header, int index);
    
    int getPinnedHeaderState(int index);
}
