/*
 * Shows the help layout with a localized title and a close button whose listener is
 * HelpCloseClickListener.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_web);
        ((TextView) findViewById(R.id.done_title)).setText(this.getString(R.string.help));
        findViewById(R.id.done_close).setOnClickListener(new HelpCloseClickListener(this));
    }
}
