/*
 * Empty base class; AlarmScheduler extends it and gains no members from it.
 */
package com.drateno.mobtask.util;

public class BaseScheduler {
}
