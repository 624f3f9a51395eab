/*
 * Defines a TaskFragment whose view is only the inflated fragment_blank layout. Each newInstance
 * call creates a new fragment, stores it in the static instance field and returns it; onCreate
 * adds nothing beyond the superclass.
 */
package com.drateno.mobtask.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateno.mobtask.R;

public final class BlankFragment extends TaskFragment {

    private static BlankFragment instance;

    public static BlankFragment newInstance() {
        instance = new BlankFragment();
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank,null);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
