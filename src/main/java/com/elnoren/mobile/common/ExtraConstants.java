package com.elnoren.mobile.common;

/**
 * Shared request codes and intent extra keys. The fields are public static but not final, so they
 * are not compile-time constants and cannot serve as switch case labels.
 */
public class ExtraConstants {
    /**
     * The lettered request codes run in sequence from 0x17 to 0x32, AA and AB included; new codes
     * should continue past 0x32 to avoid collisions.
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

    public static String EXTRA_FROM = "extra_from";
    public static int REQUEST_CODE_AA = 0x31;
    public static int REQUEST_CODE_AB = 0x32;
    public static String EXTRA_FROM2 = "extra_from2";
    public static String EXTRA_FROM3 = "extra_from3";
    public static String EXTRA_FROM4 = "extra_from4";


    /**
     * These plain codes 1 to 22 overlap none of the request codes above, whose lowest value is
     * 0x17, or 23.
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

}
