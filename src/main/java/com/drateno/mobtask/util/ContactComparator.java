/*
 * Orders Participant objects for contact lists by a text key, ignoring case.
 */
package com.drateno.mobtask.util;

import android.text.TextUtils;

import com.drateno.mobtask.model.Participant;

import java.util.Comparator;

final class ContactComparator implements Comparator {
    ContactComparator() {
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Participant l = (Participant) lhs;
        Participant r = (Participant) rhs;
        String left;
        // The key is sortName when displayName is set, otherwise name; the two are never combined.
        if (TextUtils.isEmpty(l.displayName)) {
            left = l.name;
        } else {
            left = l.sortName;
        }
        String right;
        if (TextUtils.isEmpty(r.displayName)) {
            right = r.name;
        } else {
            right = r.sortName;
        }
        // Empty or null keys sort first and tie with each other; for example, "" against "li_"
        // gives -1, and "Bob" against "bob" gives 0.
        if (TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            return -1;
        }
        if (!TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 1;
        }
        if (TextUtils.isEmpty(left) || TextUtils.isEmpty(right) || left.compareToIgnoreCase(right) == 0) {
            return 0;
        }
        if (left.compareToIgnoreCase(right) < 0) {
            return -1;
        }
        if (left.compareToIgnoreCase(right) > 0) {
            return 1;
        }
        return 0;
    }
}
