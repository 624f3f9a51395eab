package com.drateno.mobtask.activity;

import android.os.Bundle;

final class TabInfo {
	private final String tag;

	final Bundle arguments;

	final Class clazz;

	TabInfo(String s, Class class1) {
		tag = s;
		clazz = class1;
		// arguments is always null here, and tag is stored but never read.
		arguments = null;
	}
}
