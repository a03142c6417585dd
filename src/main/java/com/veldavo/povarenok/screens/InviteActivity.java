/*
 * Shows an invitation text that includes the stored email. Both the button and the back key
 * restart the app from SplashActivity in a fresh task.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.Preferences;

/** Экран приглашения после отправки email. */
public class InviteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Must run before Preferences.getString below reads the email.
        Preferences.init(this);

        ((TextView) findViewById(R.id.tvText)).setText(getString(R.string.invite_text, Preferences.getString(Preferences.EMAIL)));
        findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reuses onBackPressed, so both ways out behave the same.
                onBackPressed();
            }
        });
    }

    /**
     * Back does not pop this screen. CLEAR_TASK with NEW_TASK drops every screen of the current
     * task before the splash screen starts.
     */
    @Override
    public void onBackPressed() {
        // возвращаемся в приложение: заставка загрузит данные и откроет главный экран
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
