/*
 * Keeps two settings in MyApplication.preferences. The background button opens the system document
 * picker for images; the result arrives in onActivityResult, which stores the picked URI as text
 * under bg. The subtitles box shows the stored value on creation and writes TRUE or FALSE on every
 * change.
 */
package com.jalroza.dragonlive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Chooses the main screen's background image (setting bg) and turns subtitles on or off (setting
 * ENABLE_SUBTITLES, TRUE or FALSE).
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult pick out the image picker's result.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Button backgroundButton = findViewById(R.id.btn_background);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_OPEN_DOCUMENT is what allows the persistable read permission taken when
                // the result comes back.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        // same rule as the player: empty or FALSE is off
        String subtitles = MyApplication.preferences.getString("ENABLE_SUBTITLES").trim();
        CheckBox subtitlesBox = findViewById(R.id.chk_subtitles);
        // Example: a stored "false" in lower case is not equal to FALSE, so it counts as on and
        // the box starts checked.
        subtitlesBox.setChecked(subtitles.length() != 0 && !subtitles.equals("FALSE"));
        // The listener is attached after setChecked, so loading the stored value does not write it
        // back.
        subtitlesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MyApplication.preferences.putString("ENABLE_SUBTITLES", isChecked ? "TRUE" : "FALSE");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves the stored background unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri image = data.getData();
            // keeps the right to read the image after a restart
            getContentResolver().takePersistableUriPermission(image, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MyApplication.preferences.putString("bg", image.toString());
        }
    }
}
