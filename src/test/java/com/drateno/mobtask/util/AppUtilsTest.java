/*
 * Checks AppUtils.isNumeric on plain digit strings, long values, signs, spaces, separators, the
 * empty string and null. Also checks that AppUtils.isLoggedIn follows whether UserPrefs holds a
 * uid.
 */
package com.drateno.mobtask.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateno.mobtask.prefs.UserPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void numberChecksAcceptOnlyDigitStringsThatLongValueOfCanRead() {
        assertTrue(AppUtils.isNumeric("0"));
        // A 13-digit millisecond timestamp still fits in a long and passes.
        assertTrue(AppUtils.isNumeric("1418000000000"));
        assertFalse(AppUtils.isNumeric(null));
        assertFalse(AppUtils.isNumeric(""));
        assertFalse(AppUtils.isNumeric("12a"));
        // A leading minus or a space is rejected, even though Long.valueOf would read "-1".
        assertFalse(AppUtils.isNumeric("-1"));
        assertFalse(AppUtils.isNumeric(" 1"));
        // Participant keeps a mobile only when isNumeric accepts it, else "0".
        assertTrue(AppUtils.isNumeric("13800138000"));
        assertFalse(AppUtils.isNumeric(""));
        assertFalse(AppUtils.isNumeric(null));
    }

    @Test
    public void phoneCheckRejectsNonDigits() {
        assertTrue(AppUtils.isNumeric("13800138000"));
        // Dashes and a leading plus make a phone number fail the check.
        assertFalse(AppUtils.isNumeric("138-0013-800"));
        assertFalse(AppUtils.isNumeric("+8613800138"));
        assertFalse(AppUtils.isNumeric(""));
    }

    @Test
    public void anyStoredUidCountsAsLoggedIn() {
        UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
        // Clearing first guarantees no uid is stored, so the false result comes from an empty
        // store.
        prefs.clearAll();
        assertFalse(AppUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
        prefs.setUid("42");
        assertTrue(AppUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
        // A second call gives the same answer, so the check does not consume or change the stored
        // uid.
        assertTrue(AppUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
    }
}
