/*
 * Shows the static feedback layout and adds no state or listeners of its own.
 */
package io.japp.jaltarel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class FeedbackActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }
}
