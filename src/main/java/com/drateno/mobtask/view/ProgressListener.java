/*
 * An interface with no methods; ProgressHandler reads it from ProgressImageView.
 */
package com.drateno.mobtask.view;

public interface ProgressListener {
}
