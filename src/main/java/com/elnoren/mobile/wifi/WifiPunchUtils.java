/*
 * Static helpers for the WiFi punch feature with no instance state; the only shared values are the
 * constants and the mutable useTestData flag. They store each user's last punch time in a per-user
 * preferences file and check it against a 30-second interval, format times, build bracketed
 * key=value strings, read the current WiFi name and BSSID from system services, and turn location
 * results into text. sendPunchCard packages a punch summary as a chat attachment for
 * ForwardHelper.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.util.ListUtils;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WifiPunchUtils {
    public static final String SIGN_OFFICE_APP = "officeApp";
    public static final String MD5_KEY = "YOUR_MD5_KEY";
    public static final int VIEW_RECORD_FLAG = 1;
    public static final String EXTRA_VIEW_RECORD = "viewRecord";
    /**
     * 30 * 1000 ms, which is 30 seconds between punches; see isPunchIntervalPassed.
     */
    public static final int PUNCH_INTERVAL_MS = 30 * 1000;
    /**
     * When true, getLocationAddress, getLatLngText, getWifiSsid and getWifiBssid return fixed
     * values; being static and non-final, the flag applies process-wide.
     */
    public static boolean useTestData = false;
    public static final String EXTRA_WIFI_CARD = "wifiCard";
    private static final int ATTACHMENT_TYPE = 43;

    private static final String TAG = WifiPunchUtils.class.getSimpleName();
    private static final String SP_NAME_PREFIX = "sp_wifi_punch_";
    private static final String KEY_LAST_PUNCH_TIME = "last_punch_time";

    public static void saveLastPunchTime(Context context, String userId, long lastPunchTime) {
        // Each user id gets its own file (prefix plus id), so users do not share a last punch
        // time; apply() writes without blocking.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME_PREFIX + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            editor.putLong(KEY_LAST_PUNCH_TIME, lastPunchTime).apply();
        }
    }


    public static long getLastPunchTime(Context context, String userId) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME_PREFIX + userId, Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved, which lets the first punch pass the interval check.
        return sp.getLong(KEY_LAST_PUNCH_TIME, 0L);
    }

    /**
     * Strictly greater: with a last punch at 1,000,000 ms, now = 1,030,000 gives a delta of 30,000
     * and false; 1 ms later the result is true.
     */
    public static boolean isPunchIntervalPassed(Context context, String userId) {
        long now = System.currentTimeMillis();
        long delta = now - getLastPunchTime(context, userId);
        return delta > PUNCH_INTERVAL_MS;
    }

    public static String formatTime(long time) {
        // A new formatter is created on each call, in the default locale and time zone, so no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(time));
    }

    public static String formatHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Compares calendar days as yyyy-MM-dd strings in the device time zone, so 23:59 and 00:01 of
     * the next day count as different days although they are two minutes apart.
     */
    public static boolean isSameDay(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateOne = simpleDateFormat.format(date);
        String dateSec = simpleDateFormat.format(System.currentTimeMillis());
        return dateOne.equalsIgnoreCase(dateSec);
    }

    public static boolean isFuture(Date date) {
        Date now = new Date();
        return date.getTime() > now.getTime();
    }

    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }

    public static String formatDateHour(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        return sdf.format(new Date(time));
    }


    /**
     * Each value is wrapped as [key=value], with the keys in alphabetical order and sign fixed to
     * SIGN_OFFICE_APP; string concatenation renders a null string as the text null.
     */
    public static String buildPunchParams(String address, String datetime, String deptId, String lngLat, String uid, int wifiId, String wifiMac,
                                          String wifiName) {
        return "[address=" + address + "][datetime=" + datetime + "][deptId=" + deptId + "][lngLat=" + lngLat + "][sign=" +
                SIGN_OFFICE_APP + "][uid=" + uid + "][wifiId=" + wifiId
                + "][wifiMac=" + wifiMac + "][wifiName=" +
                wifiName + "]";
    }

    /**
     * Same as buildPunchParams, with [id=...] inserted between deptId and lngLat so the keys stay
     * alphabetical.
     */
    public static String buildPunchParamsWithId(String address, String datetime, String deptId, int id, String lngLat, String uid, int wifiId,
                                                String wifiMac, String wifiName) {
        return "[address=" + address + "][datetime=" + datetime + "][deptId=" + deptId + "][id=" + id + "][lngLat=" +
                lngLat + "][sign=" + SIGN_OFFICE_APP + "][uid=" + uid + "][wifiId=" + wifiId + "][wifiMac=" + wifiMac +
                "][wifiName=" + wifiName + "]";
    }


    /**
     * 判断网络是否可用
     *
     * @return true 可用，false 不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        return FileDownloader.isNetworkAvailable(context);
    }

    /**
     * Turns every colon into a dash, so aa:bb:cc becomes aa-bb-cc; a null, empty or colon-free
     * input returns an empty string rather than the input.
     */
    public static String formatMac(String macAddress) {
        if (!StringUtils2.isEmpty(macAddress) && macAddress.contains(":")) {
            return macAddress.replaceAll(":", "-");
        }
        return "";
    }

    /**
     * Returns empty when there is no location or no address string; otherwise the first POI name,
     * if any, is appended with no separator. The test override applies only after these checks
     * pass.
     */
    public static String getLocationAddress(BDLocation bdLocation) {
        if (bdLocation == null || StringUtils2.isEmpty(bdLocation.getAddrStr())) {
            return "";
        }
        StringBuilder addr = new StringBuilder(bdLocation.getAddrStr());
        if (!ListUtils.isEmpty(bdLocation.getPoiList())) {
            addr.append(bdLocation.getPoiList().get(0).getName());
        }
        if (useTestData) {
            return "测试省测试市测试区测试路1号测试大厦";
        }
        return addr.toString();
    }

    /**
     * Joins latitude and longitude with a comma as default double text, so 30.5 and 120.25 give
     * 30.5,120.25; a location without an address string also returns empty.
     */
    public static String getLatLngText(BDLocation bdLocation) {
        if (bdLocation == null || StringUtils2.isEmpty(bdLocation.getAddrStr())) {
            return "";
        }
        double latsude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();
        String lntLng = String.valueOf(latsude) + "," + String.valueOf(longitude);
        if (useTestData) {
            return "30.000000,120.000000";
        }
        return lntLng;
    }

    /**
     * A null item returns an empty string even when useTestData is set; otherwise, if the flag is
     * on, the test value replaces the item's name.
     */
    public static String getWifiSsid(WifiItem wifiItem) {
        String ssid = "";
        if (wifiItem == null) {
            return ssid;
        } else {
            ssid = wifiItem.getWifiName();
        }
        if (useTestData) {
            ssid = "testwifi-5G";
        }
        return ssid;
    }

    public static String getWifiBssid(WifiItem wifiItem) {
        String bSsid = "";
        if (wifiItem == null) {
            return bSsid;
        } else {
            bSsid = wifiItem.getWifiMac();
        }
        if (useTestData) {
            bSsid = "00:11:22:33:44:55";
        }
        return bSsid;
    }

    /**
     * Removes every double quote; input that contains no quote at all returns an empty string, not
     * the input.
     */
    public static String stripQuotes(String str) {
        if (!StringUtils2.isEmpty(str) && str.contains("\"")) {
            return str.replaceAll("\"", "");
        }
        return "";
    }

    /**
     * Only the interface named wlan0 is used, and the first match returns at once, formatted as
     * upper-case hex pairs joined by colons, so a byte of -1 becomes FF. If wlan0 has no hardware
     * address the result is empty; if there is no wlan0 or an exception occurs, the fixed fallback
     * is returned.
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        return "02:00:00:00:00:00";

    }


    /**
     * Returns null rather than empty when there is no WifiManager, no scan list, no connection
     * info, or no scanned BSSID equal to the connected one.
     */
    public static String getConnectedBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String connectedWifiMacAddr = null;
        if (wifiManager != null) {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            WifiInfo connectWiFiInfo = wifiManager.getConnectionInfo();
            if (scanResultList != null && connectWiFiInfo != null) {
                for (int i = 0; i < scanResultList.size(); i++) {
                    ScanResult result = scanResultList.get(i);
                    // A null BSSID from getConnectionInfo matches nothing. Scanning the whole list
                    // leaves the last match, which always equals the connected BSSID.
                    if (connectWiFiInfo.getBSSID() != null && connectWiFiInfo.getBSSID().equals(result.BSSID)) {
                        connectedWifiMacAddr = result.BSSID;
                    }
                }
            }
        }
        return connectedWifiMacAddr;
    }

    /**
     * Uses the application context for both system services; the returned item is never null, but
     * its fields may be empty strings.
     */
    public static WifiItem getCurrentWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        ConnectivityManager connManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WifiItem item = new WifiItem();
        // formatMac turns colons into dashes, so the placeholders below are compared in dash form.
        String macAddr = formatMac(wifiInfo.getBSSID());
        if (!StringUtils2.isEmpty(macAddr)) {
            // For these two values the wlan0 address is used instead, and it comes back in colon
            // form rather than dash form.
            if (macAddr.equals("02-00-00-00-00-00") || macAddr.equals("00-00-00-00-00-00")) {
                macAddr = getWifiMacAddress();
            }
        }
        Log.e(TAG, "mac address= " + macAddr);
        item.setWifiMac(macAddr);
        // Because stripQuotes returns empty for unquoted text, an SSID reported without quotes
        // also falls back to the network's extra info.
        String ssid = stripQuotes(wifiInfo.getSSID());
        if (!StringUtils2.isEmpty(ssid)) {
            item.setWifiName(ssid);
        } else {
            // 取不到SSID时从网络信息中读取
            item.setWifiName(stripQuotes(networkInfo.getExtraInfo()));
        }
        return item;
    }


    public static String getSignTag() {
        return "[" + MD5_KEY + "]";
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the activity from a non-Activity context.
     */
    public static void openPunchRecord(Context context, AttWifiCard attCard) {
        Intent intent = new Intent(context, WiFiPunchMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_VIEW_RECORD, VIEW_RECORD_FLAG);
        intent.putExtra(EXTRA_WIFI_CARD, attCard);
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null user or an empty date. Otherwise the card carries the user's unit,
     * puid, name and avatar, the current time to the hour, and one formatted string used as both
     * title and subject title.
     */
    public static void sendPunchCard(Context context, UserInfo userInfo, String clockInDate) {
        if (userInfo == null || StringUtils2.isEmpty(clockInDate)) {
            return;
        }
        AttWifiCard attWifiCard = new AttWifiCard();
        attWifiCard.setClockinDate(clockInDate);
        attWifiCard.setDeptId(userInfo.getUnitId());
        attWifiCard.setUid(userInfo.getPuid());
        attWifiCard.setDatetime(formatDateHour(System.currentTimeMillis()));
        attWifiCard.setIconUrl(userInfo.getAvatarUrl());
        attWifiCard.setUrl(ApiUrls.getWifiPunchUrl());
        attWifiCard.setUser(userInfo.getRealName());
        attWifiCard.setSign(SIGN_OFFICE_APP);
        attWifiCard.setSubjectTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), userInfo.getRealName()));
        attWifiCard.setMd5key(MD5_KEY);
        attWifiCard.setTitle(String.format(context.getResources().getString(R.string.whose_punch_wifi_record), userInfo.getRealName()));
        attWifiCard.setSubjectContent(clockInDate);
        Attachment attachment = new Attachment();
        attachment.setAtt_ClockIn(attWifiCard);
        SourceData sourceData = new SourceData();
        sourceData.setChatAttachment(attachment);
        attachment.setAttachmentType(ATTACHMENT_TYPE);
        sourceData.setSourceType(ATTACHMENT_TYPE);
        ForwardHelper.forward(context, sourceData, ATTACHMENT_TYPE);
    }


}
