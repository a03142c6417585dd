/*
 * About screen that fills a text template with the app name and version and flows that text around
 * the logo.
 */
package com.veldavo.povarenok.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.FlowTextHelper;

/** Экран «О приложении». */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        final View logo = findViewById(R.id.ivLogo);
        final TextView about = (TextView) findViewById(R.id.tvAbout);
        // The template takes two arguments: the app name, then the version from
        // Application.getVersion.
        final String text = getString(R.string.info_about_text, getString(R.string.app_name),
                ((Application) getApplication()).getVersion());

        // обтекание считается по высоте логотипа, поэтому после разметки
        logo.post(new Runnable() {
            @Override
            public void run() {
                FlowTextHelper.tryFlowText(text, logo, about, getWindowManager().getDefaultDisplay());
            }
        });
    }
}
