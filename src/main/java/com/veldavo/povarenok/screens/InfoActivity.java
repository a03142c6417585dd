package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

/** Экран «О приложении». */
public class InfoActivity extends AppCompatActivity {
}
