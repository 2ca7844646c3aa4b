package com.zalnenex.humanperform.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class CreateGroupPeoplesList extends AppCompatActivity {
}
