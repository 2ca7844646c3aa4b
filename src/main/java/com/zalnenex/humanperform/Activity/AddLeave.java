package com.zalnenex.humanperform.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class AddLeave extends AppCompatActivity {
}
