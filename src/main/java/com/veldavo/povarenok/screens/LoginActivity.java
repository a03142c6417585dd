package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

/** Экран входа в профиль (для кулинарной книги). */
public class LoginActivity extends AppCompatActivity {
}
