/*
 * A DialogFragment whose content is set up before it is shown: a static builder creates the
 * instance and fills its fields, setters may add a view or change the buttons, and show hands it
 * to the FragmentManager. onCreateDialog then builds the AlertDialog from whichever fields are
 * set. A checkbox variant also reads and writes a boolean preference. Progress dialogs are built
 * separately, as plain ProgressDialog objects that the caller shows and dismisses.
 */
package com.norbelia.uninstallmaster.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Dialogs built by the static calls below. The values live in fields of the instance (listeners
 * aren't Parcelable); onCreateDialog turns them into an AlertDialog. A 0 title or icon means none.
 */
public class AppDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * A resource title; when non-zero it takes precedence over the title string.
     */
    private int titleId;
    private String title;
    private int icon;
    private String message;
    private int itemsId;
    /**
     * Explicit items take precedence over the itemsId array.
     */
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;
    /**
     * Ignored when a checkbox key is set, since the checkbox then takes the content view.
     */
    private View view;
    private int positiveId;
    /**
     * Text for the positive button; when set it is used instead of positiveId.
     */
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private int negativeId;
    private DialogInterface.OnClickListener negativeListener;
    private String checkLabel;
    /**
     * A non-empty key turns on the checkbox and names the preference it writes.
     */
    private String checkKey;
    private boolean checkDefault;

    /**
     * Shared start of every builder: title, icon and message only, with no buttons.
     */
    private static AppDialog build(int titleId, String title, int icon, String message) {
        AppDialog dialog = new AppDialog();
        dialog.titleId = titleId;
        dialog.title = title;
        dialog.icon = icon;
        dialog.message = message;
        return dialog;
    }

    public static AppDialog buildAlertDialog(int title, int icon, String message) {
        AppDialog dialog = build(title, null, icon, message);
        // A null listener means the OK button only dismisses.
        dialog.positiveId = android.R.string.ok;
        return dialog;
    }

    public static AppDialog buildAlertDialog(String title, int icon, String message) {
        AppDialog dialog = build(0, title, icon, message);
        dialog.positiveId = android.R.string.ok;
        return dialog;
    }

    public static AppDialog buildConfirmDialog(String title, int icon, String message, String positiveText,
                                               DialogInterface.OnClickListener listener) {
        AppDialog dialog = build(0, title, icon, message);
        dialog.positiveText = positiveText;
        dialog.positiveListener = listener;
        // Cancel has no listener, so it only dismisses.
        dialog.negativeId = android.R.string.cancel;
        return dialog;
    }

    public static AppDialog buildListItemsDialog(int title, int icon, int itemsId,
                                                 DialogInterface.OnClickListener listener) {
        AppDialog dialog = build(title, null, icon, null);
        // A string-array resource; a tapped item calls listener with its index.
        dialog.itemsId = itemsId;
        dialog.itemsListener = listener;
        return dialog;
    }

    public static AppDialog buildListItemsDialog(int title, int icon, CharSequence[] items,
                                                 DialogInterface.OnClickListener listener) {
        AppDialog dialog = build(title, null, icon, null);
        dialog.items = items;
        dialog.itemsListener = listener;
        return dialog;
    }

    /**
     * The checkbox shows label, checked as saved under key in the default SharedPreferences
     * (defValue the first time); its state is saved there at once and on every change.
     */
    public static AppDialog buildCheckBoxDialog(Context context, int title, int icon, String message,
                                                String label, String key, boolean defValue) {
        AppDialog dialog = build(title, null, icon, message);
        dialog.checkLabel = label;
        dialog.checkKey = key;
        dialog.checkDefault = defValue;
        return dialog;
    }

    /** Returns a new indeterminate ProgressDialog, not yet shown. */
    public static ProgressDialog buildProgressDialog(Context context, int title, int icon, String message,
                                                     boolean cancelable) {
        // A plain dialog, not a fragment: the caller shows and dismisses it, and it is not kept
        // across rotation.
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != 0) {
            dialog.setTitle(title);
        }
        if (icon != 0) {
            dialog.setIcon(icon);
        }
        dialog.setMessage(message);
        // Indeterminate means a spinner with no progress value.
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        positiveId = textId;
        // Cleared so that the resource id, not earlier text, labels the button.
        positiveText = null;
        positiveListener = listener;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeId = textId;
        negativeListener = listener;
    }

    public void show(FragmentManager manager) {
        // Adds the fragment with a null tag.
        show(manager, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each part is added only when set: titleId before title, items before itemsId, checkbox
        // before view, positiveText before positiveId.
        if (titleId != 0) {
            builder.setTitle(titleId);
        } else if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (icon != 0) {
            builder.setIcon(icon);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (items != null) {
            builder.setItems(items, itemsListener);
        } else if (itemsId != 0) {
            builder.setItems(itemsId, itemsListener);
        }
        if (!TextUtils.isEmpty(checkKey)) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(checkLabel);
            // Shows the saved value, or checkDefault when the key has never been written.
            checkBox.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean(checkKey, checkDefault));
            // Saves the shown state at once, so the key exists even if the user never touches it;
            // e.g. with no saved value and defValue true, true is written when the dialog opens.
            onCheckedChanged(checkBox, checkBox.isChecked());
            // Set after setChecked, so setting the initial state does not call the listener a
            // second time.
            checkBox.setOnCheckedChangeListener(this);
            builder.setView(checkBox);
        } else if (view != null) {
            builder.setView(view);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        } else if (positiveId != 0) {
            builder.setPositiveButton(positiveId, positiveListener);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, negativeListener);
        }
        return builder.create();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit writes synchronously, so a read right after the tap sees the new value.
        PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit()
                .putBoolean(checkKey, isChecked).commit();
    }
}
