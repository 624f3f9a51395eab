/*
 * An empty interface, held by TipPopupWindow as its dismiss listener.
 */
package com.drateno.mobtask.view;

public interface PopupDismissListener 
{
}
