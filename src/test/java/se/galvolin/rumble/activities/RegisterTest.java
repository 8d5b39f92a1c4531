/*
 * Walks registration from the login screen. Three attempts hit three checks: a four-letter
 * password is refused with no screen started; a name already on the server gets the register
 * error; and an empty email raises a warning that, once answered, lets registration go through.
 * The new user is saved, then the five tutorial pages are stepped through to the game list. The
 * helpers find dialogs by title and pager pages by the text they show.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;

public class RegisterTest extends ScreenTestBase {

    @Test
    public void registerThenTutorialThenGameList() {
        // taken is registered on the server first, so the second attempt fails on the name.
        String taken = "taken" + System.nanoTime(), name = "reg" + System.nanoTime();
        server.addUser(taken, "x");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapText(login, R.string.label_register);
        RegisterActivity register = next(login, RegisterActivity.class);

        type(register, R.id.usernameEditText, taken);
        // Four letters trigger too_short_password; the five letters typed later pass that check.
        type(register, R.id.passwordEditText, "abcd");
        tapText(register, R.string.label_register);
        alert(R.string.too_short_password, AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(register).peekNextStartedActivity());

        type(register, R.id.passwordEditText, "abcde");
        type(register, R.id.emailEditText, "a@b.se");
        tapText(register, R.string.label_register);
        AlertDialog error = alert(R.string.register_error, AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.user_already_exists), shadowOf(error).getMessage().toString());

        type(register, R.id.usernameEditText, name);
        // The missing-email alert is answered with its positive button, after which the tutorial
        // opens, so a missing email does not stop registration.
        type(register, R.id.emailEditText, "");
        tapText(register, R.string.label_register);
        alert(R.string.missing_email, AlertDialog.BUTTON_POSITIVE);
        TutorialActivity tutorial = next(register, TutorialActivity.class);
        assertEquals(name, RumbleDataSource.getInstance().readUser().getUsername());

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.awesomepager);
        int[] texts = { R.string.label_tutorial_1, R.string.label_tutorial_2, R.string.label_tutorial_3, R.string.label_tutorial_4 };
        // Each next button must move the pager by exactly one page: the current item must equal i
        // before each click.
        for (int i = 0; i < texts.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            page(pager, tutorial.getString(texts[i])).findViewById(R.id.nextButton).performClick();
        }
        // The fifth page has a done button instead, and it leads to the game list.
        page(pager, tutorial.getString(R.string.label_tutorial_5)).findViewById(R.id.doneButton).performClick();
        next(tutorial, GameListActivity.class);
    }

    /**
     * Takes the dialog now showing, checks its title, presses the given button and returns the
     * dialog so the caller can check its message.
     */
    private AlertDialog alert(int title, int button) {
        AlertDialog dialog = shownDialog();
        assertEquals(context.getString(title), shadowOf(dialog).getTitle().toString());
        answer(dialog, button);
        return dialog;
    }

    /** The page of the pager that shows text. */
    private static View page(ViewPager pager, String text) {
        // Pages are found by their text rather than by child index, so the result does not depend
        // on which pages the pager holds as children, or in what order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (shows(page, text))
                return page;
        }
        throw new AssertionError("no page shows " + text);
    }

    /**
     * Searches depth first and is true at the first TextView whose text equals text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
