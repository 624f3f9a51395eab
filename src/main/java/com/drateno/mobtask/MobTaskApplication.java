/*
 * Application class that adds nothing to FrontiaApplication.
 */
package com.drateno.mobtask;

import com.baidu.frontia.FrontiaApplication;

public class MobTaskApplication extends FrontiaApplication {
}
