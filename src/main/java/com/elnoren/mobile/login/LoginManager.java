/*
 * Holds the current user and unit for the app. They are loaded lazily from UserInfoStore and
 * UnitInfoStore and cached in fields; when nothing is stored, a guest user and an empty unit are
 * used instead. Login state 0 means not logged in and 1 means logged in. State 2 blocks the cookie
 * check that would otherwise raise a stored user to 1. Further per-account data is read from the
 * user's raw JSON: binding entries under "accountInfo" keyed by a type key, the IM account, and
 * roster rights. The save methods replace store contents, while updateUser writes only users that
 * are already stored.
 */
package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.mobile.chat.ImAccountInfo;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.unit.dao.UnitInfoStore;
import com.elnoren.mobile.user.UnitConfigInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.user.dao.UserInfoStore;
import com.gartetor.common.JsonParser;
import com.gartetor.util.CookieUtils;
import com.gartetor.util.StringUtils2;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance;
    /**
     * Replaced on every getInstance call with a non-null context. It is used for the cookie lookup
     * in getCurrentUser.
     */
    private static Context appContext;

    public static final String OPAC_TYPE_KEY = "cx_opac";
    public static final String FANYA_TYPE_KEY = "cx_fanya";

    /**
     * A null context skips setup and returns the existing instance, which is null if none was ever
     * created.
     */
    public static LoginManager getInstance(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            if (instance == null) {
                synchronized (LoginManager.class) {
                    if (instance == null) {
                        instance = new LoginManager(context);
                    }
                }
            }
        }
        return instance;
    }

    private UserInfoStore userStore;
    private UnitInfoStore unitStore;
    private UserInfo currentUser;
    private UnitInfo currentUnit;
    private LoginResult currentLoginResult;
    private int currentAccountType;

    private LoginManager(Context context) {
        this.unitStore = UnitInfoStore.getInstance(context.getApplicationContext());
        this.userStore = UserInfoStore.getInstance(context.getApplicationContext());
    }

    /**
     * Looks up the unit by the current user's unit id; a guest's unit id is "". When nothing
     * matches, an empty unit is cached, and it stays until setCurrentUnit or clearSession replaces
     * it.
     */
    public UnitInfo getCurrentUnit() {
        if (currentUnit == null) {
            String unitId = getCurrentUser().getUnitId();
            currentUnit = unitStore.get(unitId);
            if (currentUnit == null) {
                currentUnit = createEmptyUnit();
            }
        }
        return currentUnit;
    }

    /**
     * Id, dxfid and name are all "", so hasValidUnit returns false for this unit.
     */
    public UnitInfo createEmptyUnit() {
        UnitInfo unitInfo = new UnitInfo();
        unitInfo.setId("");
        unitInfo.setDxfid("");
        unitInfo.setName("");
        return unitInfo;
    }

    public UserInfo getCurrentUser() {
        // These checks run only on the first load, because the result is cached afterwards.
        if (currentUser == null) {
            currentUser = userStore.get();
            if (currentUser == null) {
                currentUser = createGuestUser();
                currentUser.setLoginState(0);
            }
            String webCookie = CookieUtils.getUid(appContext);
            // Example: stored user id "123" with state 0 and a cookie uid of "123" gives state 1.
            // The same user with state 2 stays at 2. A null cookie leaves the state unchanged.
            if (webCookie != null && StringUtils2.isEqual(webCookie, currentUser.getId())
                    && currentUser.getLoginState() != 2) {
                currentUser.setLoginState(1);
            }
            currentUser.replaceFanYaDomain();
        }
        return currentUser;
    }

    /**
     * 取当前存储的用户，但不写入缓存 [currentUser]。
     */
    public UserInfo getStoredUserOrGuest() {
        // Unlike getCurrentUser, this skips the cookie check and replaceFanYaDomain.
        UserInfo stored = userStore.get();
        if (stored == null) {
            stored = createGuestUser();
            stored.setLoginState(0);
        }
        return stored;
    }

    public boolean isCurrentUser(UserInfo user) {
        return getCurrentUser().equalsUser(user);
    }

    public String getCurrentUserId() {
        return getCurrentUser().id;
    }

    public String getUid() {
        return getCurrentUserId();
    }

    public UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public UserInfo getUser() {
        return getCurrentUser();
    }

    /**
     * The name "guest" is what isGuest and isGuestUser test for. Its id and unit id are "".
     */
    public UserInfo createGuestUser() {
        UserInfo userInfo = new UserInfo();
        userInfo.setName("guest");
        userInfo.setId("");
        userInfo.setUnitId("");
        userInfo.setLoginState(0);
        return userInfo;
    }

    /**
     * Blank names are ignored. Otherwise both the cached user and the stored record are updated.
     */
    public void updateRealName(String realName){
        if (!StringUtils2.isBlank(realName)){
            getCurrentUser().setRealName(realName);
            userStore.updateRealName(getCurrentUserId(),realName);
        }
    }

    /**
     * The store is cleared before saving, so it holds only this user. The object is cached
     * directly, so the cookie check in getCurrentUser is not run for it.
     */
    public void saveUser(UserInfo user) {
        this.currentUser = user;
        userStore.clear();
        userStore.save(user);
    }

    public void updateUser(UserInfo user) {
        // Writes only when a record with the same id already exists. The cached user object is not
        // replaced.
        if (userStore.exists(user.getId())) {
            userStore.update(user);
        }
    }

    public void setCurrentUnit(UnitInfo unitInfo) {
        // Same pattern as saveUser: cache the unit, then replace the store contents with it.
        this.currentUnit = unitInfo;
        unitStore.clear();
        unitStore.save(unitInfo);
    }

    public void markLoggedOut() {
        // Changes only the cached user. The stored record keeps its login state.
        getCurrentUser().setLoginState(0);
    }

    public void clearSession() {
        userStore.clear();
        unitStore.clear();
        // The caches are set to a guest and an empty unit rather than null, so later
        // getCurrentUser calls do not reload from the store or re-run the cookie check.
        currentUser = createGuestUser();
        currentUnit = createEmptyUnit();
        currentLoginResult = null;
    }

    public boolean isLoggedIn() {
        getCurrentUser();
        // Only state 1 counts as logged in; states 0 and 2 both give false.
        return getCurrentUser().getLoginState() == 1;
    }

    public boolean isPrivateUnit() {
        UserInfo userInfo = getCurrentUser();
        if (userInfo != null) {
            UnitConfigInfo unitConfigInfo = userInfo.get_unitConfigInfo();
            if (unitConfigInfo != null) {
                // True only when the user's unit config exists and its unitPrivate value is
                // exactly 1.
                if (unitConfigInfo.getUnitPrivate() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getLoginState() {
        return getCurrentUser().getLoginState();
    }

    public boolean hasValidUnit(UnitInfo unit) {
        // Expects a non-null unit. A blank id or the id "0" counts as no unit.
        return !StringUtils2.isBlank(unit.getId()) && !unit.getId().equals("0");
    }

    /**
     * True when no stored sign-in can be reused: a guest, or a user who logged out (state 2).
     */
    public boolean isLoginRequired() {
        return isGuest() || getCurrentUser().getLoginState() == 2;
    }

    /** The account type (bit mask) the last login check asked for. */
    public void setCurrentAccountType(int accountType) {
        this.currentAccountType = accountType;
    }

    public boolean isGuest() {
        return "guest".equals(getCurrentUser().getName());
    }

    public static boolean isGuestUser(UserInfo user) {
        return user != null && StringUtils2.isEqual(user.getName(), "guest");
    }

    public AccountBindInfo getBindInfo(int loginId) {
        // Ids 1 and 2 map to the OPAC and FanYa keys, and any other id maps to "". The loginId is
        // then overwritten with the requested value, even when the JSON held another value or no
        // entry matched.
        String typeKey = getTypeKey(loginId);
        AccountBindInfo accountBindInfo = getAccountBindInfoByType(typeKey);
        accountBindInfo.setLoginId(loginId);
        return accountBindInfo;
    }

    public AccountBindInfo getAccountBindInfoByType(String typeKey) {
        return parseAccountBindInfo(getCurrentUser().getJsonString(), typeKey);
    }

    public String getPuid2() {
        return getCurrentUser().getPuid();
    }

    public String getPuid() {
        return getPuid2();
    }

    /**
     * 读取用户 JSON 中的 rosterrights
     */
    public int getRosterRights() {
        String jsonString = getCurrentUser().getJsonString();
        try {
            // A null or malformed JSON string throws, and the exception is caught and 0 returned.
            // A missing key also gives 0.
            return new JSONObject(jsonString).optInt("rosterrights");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 认证状态
     * 1  已认证
     * 2  认证处理中
     */
    public int getCertifyState() {
        // RealNameGuard treats 1 as certified and 2 as in progress. Any other value leads to its
        // certification dialog.
        return getCurrentUser().getIsCertify();
    }

    /**
     * 设置认证状态
     */
    public void setCertifyState(int certifyState) {
        // getCurrentUser above guarantees currentUser is loaded. The change persists only if
        // updateUser finds the user already stored.
        getCurrentUser().setIsCertify(certifyState);
        updateUser(currentUser);
    }

    public ImAccountInfo getImAccountInfo(){
        String jsonString = getCurrentUser().getJsonString();
        if (StringUtils2.isBlank(jsonString)){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Reads the path accountInfo.imAccount. Returns null when the JSON is blank, either
            // object is missing, or parsing fails.
            JSONObject accountInfoObj = jsonObject.optJSONObject("accountInfo");
            if (accountInfoObj != null){
                JSONObject imAccountObj = accountInfoObj.optJSONObject("imAccount");
                if (imAccountObj != null){
                    return JsonParser.getGson().fromJson(imAccountObj.toString(), ImAccountInfo.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveImAccountInfo(ImAccountInfo imAccountInfo){
        if (imAccountInfo == null){
            return;
        }
        UserInfo currentUser = getCurrentUser();
        String jsonString = currentUser.getJsonString();
        if (StringUtils2.isBlank(jsonString)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject accountInfoObj = jsonObject.optJSONObject("accountInfo");
            // Only an existing accountInfo object is changed. If it is absent, neither the JSON
            // nor the store is touched.
            if (accountInfoObj != null){
                Gson gson = JsonParser.getGson();
                accountInfoObj.put("imAccount", new JSONObject(gson.toJson(imAccountInfo)));
                currentUser.setJsonString(jsonObject.toString());
                updateUser(currentUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank or unparseable JSON gives an empty AccountBindInfo. A blank typeKey removes
     * accountInfo and returns the rest of the user JSON with loginId 0; because accountInfo was
     * just removed, the lookup below finds nothing. Otherwise the fields come from
     * accountInfo[typeKey], where missing string keys become "" through optString.
     */
    private AccountBindInfo parseAccountBindInfo(String jsonString, String typeKey) {
        AccountBindInfo bindInfo = new AccountBindInfo();

        JSONObject jsonObject;

        if (StringUtils2.isBlank(jsonString)) {
            return bindInfo;
        } else {
            jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null) {
            return bindInfo;
        }

        if (StringUtils2.isBlank(typeKey)) {
            jsonObject.remove("accountInfo");
            bindInfo.setLoginId(0);
            bindInfo.setJsonString(jsonObject.toString());
        }

        JSONObject accountInfoObj = jsonObject.optJSONObject("accountInfo");
        if (accountInfoObj != null) {
            JSONObject bindInfoObj = accountInfoObj.optJSONObject(typeKey);
            if (bindInfoObj != null) {
                bindInfo.setLoginId(bindInfoObj.optInt("loginId"));
                bindInfo.setBoundUrl(bindInfoObj.optString("boundUrl"));
                bindInfo.setLoginUrl(bindInfoObj.optString("loginUrl"));
                bindInfo.setTipTitle(bindInfoObj.optString("tiptitle"));
                bindInfo.setTipUname(bindInfoObj.optString("tipuname"));
                bindInfo.setTipPwd(bindInfoObj.optString("tippwd"));
                bindInfo.setJsonString(bindInfoObj.toString());
            }
        }
        return bindInfo;
    }

    public int getTypeCode(String typeKey) {
        // The inverse of getTypeKey: 1 for OPAC, 2 for FanYa, 0 for anything else. typeKey must
        // not be null.
        if (typeKey.equals(OPAC_TYPE_KEY)) {
            return 1;
        } else if (typeKey.equals(FANYA_TYPE_KEY)) {
            return 2;
        }
        return 0;
    }

    public LoginResult getLoginResult() {
        return currentLoginResult;
    }

    public void setLoginResult(LoginResult currentLoginResult) {
        this.currentLoginResult = currentLoginResult;
    }

    public String getTypeKey(int loginId) {
        // Unknown ids return "", which leads parseAccountBindInfo into its blank-key branch.
        if (loginId == 1) {
            return OPAC_TYPE_KEY;
        } else if (loginId == 2) {
            return FANYA_TYPE_KEY;
        }
        return "";
    }
}
