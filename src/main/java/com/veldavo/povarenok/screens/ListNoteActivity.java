package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

/** Экран списка покупок одного рецепта. */
public class ListNoteActivity extends AppCompatActivity {
}
