package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

import com.veldavo.povarenok.server.CheckUpdate;

/** Экран ввода email при первом запуске. */
public class EmailActivity extends AppCompatActivity implements CheckUpdate.OnCheckUpdateListener {

    @Override
    public void onCheckedUpdate(String value, int id) {
    }
}
