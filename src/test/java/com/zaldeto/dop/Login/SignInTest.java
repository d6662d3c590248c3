package com.zaldeto.dop.Login;

import android.content.Intent;

import com.zaldeto.dop.Backend;
import com.zaldeto.dop.TutorialPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("stubs/server/data/sample.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void signInFillsMeAndOpensTheTutorialFirst() throws Exception {
        Intent next = Backend.signIn();
        assertEquals(1, (int) Me.USER_ID);
        assertTrue(Me.USER_TOKEN.length() > 0);
        assertEquals(TutorialPagerActivity.class.getName(), next.getComponent().getClassName());
    }
}
