package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

/** Экран списка новостей. */
public class NewsListActivity extends AppCompatActivity {
}
