/*
 * Unit-cloud rights reply: its data object only tells whether the user is a super admin.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The user's rights on the unit cloud.
 */
public class CloudUserAuthResponse extends CloudBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean isSuperAdmin;

        public boolean isIsSuperAdmin() {
            return isSuperAdmin;
        }
    }
}
