package com.drateno.mobtask;

/**
 * Plural string ids with type byte 0x08, entries 0 to 7. Resources.getQuantityString picks the
 * singular or plural form from the count according to the current locale's rules. Format arguments
 * are passed separately from that count.
 */
public final class R$plurals {
    public static final int Nhours = 0x7f080002;
    public static final int Nminutes = 0x7f080000;
    public static final int Nmins = 0x7f080001;
    public static final int N_remaining_events = 0x7f080007;
    public static final int Nevents = 0x7f080006;
    public static final int Ndays = 0x7f080003;
    public static final int month_more_events = 0x7f080005;
    public static final int weekN = 0x7f080004;
}
