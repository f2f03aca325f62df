/*
 * Serializable record of the signed-in user as filled from the login response, read and written
 * mostly through plain getters and setters and stored whole as JSON by UserInfoStore under getId.
 * Some nested data is kept as JSON text: unitConfigInfo is parsed on each call of
 * get_unitConfigInfo, and jsonString holds the raw login JSON, which replaceFanYaDomain rewrites
 * in place. equalsUser tells two instances apart by uid and puid only, ignoring every other field.
 */
package com.elnoren.mobile.user;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.JsonParser;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user as the login response describes it. {@code id} is the server's uid,
 * {@code puid} its puid; {@code jsonString} keeps the raw login JSON (accountInfo, rights...).
 * loginState: 0 logged out, 1 logged in, 2 logged out by the user.
 */
public class UserInfo implements Serializable {

    /**
     * Public unlike the other fields; equalsUser reads it directly on the other instance, and
     * UserInfoStore uses it through getId as the primary key of the stored row.
     */
    public String id;
    private String puid;
    /** Host of the user's MOOC site, sent with notices. */
    private String moocDomain;
    private String cxId;
    private String name;
    private String uName;
    private String password;
    private String realName;
    private String nickName;
    private String email;
    private String phone;
    private String roleId;
    private String department;
    private int sex;
    private String avatarUrl;
    private String unitId;
    private String invitecode;
    private int accountType;
    private int boundAccount;
    private int rights;
    private int type;
    private int mainType;
    private int loginState;
    private boolean mirror;
    private int isNewUser;
    private int needInputCode;
    private int needIntruction;
    private int copyRight;
    private int isCertify;
    private String codeInfo;
    private String codeInfos;
    private String unitConfig;
    /**
     * JSON text rather than an object; get_unitConfigInfo turns it into a UnitConfigInfo when
     * asked.
     */
    private String unitConfigInfo;
    private String accountInfo;
    /**
     * Nested object, so Gson stores and restores it as a JSON object inside the row UserInfoStore
     * writes.
     */
    private ControlInfo controlinfo;
    /**
     * Raw login JSON; replaceFanYaDomain may replace it with a rewritten copy, so readers after
     * that call see the new URLs.
     */
    private String jsonString;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCxId() {
        return cxId;
    }

    public void setCxId(String cxId) {
        this.cxId = cxId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getBoundAccount() {
        return boundAccount;
    }

    public void setBoundAccount(int boundAccount) {
        this.boundAccount = boundAccount;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getNeedInputCode() {
        return needInputCode;
    }

    public void setNeedInputCode(int needInputCode) {
        this.needInputCode = needInputCode;
    }

    public int getNeedIntruction() {
        return needIntruction;
    }

    public void setNeedIntruction(int needIntruction) {
        this.needIntruction = needIntruction;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public int getIsCertify() {
        return isCertify;
    }

    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public String getCodeInfos() {
        return codeInfos;
    }

    public void setCodeInfos(String codeInfos) {
        this.codeInfos = codeInfos;
    }

    public String getUnitConfig() {
        return unitConfig;
    }

    public void setUnitConfig(String unitConfig) {
        this.unitConfig = unitConfig;
    }

    public String getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public void setUnitConfigInfo(String unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public ControlInfo getControlinfo() {
        return controlinfo;
    }

    public void setControlinfo(ControlInfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getId() {
        return id;
    }

    public String getMoocDomain() {
        return moocDomain;
    }

    /**
     * Changing the id changes which row UserInfoStore.update targets, since update matches on
     * getId; a row saved under the old id is then left untouched.
     */
    public void setId(String id) {
        this.id = id;
    }

    /** The unit settings kept as JSON in unitConfigInfo, or null. */
    public UnitConfigInfo get_unitConfigInfo() {
        // Null or empty text gives null without calling Gson, so callers must check for null
        // before reading unitPrivate.
        if (unitConfigInfo == null || unitConfigInfo.length() == 0) {
            return null;
        }
        // Parses anew on every call, so each call returns a separate object and changes to it are
        // not written back into unitConfigInfo.
        return JsonParser.getGson().fromJson(unitConfigInfo, UnitConfigInfo.class);
    }

    /** Same uid and puid. */
    public boolean equalsUser(UserInfo user) {
        // String.valueOf turns a null id or puid into the text "null", so two users whose ids are
        // both null count as the same uid. For example, id null and puid "7" on both sides gives
        // true, while id "12" against null gives false.
        return user != null && String.valueOf(id).equals(String.valueOf(user.id))
                && String.valueOf(puid).equals(String.valueOf(user.puid));
    }

    /**
     * Points the bound course account's login and bind URLs (accountInfo.cx_fanya) at the host
     * setting, keeping their paths and queries.
     */
    public void replaceFanYaDomain() {
        // No raw login JSON means there is nothing to rewrite; jsonString stays as it is.
        if (jsonString == null || jsonString.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject accountInfo = json.optJSONObject("accountInfo");
            JSONObject fanya = accountInfo == null ? null : accountInfo.optJSONObject("cx_fanya");
            // Without accountInfo or its cx_fanya object the method returns before writing
            // anything back, so jsonString keeps its original text.
            if (fanya == null) {
                return;
            }
            for (String key : new String[]{"loginUrl", "boundUrl"}) {
                // optString gives an empty string when the key is absent, and the checks below
                // then leave that key out of the rewrite.
                String url = fanya.optString(key);
                int pathStart = url.indexOf('/', url.indexOf("://") + 3);
                if (url.contains("://") && pathStart > 0) {
                    fanya.put(key, ApiUrls.getBaseUrl() + url.substring(pathStart));
                }
            }
            // Written back only after both keys are handled, so an exception anywhere above leaves
            // jsonString exactly as it was.
            jsonString = json.toString();
        } catch (Exception e) {
            // Malformed jsonString or a failing put lands here; the error is only printed and the
            // caller is not told.
            e.printStackTrace();
        }
    }
}
