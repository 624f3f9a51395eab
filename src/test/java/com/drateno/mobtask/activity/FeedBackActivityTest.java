/*
 * Robolectric tests for the feedback screen. The send helper opens the screen, checks a type radio
 * button when one is given, types the text and taps submit. waitForToast polls until the named
 * toast shows. Blank text and a missing type are refused locally with toasts, a repeated text gets
 * the server's refusal in a dialog, and an unreachable server gives the failure toast.
 */
package com.drateno.mobtask.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.RadioButton;
import com.drateno.mobtask.R;
import com.drateno.mobtask.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: sending feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.clearData(app);
    }

    /**
     * An option of 0 means no type is checked; Android resource ids are never 0.
     */
    private FeedBackActivity send(int option, String text) {
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        if (option != 0) {
            ((RadioButton) a.findViewById(option)).setChecked(true);
        }
        ((EditText) a.findViewById(R.id.feedback_edit)).setText(text);
        a.findViewById(R.id.submit_feedback).performClick();
        return a;
    }

    /**
     * Polls, because the server's answer arrives off the main thread.
     */
    private void waitForToast(int text) {
        TestSupport.waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chosenTypeAndTextAreSentAndThanked() throws Exception {
        TestSupport.signedIn(app, "Fay");
        send(R.id.option_2, "The list forgets my sort order");
        waitForToast(R.string.feedback_success);
    }

    @Test
    public void inputIsCheckedAndFailuresAreShownAlsoWhenSignedOut() throws Exception {
        // Two spaces count as empty text even though a type is checked.
        send(R.id.option_1, "  ");
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        send(0, "No type chosen");
        assertEquals(app.getString(R.string.feedback_option_none), ShadowToast.getTextOfLatestToast());
        // Both refusals are immediate and local, one toast each.
        assertEquals(2, ShadowToast.shownToastCount());

        // signed out, sent all the same; the server refuses the same text twice: its reason is shown in a dialog
        String twice = "Twice " + TestSupport.newPhone();
        send(R.id.option_3, twice);
        waitForToast(R.string.feedback_success);
        send(R.id.option_3, twice);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You have sent this feedback already.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the server out of reach (all requests go through a proxy where nothing listens)
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            send(R.id.option_1, "Offline");
            waitForToast(R.string.feedback_fail);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
