/*
 * Builds a multi-choice dialog from all categories and the current locked set. The checked array
 * is shared by the tap handler and the OK handler: each tap updates it, and OK turns it into the
 * list of locked ids. Nothing is saved on cancel or dismiss. The host must set a listener before
 * OK is pressed.
 */
package com.jalroza.dragonlive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.MainCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every category with a check for locked; OK stores the checks in CATEGORY_LOCK and tells the
 * listener.
 */
public class LockDialog extends DialogFragment {

    public interface LockListener {
        void onUnlocked();
    }

    private LockListener listener;

    public void setListener(LockListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All categories, locked ones included, so a locked category can be unchecked here.
        final List<MainCategory> categories = DragonLiveApp.database.getAllCategories();
        Set<Integer> locked = DragonLiveApp.database.getLockedCategories();
        String[] names = new String[categories.size()];
        // names and checked use the same indexes as categories, and both handlers rely on that
        // order.
        final boolean[] checked = new boolean[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            names[i] = categories.get(i).name;
            // Example: if the locked set holds 3, the category with id 3 starts checked.
            checked[i] = locked.contains(categories.get(i).id);
        }

        View dialogTitle = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView txtTitle = dialogTitle.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.lock);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(dialogTitle)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        // Records each tap, so OK reads the latest state.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Example: with three categories and only the second checked, lockedIds
                        // holds just the second category's id.
                        List<Integer> lockedIds = new ArrayList<>();
                        for (int c = 0; c < categories.size(); c++) {
                            if (checked[c])
                                lockedIds.add(categories.get(c).id);
                        }
                        // The full list of checked ids is passed, including those that were
                        // already locked.
                        DragonLiveApp.database.setLockedCategories(lockedIds);
                        // Runs after the save, so whatever the listener reads from the database
                        // already holds the new set.
                        listener.onUnlocked();
                    }
                });
        return builder.create();
    }
}
