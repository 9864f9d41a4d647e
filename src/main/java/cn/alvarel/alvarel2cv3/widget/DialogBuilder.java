/*
 * Collects the parts of a one-button alert in one shared instance and builds a new AlertDialog on
 * each show. init resets the button and the callback, so settings from an earlier dialog never
 * carry over; this is why init comes first in every chain. show copies the listener and callback
 * into locals, so later changes to the shared instance do not reach a dialog that is already open.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-button alert: init(context, title, message), setPositiveButton, setCallback, show. A tap on
 * the button runs its listener (if any), then the callback's onConfirm.
 */
public class DialogBuilder {

    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * Created eagerly and shared by every caller; it keeps the last context given to init until
     * the next init.
     */
    private static DialogBuilder instance = new DialogBuilder();

    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogCallback callback;

    public static DialogBuilder getInstance() {
        return instance;
    }

    public DialogBuilder init(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        // Clearing these three fields keeps a previous caller's button or callback out of the next
        // dialog.
        positiveText = null;
        positiveListener = null;
        callback = null;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        final DialogInterface.OnClickListener listener = positiveListener;
        final DialogCallback confirm = callback;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs before onConfirm, and either one may be
                        // absent. AlertDialog closes the dialog itself after a positive button
                        // click.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        if (confirm != null) {
                            confirm.onConfirm();
                        }
                    }
                })
                .show();
    }
}
