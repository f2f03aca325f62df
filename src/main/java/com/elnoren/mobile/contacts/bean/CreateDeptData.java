/*
 * Models a newly created department as the server returns it: its name and a Deptconfig with the
 * ids of the bound circle and chat group, an invite code and a Config that carries the QR code URL
 * and a short link. Every type here is Serializable, because ContactsDepartmentInfo parcels
 * Deptconfig with writeSerializable.
 */
package com.elnoren.mobile.contacts.bean;

import java.io.Serializable;

/**
 * A department as the server returns it after creation, with its config: invite code, QR code
 * and the circle and chat group bound to it.
 */
public class CreateDeptData implements Serializable {

    private String name;
    private Deptconfig deptconfig;

    public String getName() {
        return name;
    }

    public Deptconfig getDeptconfig() {
        return deptconfig;
    }

    /**
     * Java serialization writes every field, so each field type, config included, must itself be
     * serializable.
     */
    public static class Deptconfig implements Serializable {
        private String deptid;
        private String circleid;
        private String chatgroupid;
        private String incode;
        private int showqrcode;
        private long expiretime;
        private Config config;

        public String getDeptid() {
            return deptid;
        }

        public String getCircleid() {
            return circleid;
        }

        public String getChatgroupid() {
            return chatgroupid;
        }

        public String getIncode() {
            return incode;
        }

        public int getShowqrcode() {
            return showqrcode;
        }

        public long getExpiretime() {
            return expiretime;
        }

        public Config getConfig() {
            return config;
        }
    }

    /**
     * Config has to be Serializable as well, or serializing a Deptconfig that holds one fails with
     * NotSerializableException.
     */
    public static class Config implements Serializable {
        private String code2url;
        private String shortlink;

        public String getShortlink() {
            return shortlink;
        }

        public String getCode2url() {
            return code2url;
        }
    }
}
