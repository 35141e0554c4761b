package com.talmevan.calculator;

import androidx.appcompat.app.AppCompatActivity;

/** PLACEHOLDER: to be written (issue 3). */
public class MainActivity extends AppCompatActivity {
}
