package io.japp.jaltarel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.jaltarel.worker.PermissionSheet;

/**
 * The launcher screen: shows the permission sheet and leads to About and Feedback.
 */
public final class MainActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_main must hold btn_about and btn_feedback, or the lookups below give null.
        setContentView(R.layout.activity_main);
        // A recreated activity gets the sheet back from the fragment manager.
        if (savedInstanceState == null) {
            // The tag names the sheet in the fragment manager.
            new PermissionSheet().show(getSupportFragmentManager(), "permission_sheet");
        }
        // Each tap starts a new activity.
        findViewById(R.id.btn_about).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        findViewById(R.id.btn_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
    }
}
