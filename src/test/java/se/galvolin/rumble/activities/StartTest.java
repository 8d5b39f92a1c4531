package se.galvolin.rumble.activities;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.ScreenTestBase;

public class StartTest extends ScreenTestBase {

    @Test
    public void freshInstallEndsOnTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LoginActivity.class);
    }
}
