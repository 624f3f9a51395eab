package com.drateno.mobtask;

/**
 * View id constants. Each value packs three parts as 0xPPTTEEEE: package byte 0x7f is the app's
 * own package, type byte 0x0b is the id type in this table, and the low 16 bits are the entry
 * index. For example, title = 0x7f0b0007 is entry 7 of type 0x0b. The values must match the
 * compiled resource table packaged with the app. Changing a number here without changing that
 * table makes findViewById return null or a different view. These are static final int
 * compile-time constants, so javac copies each value into every class that reads it. A changed
 * value reaches only the classes recompiled against it. Declaration order carries no meaning,
 * because fields are not sorted by value or by layout.
 */
public final class R$id {
    /**
     * The eight ids from none through title hold entries 0x0000 to 0x0007, the lowest in this
     * type. Ids are global across all layouts, so these short generic names are shared by every
     * layout that declares them. Renaming one affects all of those layouts together.
     */
    public static final int both = 0x7f0b0001;
    public static final int choice = 0x7f0b0006;
    public static final int dismiss = 0x7f0b0005;
    public static final int left = 0x7f0b0003;
    public static final int none = 0x7f0b0000;
    public static final int reveal = 0x7f0b0004;
    public static final int right = 0x7f0b0002;
    public static final int title = 0x7f0b0007;
    /**
     * d0_label through d6_label take consecutive entries 0x006d to 0x0073 (109 to 115), seven in
     * all, and wk_label sits just before them at 0x006c. Stepping from d0_label by an offset
     * relies on that adjacency, which holds only for this generated table.
     */
    public static final int d0_label = 0x7f0b006d;
    public static final int d1_label = 0x7f0b006e;
    public static final int d2_label = 0x7f0b006f;
    public static final int d3_label = 0x7f0b0070;
    public static final int d4_label = 0x7f0b0071;
    public static final int d5_label = 0x7f0b0072;
    public static final int d6_label = 0x7f0b0073;
    public static final int image = 0x7f0b00bd;
    public static final int pager = 0x7f0b00f1;
    public static final int progress_dialog_image = 0x7f0b009e;
    public static final int progress_text = 0x7f0b009f;
    public static final int s_title = 0x7f0b00ab;
    /**
     * Entries 0x0042 and 0x0045 are not adjacent, because the contactitem ids at 0x0043 and 0x0044
     * fall between them. Ids that share a name prefix do not form a contiguous range.
     */
    public static final int add_parter_item_checkimage = 0x7f0b0042;
    public static final int add_parter_item_selectimage = 0x7f0b0045;
    public static final int contactitem_headimage = 0x7f0b0043;
    public static final int contactitem_nametext = 0x7f0b0044;
    public static final int contactitem_phonetext = 0x7f0b0068;
    public static final int activity_calendar_layout_back = 0x7f0b000d;
    public static final int cal_frame = 0x7f0b000e;
    public static final int about_one_layout = 0x7f0b0008;
    public static final int activity_about_versiontext = 0x7f0b000a;
    public static final int activity_about_contactus = 0x7f0b000b;
    public static final int activity_about_text = 0x7f0b000c;
    public static final int activity_forgetpwdlayout_inputll = 0x7f0b000f;
    public static final int activity_forgetpwdlayout_phonenumberEdit = 0x7f0b0010;
    public static final int activity_forgetpwdlayout_nextStep = 0x7f0b0012;
    /**
     * settinglayout_feedbackrl (0x0011) sits among the forgetpwd ids. A name prefix tells nothing
     * about where an entry lands.
     */
    public static final int settinglayout_feedbackrl = 0x7f0b0011;
    public static final int activity_forgetpwdstep2layout_inputll = 0x7f0b0013;
    public static final int activity_forgetpwdstep2layout_phonenumber = 0x7f0b0014;
    public static final int activity_forgetpwdstep2layout_smscodeEdit = 0x7f0b0016;
    public static final int activity_forgetpwdstep2layout_newPwdEdit = 0x7f0b0017;
    public static final int activity_forgetpwdstep2layout_ensurePwdEdit = 0x7f0b0018;
    public static final int activity_forgetpwdstep2layout_nextStep = 0x7f0b0019;
    public static final int activity_forgetpwdstep2layout_nextStepText = 0x7f0b001a;
    public static final int activity_forgetpwdstep2layout_doneLL = 0x7f0b001b;
    public static final int add_task_guide = 0x7f0b0031;
    public static final int settinglayout_inforl = 0x7f0b0015;
    public static final int activity_registerlayout_inputll = 0x7f0b0032;
    public static final int register_tip_id = 0x7f0b0039;
    public static final int activity_registerlayout_phonenumberEdit = 0x7f0b0033;
    public static final int activity_registerlayout_nicknameEdit = 0x7f0b0034;
    public static final int activity_registerlayout_passwordEdit = 0x7f0b0036;
    public static final int activity_registerlayout_nextStep = 0x7f0b0037;
    public static final int settinglayout_signoutrl = 0x7f0b0035;
    public static final int activity_registerstep2layout_inputll = 0x7f0b0038;
    public static final int activity_registerstep2layout_phonenumber = 0x7f0b003a;
    public static final int activity_registerstep2layout_noreceive = 0x7f0b003b;
    public static final int activity_registerlayout_smscodeEdit = 0x7f0b003c;
    public static final int activity_registerstep2layout_nextStep = 0x7f0b003d;
    public static final int activity_registerstep2layout_nextStepText = 0x7f0b003e;
    public static final int activity_registerstep2layout_resend = 0x7f0b003f;
    public static final int contactitem_titletext = 0x7f0b0040;
    public static final int friendcontactlistitem_cl = 0x7f0b0041;
    public static final int desc_back = 0x7f0b0046;
    public static final int desc_edit = 0x7f0b0047;
    public static final int desc_add_image = 0x7f0b0048;
    public static final int input_num_edit = 0x7f0b0074;
    public static final int input_name_edit = 0x7f0b0075;
    public static final int add_task_edit = 0x7f0b0049;
    public static final int add_task_exptime_layout = 0x7f0b004a;
    public static final int add_task_exptime = 0x7f0b004b;
    public static final int inputll = 0x7f0b004c;
    public static final int changepwdlayout_curpwd = 0x7f0b004d;
    public static final int changepwdlayout_newpwd = 0x7f0b004e;
    public static final int changepwdlayout_ensurepwd = 0x7f0b004f;
    public static final int contact_not_login = 0x7f0b0052;
    public static final int changepwdlayout_savell = 0x7f0b0050;
    public static final int contactlist_sectiontext = 0x7f0b0053;
    public static final int contactitem_sendtagtext = 0x7f0b0054;
    /**
     * These two names differ in spelling from quickaction_content on the next line. Each must be
     * used exactly as written, because Java and layout XML resolve ids by exact name.
     */
    public static final int quickaciton_arrow_up = 0x7f0b005f;
    public static final int quickaction_content = 0x7f0b0060;
    public static final int quickaciton_arrow_down = 0x7f0b0061;
    public static final int feedbacklayout_rb1 = 0x7f0b0063;
    public static final int feedbacklayout_rb2 = 0x7f0b0064;
    public static final int feedbacklayout_rb3 = 0x7f0b0065;
    public static final int feedbacklayout_savell = 0x7f0b0066;
    public static final int feedbacklayout_edittext = 0x7f0b0067;
    public static final int userinfolayout_changepwdll = 0x7f0b005d;
    public static final int feedbacklayout_bar = 0x7f0b0062;
    public static final int contact_change_pass_rl = 0x7f0b005c;
    public static final int contact_info_phone = 0x7f0b005a;
    public static final int contact_detail_email = 0x7f0b005b;
    public static final int contact_detail_del_bt = 0x7f0b005e;
    public static final int contact_detail_name = 0x7f0b0058;
    public static final int contact_detail_nametexttag = 0x7f0b0059;
    public static final int contact_detail_nameimagetag = 0x7f0b0057;
    public static final int contact_detail_nameeditTextll = 0x7f0b0056;
    public static final int contact_detail_icon = 0x7f0b0055;
    public static final int pull_layout = 0x7f0b0134;
    public static final int refresh_view = 0x7f0b0135;
    public static final int talk_pic_layout = 0x7f0b0137;
    public static final int swipe_refresh_widget = 0x7f0b0051;
    public static final int main_refresh_view = 0x7f0b0077;
    public static final int main_listview = 0x7f0b0078;
    public static final int task_del_bt = 0x7f0b0079;
    public static final int main_list_nodata_layout = 0x7f0b007a;
    public static final int main_nodata_text = 0x7f0b007b;
    public static final int main_item_exe_name = 0x7f0b007f;
    public static final int main_task_exptime_icon = 0x7f0b008a;
    public static final int main_task_exptime = 0x7f0b008b;
    public static final int maintask_fun_contact_icon = 0x7f0b008d;
    public static final int maintask_fun_contact = 0x7f0b008f;
    public static final int maintask_fun_arrow3 = 0x7f0b0090;
    public static final int maintask_fun_phone = 0x7f0b0091;
    public static final int maintask_fun_arrow2 = 0x7f0b0092;
    public static final int maintask_fun_del = 0x7f0b0093;
    public static final int maintask_fun_arrow4 = 0x7f0b0094;
    public static final int maintask_fun_time = 0x7f0b0095;
    public static final int subtask_detail_list = 0x7f0b00d5;
    public static final int subtask_fun_time = 0x7f0b00de;
    public static final int subtask_fun_arrow4 = 0x7f0b00dd;
    public static final int subtask_fun_arrow3 = 0x7f0b00db;
    public static final int subtask_fun_arrow1 = 0x7f0b00d7;
    public static final int subtask_fun_contact_icon = 0x7f0b00d6;
    public static final int subtask_fun_contact = 0x7f0b00d8;
    public static final int subtask_fun_phone = 0x7f0b00da;
    public static final int subtask_fun_del = 0x7f0b00dc;
    public static final int subtask_fun_arrow2 = 0x7f0b00d9;
    public static final int talk_detail_scroll = 0x7f0b00e0;
    public static final int talk_detail_text = 0x7f0b00e1;
    public static final int talk_detail_image = 0x7f0b00e3;
    public static final int talk_detail_notelayout = 0x7f0b00e4;
    public static final int talk_detail_name = 0x7f0b00e5;
    public static final int talk_detail_time = 0x7f0b00e6;
    public static final int talk_detail_layout = 0x7f0b00e7;
    public static final int talk_photo_detail_image = 0x7f0b00eb;
    public static final int task_tip = 0x7f0b0086;
    public static final int task_complete_text = 0x7f0b00f5;
    public static final int subtask_detail_note = 0x7f0b00d2;
    public static final int main_task_user_state = 0x7f0b0088;
    public static final int main_task_exptime_layout = 0x7f0b0089;
    public static final int task_detail_icon = 0x7f0b00f8;
    public static final int task_detail_exptime_layout = 0x7f0b00ff;
    public static final int task_detail_exptime = 0x7f0b0100;
    public static final int task_note_icon = 0x7f0b0103;
    public static final int task_detail_item_subtask = 0x7f0b0117;
    public static final int subtask_detail_executor = 0x7f0b00c9;
    public static final int task_subtask_count = 0x7f0b0115;
    public static final int subtask_detail_expicon = 0x7f0b0124;
    public static final int subtask_detail_exptime = 0x7f0b0125;
    public static final int task_doing_num = 0x7f0b012c;
    public static final int task_done_num = 0x7f0b012f;
    public static final int task_del_num = 0x7f0b0132;
    public static final int my_layout = 0x7f0b014d;
    public static final int task_other_text = 0x7f0b0148;
    public static final int task_my_image = 0x7f0b014f;
    public static final int title_text_layout = 0x7f0b015a;
    public static final int title_arrow = 0x7f0b015b;
    public static final int contact_not_register = 0x7f0b009b;
    public static final int title_menu = 0x7f0b0157;
    public static final int subtask_time = 0x7f0b0122;
    public static final int main_list_item_icon = 0x7f0b007e;
    public static final int main_item_name = 0x7f0b0081;
    public static final int subtask_item_pb = 0x7f0b011e;
    public static final int task_detail_main = 0x7f0b00f7;
    public static final int task_detail_progressbar = 0x7f0b00fd;
    public static final int subtask_detail_progressbar = 0x7f0b0120;
    /**
     * The ids here and at subtak_detail_pro and subtak_detail_seekbartipview are spelled subtak
     * while their neighbours use subtask. A lookup under the other spelling does not compile.
     */
    public static final int subtak_detail_seekbar = 0x7f0b0121;
    public static final int subtask_detail_icon = 0x7f0b0119;
    public static final int task_add_note = 0x7f0b0101;
    public static final int subtak_detail_pro = 0x7f0b011f;
    public static final int subtak_detail_seekbartipview = 0x7f0b0128;
    public static final int subtask_detail_change1 = 0x7f0b00d0;
    public static final int title_right = 0x7f0b0154;
    public static final int task_talk_list = 0x7f0b0136;
    public static final int activity_localcontants_bladeview = 0x7f0b0025;
    public static final int main_task_progress_state_layout = 0x7f0b0084;
    public static final int userinfolayout_emailaccount = 0x7f0b0162;
    public static final int feedback_item_image = 0x7f0b00ed;
    public static final int slect_all_task = 0x7f0b0158;
    public static final int edit_task = 0x7f0b015e;
    public static final int my_failed_image = 0x7f0b0150;
    public static final int maintask_fun_arrow1 = 0x7f0b008e;
    public static final int main_task_exe_name = 0x7f0b00f9;
    public static final int task_detail_list = 0x7f0b0129;
    public static final int activity_invitecontants_bladeview = 0x7f0b0023;
    public static final int activity_invitecontants_listview = 0x7f0b0022;
    public static final int sub_item_pb_layout = 0x7f0b011b;
    public static final int task_doing = 0x7f0b012b;
    public static final int task_date = 0x7f0b0087;
    public static final int task_subtask_add = 0x7f0b0116;
    public static final int part_item_del = 0x7f0b0099;
    public static final int add_task_icon = 0x7f0b015d;
    public static final int title_text = 0x7f0b0153;
    public static final int add_emoji = 0x7f0b013e;
    public static final int activity_friendcontants_listview = 0x7f0b001d;
    public static final int activity_friendcontants_bladeview = 0x7f0b001e;
    public static final int subtask_pb_layout = 0x7f0b011c;
    public static final int edit_task_tv = 0x7f0b015f;
    public static final int task_subtask_icon = 0x7f0b0113;
    public static final int main_personal_name = 0x7f0b002b;
    public static final int title_back = 0x7f0b0152;
    public static final int main_personal_icon = 0x7f0b002a;
    public static final int part_item_name = 0x7f0b0098;
    public static final int userinfolayout_nikename = 0x7f0b0161;
    public static final int main_item_pb = 0x7f0b0082;
    public static final int main_list_item_choice = 0x7f0b007d;
    public static final int activity_friendcontants_surebt = 0x7f0b001c;
    public static final int activity_invitecontants_surebt = 0x7f0b0021;
    public static final int activity_localcontants_listview = 0x7f0b0024;
    public static final int activity_tipstagtextview = 0x7f0b0020;
    public static final int add_comment = 0x7f0b0142;
    public static final int add_comment_edit = 0x7f0b013f;
    public static final int add_emoji_layout = 0x7f0b013d;
    public static final int add_image = 0x7f0b013b;
    public static final int add_sendcontent = 0x7f0b013c;
    public static final int add_task = 0x7f0b015c;
    public static final int contact_layout = 0x7f0b002d;
    public static final int contact_phone_image = 0x7f0b009c;
    public static final int contact_phone_image1 = 0x7f0b009d;
    public static final int day_names = 0x7f0b006b;
    public static final int feedback_checkimage_grid = 0x7f0b00e9;
    public static final int feedback_confirm_title = 0x7f0b00e8;
    public static final int front = 0x7f0b007c;
    public static final int guide_button_com = 0x7f0b00f2;
    public static final int guide_button_login = 0x7f0b00f3;
    public static final int help_layout = 0x7f0b002e;
    public static final int local_contact_empty = 0x7f0b001f;
    public static final int login_line_1 = 0x7f0b00ae;
    public static final int login_line_2 = 0x7f0b00b2;
    public static final int login_line_3 = 0x7f0b00b6;
    public static final int main_drawer_front = 0x7f0b0029;
    public static final int main_drawer_layout = 0x7f0b0027;
    public static final int main_fragment = 0x7f0b0028;
    public static final int main_guide_layout = 0x7f0b0030;
    public static final int main_item_msg = 0x7f0b0080;
    public static final int main_item_pd_text = 0x7f0b0083;
    public static final int main_list_layout = 0x7f0b0076;
    public static final int month = 0x7f0b0069;
    public static final int month_name = 0x7f0b006a;
    public static final int note_edit = 0x7f0b0096;
    public static final int other_layout = 0x7f0b0147;
    public static final int part_gridview = 0x7f0b009a;
    public static final int part_item_icon = 0x7f0b0097;
    public static final int photo_send = 0x7f0b00ec;
    public static final int radio_group = 0x7f0b00ee;
    public static final int seekbar_add_text = 0x7f0b00a7;
    public static final int seekbar_tiplayout_addtag = 0x7f0b00a6;
    public static final int seekbar_tiplayout_progressendtext = 0x7f0b00a3;
    public static final int seekbar_tiplayout_progressstarttext = 0x7f0b00a1;
    public static final int seekbar_tiplayout_seekchangetiplayout = 0x7f0b00a0;
    public static final int seekbar_tiplayout_step1 = 0x7f0b00a2;
    public static final int seekbar_tiplayout_step2 = 0x7f0b00a4;
    public static final int seekbark_add_arrow = 0x7f0b00a5;
    public static final int setting_layout = 0x7f0b002f;
    public static final int settinglayout_aboutusrl = 0x7f0b00a9;
    public static final int settinglayout_calendar_rl = 0x7f0b00aa;
    public static final int settinglayout_invite = 0x7f0b00a8;
    public static final int signinlayout_activity_accountedit = 0x7f0b00b1;
    public static final int signinlayout_activity_accountlayout = 0x7f0b00af;
    public static final int signinlayout_activity_accounttag = 0x7f0b00b0;
    public static final int signinlayout_activity_forgetpwdTextView = 0x7f0b00ba;
    public static final int signinlayout_activity_headimage = 0x7f0b00ac;
    public static final int signinlayout_activity_nickname = 0x7f0b00ad;
    public static final int signinlayout_activity_pwdedit = 0x7f0b00b5;
    public static final int signinlayout_activity_pwdlayout = 0x7f0b00b3;
    public static final int signinlayout_activity_pwdtag = 0x7f0b00b4;
    public static final int signinlayout_activity_registerTextView = 0x7f0b00b9;
    public static final int signinlayout_activity_signin = 0x7f0b00b8;
    public static final int signinlayout_activity_signinlayout = 0x7f0b00b7;
    public static final int signoutalertlayout_cancel = 0x7f0b00bc;
    public static final int signoutalertlayout_ensure = 0x7f0b00bb;
    public static final int slect_all_task_tv = 0x7f0b0159;
    public static final int startup_date = 0x7f0b00c0;
    public static final int startup_end = 0x7f0b00c2;
    public static final int startup_hello = 0x7f0b00bf;
    public static final int startup_msg = 0x7f0b00c1;
    public static final int startup_page_bg = 0x7f0b00be;
    public static final int subtask_add_desc = 0x7f0b00ca;
    public static final int subtask_detail_change = 0x7f0b00cf;
    public static final int subtask_detail_creator = 0x7f0b00c8;
    public static final int subtask_detail_creator_image = 0x7f0b00cc;
    public static final int subtask_detail_exe_image = 0x7f0b00ce;
    public static final int subtask_detail_exp_icon = 0x7f0b00c5;
    public static final int subtask_detail_exptime_layout = 0x7f0b0123;
    public static final int subtask_detail_image = 0x7f0b00d3;
    public static final int subtask_detail_note_layout = 0x7f0b00d1;
    public static final int subtask_detail_rl1 = 0x7f0b00c3;
    public static final int subtask_detail_rl2 = 0x7f0b00cb;
    public static final int subtask_detail_taskname = 0x7f0b00c7;
    public static final int subtask_detail_time = 0x7f0b00d4;
    public static final int subtask_detail_timetipsll = 0x7f0b00c4;
    public static final int subtask_detail_timetipstextview = 0x7f0b00c6;
    public static final int subtask_detail_vline = 0x7f0b00cd;
    public static final int subtask_exe_name = 0x7f0b011d;
    public static final int subtask_image_layout = 0x7f0b0118;
    public static final int subtask_item_name = 0x7f0b011a;
    public static final int subtask_tip = 0x7f0b0127;
    public static final int subtask_tip_image = 0x7f0b0126;
    public static final int talk_camera_layout = 0x7f0b0138;
    public static final int talk_detail_back = 0x7f0b00df;
    public static final int talk_detail_progress = 0x7f0b00e2;
    public static final int talk_gallary_layout = 0x7f0b0139;
    public static final int talk_photo_detail = 0x7f0b00ea;
    public static final int task_add_subtask = 0x7f0b0111;
    public static final int task_back_text = 0x7f0b008c;
    public static final int task_com_layout = 0x7f0b00f4;
    public static final int task_complete = 0x7f0b00fa;
    public static final int task_del = 0x7f0b0131;
    public static final int task_del_select = 0x7f0b0133;
    public static final int task_detail_image_layout = 0x7f0b0106;
    public static final int task_detail_item_maintask = 0x7f0b00f6;
    public static final int task_detail_msg_layout = 0x7f0b00ef;
    public static final int task_detail_msg_text = 0x7f0b00f0;
    public static final int task_detail_note_show = 0x7f0b0105;
    public static final int task_detail_note_space = 0x7f0b0102;
    public static final int task_detail_pbrl = 0x7f0b00fb;
    public static final int task_detail_pro = 0x7f0b00fc;
    public static final int task_detail_seekbar = 0x7f0b00fe;
    public static final int task_detail_show_add = 0x7f0b010d;
    public static final int task_detail_show_add1 = 0x7f0b0110;
    /**
     * task_detail_show_im1 through im6 are consecutive entries 0x0107 to 0x010c (263 to 268), and
     * task_detail_show_add follows at 0x010d. Any loop over them by offset depends on this exact
     * run.
     */
    public static final int task_detail_show_im1 = 0x7f0b0107;
    public static final int task_detail_show_im2 = 0x7f0b0108;
    public static final int task_detail_show_im3 = 0x7f0b0109;
    public static final int task_detail_show_im4 = 0x7f0b010a;
    public static final int task_detail_show_im5 = 0x7f0b010b;
    public static final int task_detail_show_im6 = 0x7f0b010c;
    public static final int task_detail_sub_title = 0x7f0b0114;
    public static final int task_detail_text_layout = 0x7f0b010e;
    public static final int task_doing_select = 0x7f0b012d;
    public static final int task_done = 0x7f0b012e;
    public static final int task_done_select = 0x7f0b0130;
    public static final int task_layout = 0x7f0b002c;
    public static final int task_my_icon = 0x7f0b014b;
    public static final int task_my_name = 0x7f0b014c;
    public static final int task_my_text = 0x7f0b014e;
    public static final int task_name_text = 0x7f0b012a;
    public static final int task_note = 0x7f0b010f;
    public static final int task_note_add = 0x7f0b0104;
    public static final int task_other_icon = 0x7f0b0145;
    public static final int task_other_image = 0x7f0b0149;
    public static final int task_other_name = 0x7f0b0146;
    public static final int task_subtask_space = 0x7f0b0112;
    public static final int task_talk_addll = 0x7f0b013a;
    public static final int task_talk_list_editll = 0x7f0b0141;
    public static final int task_talk_list_emojigrid = 0x7f0b0140;
    public static final int task_talk_my_layout = 0x7f0b014a;
    public static final int task_talk_other_layout = 0x7f0b0144;
    public static final int task_talk_progress = 0x7f0b0151;
    public static final int task_talk_time = 0x7f0b0143;
    public static final int task_tip_image = 0x7f0b0085;
    /**
     * The id title_layout (0x7f0b0026) and the layout title_layout (0x7f030038) share a name but
     * differ in type byte, so they never collide. R.id.title_layout and R.layout.title_layout are
     * still not interchangeable. The same applies to help_layout, add_task and talk_photo_detail,
     * which exist in both tables.
     */
    public static final int title_layout = 0x7f0b0026;
    public static final int title_right_image = 0x7f0b0155;
    public static final int title_right_text = 0x7f0b0156;
    public static final int userinfo_activity_headimage = 0x7f0b0160;
    /**
     * 0x0165 (357) is the highest entry in this type. With 358 ids declared, entries 0 through 357
     * are all taken, so a value added by hand must not reuse any of them.
     */
    public static final int verfiyuserinfodialoglayout_loadingtext = 0x7f0b0165;
    public static final int verfiyuserinfodialoglayout_userheadimage = 0x7f0b0163;
    public static final int verfiyuserinfodialoglayout_userheadimagetag = 0x7f0b0164;
    public static final int viewhomepage_image = 0x7f0b0009;
    public static final int wk_label = 0x7f0b006c;

}
