/*
 * Builds alert dialogs and progress dialogs. Each of the three showTryAgain overloads reduces its
 * input (a Retrofit error, a string resource or plain text) to a message string. It then passes
 * that string to show with a fixed error title, a try-again positive button and a cancel negative
 * button. show builds an AlertDialog, fills its buttons through setBuilderButtons and displays it
 * at once. buildWaitDialog only returns a configured ProgressDialog, so the caller must show it
 * and dismiss it.
 */
package br.com.zenrarel.radiodow.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import br.com.zenrarel.radiodow.R;

import retrofit.RetrofitError;

public class DialogUtils {

    /**
     * The text comes from ApplicationUtils.getMessage, so network, HTTP and unknown failures each
     * get their own wording.
     */
    public static void showTryAgain(Context context, RetrofitError error, DialogInterface.OnClickListener listener) {
        String errorMessage = ApplicationUtils.getMessage(context, error);
        showTryAgain(context, errorMessage, listener);
    }

    public static void showTryAgain(Context context, @StringRes int errorMessage, DialogInterface.OnClickListener listener) {
        String stringErrorMessage = context.getString(errorMessage);
        showTryAgain(context, stringErrorMessage, listener);
    }

    public static void showTryAgain(Context context, String error, DialogInterface.OnClickListener listener) {
        show(context, R.string.error_title, error, listener, R.string.global_try_again, R.string.global_cancel);
    }

    /**
     * Resolves the message resource to text, then hands it to the String overload that builds the
     * dialog.
     */
    public static void show(Context context, @StringRes int title, @StringRes int message, DialogInterface.OnClickListener listener, @StringRes int... buttons) {
        show(context, title, context.getString(message), listener, buttons);
    }

    public static void show(Context context, @StringRes int title, String message, DialogInterface.OnClickListener listener, @StringRes int... buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setBuilderButtons(builder, listener, buttons);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Buttons are read by position: the first becomes the positive button and gets the listener,
     * and the second becomes a negative button with no listener, so it only dismisses. Any beyond
     * the second are ignored. A null or empty array gives a single OK button. For example,
     * showTryAgain passes try_again then cancel.
     */
    private static void setBuilderButtons(AlertDialog.Builder builder, DialogInterface.OnClickListener listener, @StringRes int... buttons) {
        if(buttons == null || buttons.length <= 0) {
            builder.setPositiveButton(R.string.global_ok, listener);
        } else {
            builder.setPositiveButton(buttons[0], listener);
            if(buttons.length > 1)
                builder.setNegativeButton(buttons[1], null);
        }
    }

    public static ProgressDialog buildWaitDialog(Context context) {
        // A message of 0 means none was chosen, and it is replaced by the generic wait text below.
        return buildWaitDialog(context, 0);
    }

    public static ProgressDialog buildWaitDialog(Context context, @StringRes int message) {
        ProgressDialog progressDialog;

        // The theme is chosen by API level: AlertDialogTheme from 21 upward, and the support style
        // below that.
        if(Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(context, R.style.AlertDialogTheme);
        else
            progressDialog = new ProgressDialog(context, R.style.ProgressDialogSupportStyle);

        progressDialog.setMessage(context.getString(message == 0 ? R.string.global_wait : message));
        // Back presses and outside touches cannot close the dialog, so the caller must dismiss it
        // when the work ends.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
