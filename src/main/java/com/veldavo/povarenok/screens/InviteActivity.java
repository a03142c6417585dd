package com.veldavo.povarenok.screens;

import android.support.v7.app.AppCompatActivity;

/** Экран приглашения после отправки email. */
public class InviteActivity extends AppCompatActivity {
}
