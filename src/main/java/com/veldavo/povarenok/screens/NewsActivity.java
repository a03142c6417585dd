package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

/** Экран новости (в том числе открытой из push-уведомления). */
public class NewsActivity extends AppCompatActivity {
}
