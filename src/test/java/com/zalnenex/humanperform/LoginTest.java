package com.zalnenex.humanperform;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.zalnenex.humanperform.Activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTestBase {
    @Test
    public void emptyEmailAsksForIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.enter_your_email), ShadowToast.getTextOfLatestToast());
    }
}
