package com.drateno.mobtask.view;

/**
 * Declares no methods. RingView only keeps and null-checks its reference.
 */
public interface OnCountListener
{
}
