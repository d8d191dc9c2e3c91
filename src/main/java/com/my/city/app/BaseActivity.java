package com.my.city.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The superclass of the app's full-screen activities. It sets no content of its own.
 */
public class BaseActivity extends AppCompatActivity {
}
