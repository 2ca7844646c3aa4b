package com.zalnenex.humanperform.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {
}
