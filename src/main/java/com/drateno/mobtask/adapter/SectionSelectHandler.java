/*
 * Handles side bar taps. The fragment's sectionIndexer maps the tapped index into
 * BladeView.letters to that section's first row, and the list jumps to that row.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.OnItemDismissedListener;

final class SectionSelectHandler implements OnItemDismissedListener {

    public SectionSelectHandler(ContactsFragment fragment){
        this.fragment = fragment;
    }

    private ContactsFragment fragment;


    @Override
    public void onItemClick(int position) {
        if (position >= 0 && position < BladeView.letters.length) {
            int selection = fragment.sectionIndexer.getPositionForSection(position);
            // A result of -1 is ignored.
            if (selection != -1) {
                this.fragment.listView.setSelection(selection);   //进行显示定位
            }
        }
    }
}
