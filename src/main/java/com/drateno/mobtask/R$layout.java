package com.drateno.mobtask;

/**
 * Layout resource ids with type byte 0x03. They are passed to setContentView or
 * LayoutInflater.inflate. The 59 fields fill entries 0x0000 to 0x003a (0 to 58) with no gaps. For
 * example, activity_about = 0x7f030000 is entry 0. As with the view ids, each value must match the
 * packaged resource table, and readers see a change only after recompiling.
 */
public final class R$layout {
    public static final int full_month_by_week = 0x7f030015;
    public static final int full_month_header = 0x7f030016;
    public static final int copyquickaction = 0x7f030012;
    public static final int title_layout = 0x7f030038;
    public static final int activity_main = 0x7f030007;
    public static final int title_back_layout = 0x7f030037;
    public static final int maintask_function = 0x7f03001b;
    public static final int startup_page = 0x7f030027;
    public static final int progress_dialog = 0x7f030021;
    public static final int activity_registerlayout = 0x7f030008;
    public static final int activity_registerstep2layout = 0x7f030009;
    public static final int settinglayout = 0x7f030023;
    public static final int activity_calendar_layout = 0x7f030001;
    public static final int activity_about = 0x7f030000;
    public static final int add_parter_item = 0x7f03000a;
    public static final int help_layout = 0x7f030017;
    public static final int activity_forgetpwdlayout = 0x7f030002;
    public static final int activity_forgetpwdstep2layout = 0x7f030003;
    public static final int activity_friendcontacts = 0x7f030004;
    public static final int activity_invitefriendlayout = 0x7f030005;
    public static final int activity_localcontacts = 0x7f030006;
    public static final int contactlist_section = 0x7f03000f;
    public static final int friendcontactlistitemlayout = 0x7f030014;
    public static final int contactlistitemlayout = 0x7f030010;
    public static final int signinlayout_activity = 0x7f030024;
    public static final int contact = 0x7f03000e;
    public static final int task_name_layout = 0x7f030032;
    public static final int signoutalertlayout = 0x7f030025;
    public static final int task_detail_layout = 0x7f030031;
    public static final int task_popup = 0x7f030033;
    public static final int changepwdlayout = 0x7f03000d;
    public static final int userinfolayout = 0x7f030039;
    public static final int verfiyuserinfodialoglayout = 0x7f03003a;
    public static final int contacts_detail = 0x7f030011;
    public static final int feedbacklayout = 0x7f030013;
    public static final int add_task = 0x7f03000c;
    public static final int main_list = 0x7f030019;
    public static final int main_list_item = 0x7f03001a;
    public static final int add_subtask_desc = 0x7f03000b;
    public static final int subtask_detail_list = 0x7f030029;
    public static final int subtask_function = 0x7f03002a;
    public static final int subtask_detail = 0x7f030028;
    public static final int participant_grid = 0x7f03001e;
    public static final int part_gridview_item = 0x7f03001d;
    public static final int talk_detail = 0x7f03002b;
    public static final int input_num = 0x7f030018;
    public static final int pickup_contanct_item = 0x7f030020;
    public static final int pickup_contanct = 0x7f03001f;
    public static final int task_detail_item = 0x7f030030;
    public static final int note = 0x7f03001c;
    public static final int singleemoji = 0x7f030026;
    public static final int task_talk = 0x7f030034;
    public static final int talk_photo_detail = 0x7f03002d;
    public static final int talk_image_grid = 0x7f03002c;
    public static final int task_talk_item = 0x7f030036;
    public static final int talk_photo_item = 0x7f03002e;
    public static final int task_detail = 0x7f03002f;
    public static final int seekbartiplayout = 0x7f030022;
    public static final int task_talk_backcopy = 0x7f030035;

}
