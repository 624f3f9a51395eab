/*
 * Records the fragment class for a pager tab; arguments is always null, so the fragments are
 * created with no arguments.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;

final class TabInfo {
	private final String tag;

	final Bundle arguments;

	final Class clazz;

	TabInfo(String tag, Class clazz) {
		this.tag = tag;
		this.clazz = clazz;
		arguments = null;
	}
}
