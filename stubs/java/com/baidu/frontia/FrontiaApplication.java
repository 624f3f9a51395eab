/*
 * Stand-in for the push vendor's application base class, which is not served by any package
 * registry. The app only extends it; it is a plain Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
