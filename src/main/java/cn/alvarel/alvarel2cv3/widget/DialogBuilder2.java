/*
 * Wraps an AlertDialog.Builder so that both naming styles, set-prefixed and short, feed the same
 * builder. create or build turns the builder's current parts into a dialog held by the instance.
 * show creates the dialog first if none exists, then shows the held one. Parts set after create do
 * not reach the dialog already made unless create is called again.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog with a title, a message and two buttons. Set the parts, create, then show; or use
 * with(context).title(..).message(..).positiveButton(..).negativeButton(..).build().showDialog().
 * A button without a listener only closes the dialog.
 */
public class DialogBuilder2 {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public DialogBuilder2(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static DialogBuilder2 with(Context context) {
        return new DialogBuilder2(context);
    }

    public DialogBuilder2 setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder2 setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder2 setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public DialogBuilder2 setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public DialogBuilder2 title(String title) {
        return setTitle(title);
    }

    public DialogBuilder2 message(String message) {
        return setMessage(message);
    }

    public DialogBuilder2 positiveButton(String text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /**
     * The short form takes no listener, so this button always just closes the dialog.
     */
    public DialogBuilder2 negativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public DialogBuilder2 create() {
        // Each call makes a new dialog from the builder's current parts and replaces the held one;
        // an earlier dialog that is showing is not dismissed here.
        dialog = builder.create();
        return this;
    }

    public DialogBuilder2 build() {
        return create();
    }

    public AlertDialog getDialog() {
        // null until create, build or show has run.
        return dialog;
    }

    public void show() {
        if (dialog == null) {
            create();
        }
        dialog.show();
    }

    public void showDialog() {
        show();
    }

    public void dismiss() {
        // Does nothing before a dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
