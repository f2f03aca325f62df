/*
 * Shared integer codes and string keys: request codes, plain numbered codes, source, mode and
 * screen codes, and a few EXTRA_* key strings. The numbering lets the groups follow one another:
 * CODE_1 to CODE_22 hold 1 to 22, REQUEST_CODE_A starts at 0x17 (23), REQUEST_CODE_Z ends at 0x30
 * (48), AA and AB take 0x31 and 0x32, and the later group continues from 0x33. Every field is
 * public static but not final, so none is a compile-time constant: none can be a switch case
 * label, and readers get whatever value the field holds at the time it is read.
 */
package com.elnoren.mobile.common;

public class ExtraConstants {
    /**
     * REQUEST_CODE_A to REQUEST_CODE_Z run one apart with no gaps, from 0x17 (23) to 0x30 (48); AA
     * and AB below continue at 49 and 50.
     */
    public static int REQUEST_CODE_A = 0x17;
    public static int REQUEST_CODE_B = 0x18;
    public static int REQUEST_CODE_C = 0x19;
    public static int REQUEST_CODE_D = 0x1A;

    public static int REQUEST_CODE_E = 0x1B;
    public static int REQUEST_CODE_F = 0x1C;
    public static int REQUEST_CODE_G = 0x1D;
    public static int REQUEST_CODE_H = 0x1E;
    public static int REQUEST_CODE_I = 0x1F;
    public static int REQUEST_CODE_J = 0x20;
    public static int REQUEST_CODE_K = 0x21;
    public static int REQUEST_CODE_L = 0x22;
    public static int REQUEST_CODE_M = 0x23;
    public static int REQUEST_CODE_N = 0x24;
    public static int REQUEST_CODE_O = 0x25;
    public static int REQUEST_CODE_P = 0x26;
    public static int REQUEST_CODE_Q = 0x27;
    public static int REQUEST_CODE_R = 0x28;
    public static int REQUEST_CODE_S = 0x29;
    public static int REQUEST_CODE_T = 0x2A;
    public static int REQUEST_CODE_U = 0x2B;
    public static int REQUEST_CODE_V = 0x2C;
    public static int REQUEST_CODE_W = 0x2D;
    public static int REQUEST_CODE_X = 0x2E;
    public static int REQUEST_CODE_Y = 0x2F;
    public static int REQUEST_CODE_Z = 0x30;

    /**
     * The string keys sit between the numeric codes without affecting their numbering, which
     * resumes at 0x31 on the next line.
     */
    public static String EXTRA_FROM = "extra_from";
    public static int REQUEST_CODE_AA = 0x31;
    public static int REQUEST_CODE_AB = 0x32;
    public static String EXTRA_FROM2 = "extra_from2";
    public static String EXTRA_FROM3 = "extra_from3";
    public static String EXTRA_FROM4 = "extra_from4";


    /**
     * Each CODE_n equals its own suffix, ending at 22, one below REQUEST_CODE_A (0x17 = 23), so
     * the two groups do not overlap.
     */
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;
    public static int CODE_16 = 16;
    public static int CODE_17 = 17;
    public static int CODE_18 = 18;
    public static int CODE_19 = 19;
    public static int CODE_20 = 20;
    public static int CODE_21 = 21;
    public static int CODE_22 = 22;

