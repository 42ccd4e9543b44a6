/*
 * Opens LoginActivity with both fields empty and taps Sign in; the test expects the missing user
 * name to be reported by a toast, and no backend runs for this class.
 */
package com.zaldetro.tappmc;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void signInWithoutUserNameAsksForIt() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((Button) activity.findViewById(R.id.btn_sign_in)).performClick();
        assertEquals("Enter User Name", ShadowToast.getTextOfLatestToast());
    }
}
