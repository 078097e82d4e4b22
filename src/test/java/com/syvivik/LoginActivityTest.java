package com.syvivik;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.server();
    }

    @Test
    public void signInWithOneDomainGoesToMainActivity() {
        Activity next = Device.signIn("solo", "solo123", 0);
        assertEquals(MainActivity.class, next.getClass());
    }
}
