package se.galvolin.rumble.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdjustableTextViewTest {

    @Test
    public void layoutNarrowerThanThePaddingEnds() throws Exception {
        AdjustableTextView view = new AdjustableTextView(RuntimeEnvironment.getApplication());
        view.setText("Rumble");
        view.setPadding(30, 0, 30, 0);
        view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        // Laid out on a thread of its own, so a layout that never ends fails the test instead of hanging it.
        Thread layout = new Thread(() -> view.layout(0, 0, 40, 40));
        layout.setDaemon(true);
        layout.start();
        layout.join(10000);
        assertFalse(layout.isAlive());
        assertTrue(view.getTextSize() > 0);
    }
}