    /**
     * Sources, modes and screen codes passed as extras. They continue the sequence past 0x32,
     * skipping values the code uses as literal request codes (68, 99, 100, 101), so none collides.
     */
    public static int CODE_NOTICE = 0x33;
    public static int CODE_NOTICE_LIST = 0x34;
    public static int CODE_SELECTDEPT = 0x35;
    public static int CONTACT_FROM_SELECGROUPMEMBER = 0x36;
    public static int FROM_ADDJOINT_INSTRUCTION = 0x37;
    public static int FROM_ADD_MEMBER = 0x38;
    public static int FROM_CHAT_GROUPS = 0x39;
    public static int FROM_COMMON = 0x3A;
    public static int FROM_COURSE_ATTACHMENT = 0x3B;
    public static int FROM_COURSE_MISSION = 0x3C;
    public static int FROM_DYNAMIC = 0x3D;
    public static int FROM_EDIT_RECEIVER = 0x3E;
    public static int FROM_ELNOREN_FINDING = 0x3F;
    public static int FROM_FACE_TO_FACE = 0x40;
    public static int FROM_FORWARD = 0x41;
    public static int FROM_FORWARD_NOTICE = 0x42;
    public static int FROM_GROUP = 0x43;
    public static int FROM_HOMEWORK = 0x45;
    public static int FROM_MY_NOTES = 0x46;
    public static int FROM_MY_TEAM = 0x47;
    public static int FROM_NOTE = 0x48;
    public static int FROM_NOTES = 0x49;
    public static int FROM_NOTICE = 0x4A;
    public static int FROM_NOTICE_CHAT_GROUP = 0x4B;
    public static int FROM_NOTICE_CONTACTS = 0x4C;
    public static int FROM_NOTICE_RED_PACKET = 0x4D;
    public static int FROM_NOTICE_SEARCH = 0x4E;
    public static int FROM_PERSON_GROUP = 0x4F;
    public static int FROM_RECOMMEND = 0x50;
    public static int FROM_REPLY = 0x51;
    public static int FROM_REPLY_ALL = 0x52;
    public static int FROM_REPLY_MESSAGE = 0x53;
    public static int FROM_RESEND_NOTICE = 0x54;
    public static int FROM_SCHEDULE = 0x55;
    public static int FROM_SELECT_PERSON = 0x56;
    public static int FROM_SHARE = 0x57;
    public static int FROM_SHARE_NOTE = 0x58;
    public static int FROM_TOPIC_DISCUSSION = 0x59;
    /**
     * 0x5A is never used. FROM_TRANSFER shares 0x42 with both FROM_FORWARD_NOTICE and
     * NOTICE_MODE_FORWARD, so the value 0x42 alone cannot tell these three apart.
     */
    public static int FROM_TRANSFER = 0x42; // = FROM_FORWARD_NOTICE
    public static int FROM_WAIT_COMMIT = 0x5B;
    public static int MODE_ADD_MEMBER = 0x5C;
    public static int MODE_CHAT = 0x5D;
    public static int MODE_CHOOSE_MEMBER = 0x5E;
    public static int MODE_CHOOSE_PERSON = 0x5F;
    public static int MODE_CIRCLE = 0x60;
    public static int MODE_CREATE_CHAT = 0x61;
    public static int MODE_FORWARD = 0x62;
    public static int MODE_NOTE = 0x66;
    public static int MODE_NO_RECEIVER = 0x67;
    public static int MODE_PICK_PERSON = 0x68;
    public static int NOTICE_DRAFT = 0x69;
    public static int NOTICE_MODE_EDIT = 0x6A;
    /**
     * The four NOTICE_* aliases reuse FROM_* values, which leaves 0x6B to 0x6E unused;
     * NOTICE_REPLY_QUOTE resumes at 0x6F.
     */
    public static int NOTICE_MODE_FORWARD = 0x42; // = FROM_FORWARD_NOTICE
    public static int NOTICE_MODE_RESEND = 0x54; // = FROM_RESEND_NOTICE
    public static int NOTICE_REPLY = 0x51; // = FROM_REPLY
    public static int NOTICE_REPLY_ALL = 0x52; // = FROM_REPLY_ALL
    public static int NOTICE_REPLY_QUOTE = 0x6F;
    /**
     * From here the values run one apart up to UI_FLAG_HIDE_RECEIVER at 0x78 (120), the highest
     * code in the class.
     */
    public static int SELECT_TYPE_CHAT_MEMBER = 0x70;
    public static int SOURCE_NOTICE = 0x71;
    public static int TOPIC_EDITOR = 0x72;
    public static int TYPE_DRAFT = 0x73;
    public static int TYPE_EDIT = 0x74;
    public static int TYPE_REPLY = 0x75;
    public static int TYPE_REPLY_ALL = 0x76;
    public static int TYPE_REPLY_TOPIC = 0x77;
    public static int UI_FLAG_HIDE_RECEIVER = 0x78;

    /**
     * Key strings for the select type, source and UI flag; each differs from every other key
     * string in the class.
     */
    public static String EXTRA_SELECT_TYPE = "extra_select_type";
    public static String EXTRA_SOURCE = "extra_source";
    public static String EXTRA_UI_FLAG = "extra_ui_flag";

}
