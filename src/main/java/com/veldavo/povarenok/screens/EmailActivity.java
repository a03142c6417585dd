/*
 * First-launch screen that asks for an email, checks it, stores it in Preferences and sends the
 * first-launch request through CheckUpdate. It also broadcasts a request for user data to related
 * apps. If a GlobalUserData event arrives through EventBus, that data is saved, and if an email is
 * then stored, the same request is sent without the user typing anything. An update answer given
 * with the positive button opens the app's store page.
 */
package com.veldavo.povarenok.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.server.CheckUpdate;
import com.veldavo.povarenok.util.GlobalUserData;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Экран ввода email при первом запуске. */
public class EmailActivity extends AppCompatActivity implements CheckUpdate.OnCheckUpdateListener {

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // Preferences is initialised before any read or write below or in the click handler.
        Preferences.init(this);
        UIUtils.mailActivity(this);

        etEmail = (EditText) findViewById(R.id.etEmail);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                // Empty or malformed input shows an error on the field, and nothing is stored or
                // sent.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError(getString(R.string.email_wrong));
                    return;
                }
                Preferences.putString(Preferences.EMAIL, email);
                CheckUpdate.sendFirstLaunchRequest(EmailActivity.this);
            }
        });

        // Registered in onCreate and unregistered in onDestroy, so user-data events are also
        // received while the screen is in the background.
        EventBus.getDefault().register(this);
        // спрашиваем пользователя у других приложений издателя (ответ придёт в AuthenticationAnswerReceiver)
        sendBroadcast(new Intent("com.mediafort.AUTH_REQUEST"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // пользователь из другого приложения издателя: входим без ввода адреса
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalUserData event) {
        Preferences.saveUserData(event.getUserData());
        // Sends the request only if an email is stored after the user data is saved. Otherwise the
        // user still has to type one.
        if (!Preferences.getString(Preferences.EMAIL).isEmpty()) {
            CheckUpdate.sendFirstLaunchRequest(this);
        }
    }

    @Override
    public void onCheckedUpdate(String value, int id) {
        // Any button other than the positive one is ignored.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
