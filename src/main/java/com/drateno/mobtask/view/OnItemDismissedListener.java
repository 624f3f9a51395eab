package com.drateno.mobtask.view;

/**
 * Receives the position of an item that has been dismissed.
 */
public interface OnItemDismissedListener {
   public void onItemDismissed(int position);
}
