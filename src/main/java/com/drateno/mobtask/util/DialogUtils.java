/*
 * Builds the app's stock dialogs: a one-button confirm dialog, an OK/Cancel choice dialog, a
 * loading dialog and a sign-in prompt. The confirm and choice dialogs are returned unshown and
 * cannot be dismissed by tapping outside them, while the sign-in prompt is shown at once.
 */
package com.drateno.mobtask.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drateno.mobtask.R;
import com.drateno.mobtask.view.LoadingDialog;
import com.drateno.mobtask.view.TipPopupWindow;

@SuppressLint({"NewApi"})
public final class DialogUtils {
    // Holds the last window made by showLoadingDialog; each call replaces it and drops the earlier
    // reference.
    static TipPopupWindow loadingDialog;

    public static AlertDialog createConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(context.getString(R.string.ok), clickListener);
        AlertDialog confirmDialog = dialogBuilder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        return confirmDialog;
    }

    public static AlertDialog createChoiceDialog(Context context, String title, String message, DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(context.getString(R.string.ok), okClickListener).setNegativeButton(R.string.cancel, cancelClickListener);
        AlertDialog choiceDialog = dialogBuilder.create();
        choiceDialog.setCanceledOnTouchOutside(false);
        return choiceDialog;
    }

    // Returns a new LoadingDialog without showing it, so the caller must show and dismiss it.
    public static Dialog createWaitDialog(Context context) {
        Dialog waitDialog = new LoadingDialog(context);
        return waitDialog;
    }

    // OK starts SignInActivity for a result, with request code 200, from this activity; Cancel
    // just cancels the prompt.
    public static void showSignInPrompt(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.sign_in_prompt_title)).setMessage(activity.getString(R.string.sign_in_prompt_msg)).setPositiveButton(activity.getString(R.string.ok), new SignInClickListener(activity)).setNegativeButton(R.string.cancel, new CancelClickListener());
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // This method makes no show call of its own; it only creates the window and records it in the
    // static field.
    public static TipPopupWindow showLoadingDialog(Context context) {
        loadingDialog = new TipPopupWindow(context);
        return loadingDialog;
    }
}
