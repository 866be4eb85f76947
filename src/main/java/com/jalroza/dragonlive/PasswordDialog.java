/*
 * Shows a password field in an alert dialog and, when OK is pressed, compares the text with the
 * stored lock_pass setting. The setting is read at the moment of the click, not when the dialog
 * opens. The host must set a listener first; cancelling reports nothing.
 */
package com.jalroza.dragonlive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the lock password (setting lock_pass); OK tells the listener whether it was right.
 */
public class PasswordDialog extends DialogFragment {

    public interface PasswordListener {
        void onResult(boolean isPasswordCorrect);
    }

    private PasswordListener listener;

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText passwordText = new EditText(getActivity());
        // The password variation hides the typed characters and takes effect only combined with
        // the text class.
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        View dialogTitle = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.txt_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(dialogTitle)
                .setView(passwordText)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String password = MyApplication.preferences.getString("lock_pass");
                        // Exact, case-sensitive match: with lock_pass 2255, both "" and "5522"
                        // give false. If the setting is missing, equals(null) is false for every
                        // input.
                        listener.onResult(passwordText.getText().toString().equals(password));
                    }
                });
        return builder.create();
    }
}
