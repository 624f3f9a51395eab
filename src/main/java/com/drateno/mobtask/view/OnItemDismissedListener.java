package com.drateno.mobtask.view;

/**
 * Receives the index of the letter touched on a BladeView.
 */
public interface OnItemDismissedListener {
   public void onItemClick(int position);
}
