/*
 * onCreate wires the two lists to their adapters. In normal mode it also reads the current Wi-Fi
 * and starts loading the unit's office Wi-Fi list and today's records. Each server call runs in an
 * AsyncTask: the network call and parsing happen in doInBackground, and the shared lists, adapters
 * and dialogs are only touched in onPostExecute on the UI thread. punch checks, in order, the
 * in-flight flag, the interval and the office match, then posts the signed form. On success it
 * stores the punch time, shows the success dialog, reloads the records and sends the card.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi 打卡: the office Wi-Fi list of the user's unit, today's punch records and the punch
 * button. A punch is taken only on a listed office Wi-Fi and not twice within 30 s; it is signed
 * with the [key=value] params and the key, and its card goes to chat. With EXTRA_VIEW_RECORD the
 * screen only shows the records of the card it was opened from.
 */
public class WiFiPunchMainActivity extends AppBaseActivity implements View.OnClickListener,
        WifiListAdapter.WifiItemClickListener, PunchRecordAdapter.PunchRecordClickListener {

    /**
     * Backing list of wifiAdapter; it is refilled in place so the adapter keeps the same object.
     */
    private final List<WifiItem> wifiList = new ArrayList<>();
    /**
     * Backing list of recordAdapter; its size before a punch decides whether the success dialog
     * says after work.
     */
    private final List<WifiPunchRecord> records = new ArrayList<>();
    private WifiListAdapter wifiAdapter;
    private PunchRecordAdapter recordAdapter;
    private TextView currentWifiTv;
    private Button punchButton;
    private UserInfo user;
    /**
     * Refreshed in onCreate and at each punch attempt; onAddWifiClick uses whatever was read last.
     */
    private WifiItem currentWifi;
    private AttWifiCard viewedCard;
    private ConfirmCancelDialog confirmDialog;
    private PunchSuccessDialog successDialog;
    private WifiAddHintDialog hintDialog;
    private boolean punching;
    /**
     * Shared by the success dialog and the hint dialog; it closes whichever of them exists.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (successDialog != null) {
                successDialog.dismiss();
            }
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_punch_main);
        user = LoginManager.getInstance(this).getCurrentUser();
        currentWifiTv = findViewById(R.id.tvCurrentWifi);
        punchButton = findViewById(R.id.btnPunch);
        punchButton.setOnClickListener(this);
        RecyclerView wifiView = findViewById(R.id.rvWifi);
        wifiView.setLayoutManager(new LinearLayoutManager(this));
        wifiAdapter = new WifiListAdapter(wifiList);
        wifiAdapter.setItemClickListener(this);
        wifiView.setAdapter(wifiAdapter);
        RecyclerView recordView = findViewById(R.id.rvRecords);
        recordView.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new PunchRecordAdapter(records);
        recordAdapter.setOnRecordClickListener(this);
        recordView.setAdapter(recordAdapter);

        // In record-viewing mode the punch controls are hidden, and the records come from the
        // card's user, unit and date instead of the logged-in user and today.
        if (getIntent().getIntExtra(WifiPunchUtils.EXTRA_VIEW_RECORD, 0) == WifiPunchUtils.VIEW_RECORD_FLAG) {
            viewedCard = getIntent().getParcelableExtra(WifiPunchUtils.EXTRA_WIFI_CARD);
            recordAdapter.setHideUpdateButton(true);
            punchButton.setVisibility(View.GONE);
            wifiView.setVisibility(View.GONE);
            currentWifiTv.setVisibility(View.GONE);
            if (viewedCard != null) {
                ((TextView) findViewById(R.id.tvTitle)).setText(viewedCard.getTitle());
                loadRecords(viewedCard.getUid(), viewedCard.getDeptId(), viewedCard.getClockinDate());
            }
            // Returns before the current Wi-Fi is read or the Wi-Fi list is loaded, so in this
            // mode wifiList stays empty.
            return;
        }
        currentWifi = WifiPunchUtils.getCurrentWifiInfo(this);
        currentWifiTv.setText(getString(R.string.wifi_punch_current, WifiPunchUtils.getWifiSsid(currentWifi)));
        wifiAdapter.setSelectedWifi(currentWifi);
        loadWifiList();
        // Loads today's records for the logged-in user, keyed by puid and unit.
        loadRecords(user.getPuid(), user.getUnitId(), WifiPunchUtils.formatDate(System.currentTimeMillis()));
    }

    private void loadWifiList() {
        final String url = ApiUrls.buildUrl("apis/punch/wifiList", "deptId", user.getUnitId(), "uid", user.getPuid());
        new AsyncTask<Void, Void, TDataList<WifiItem>>() {
            @Override
            protected TDataList<WifiItem> doInBackground(Void... voids) {
                return TDataParser.parseDataList(FileDownloader.getString(url), WifiItem.class);
            }

            @Override
            protected void onPostExecute(TDataList<WifiItem> result) {
                // The list is cleared before the result is checked, so a failed load leaves it
                // empty; the error is toasted only when there is a message.
                wifiList.clear();
                if (result.getResult() == 1 && result.getData() != null && result.getData().getList() != null) {
                    wifiList.addAll(result.getData().getList());
                } else if (!StringUtils2.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.showToast(WiFiPunchMainActivity.this, result.getErrorMsg());
                }
                wifiAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadRecords(String uid, String deptId, String date) {
        final String url = ApiUrls.buildUrl("apis/punch/records", "uid", uid, "deptId", deptId, "date", date);
        new AsyncTask<Void, Void, TDataList<WifiPunchRecord>>() {
            @Override
            protected TDataList<WifiPunchRecord> doInBackground(Void... voids) {
                return TDataParser.parseDataList(FileDownloader.getString(url), WifiPunchRecord.class);
            }

            @Override
            protected void onPostExecute(TDataList<WifiPunchRecord> result) {
                // A failed load clears the records silently, with no toast.
                records.clear();
                if (result.getResult() == 1 && result.getData() != null && result.getData().getList() != null) {
                    records.addAll(result.getData().getList());
                }
                recordAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == punchButton) {
            punch(0);
        }
    }

    /** The listed office Wi-Fi the device is on, matched by name as the list shows it, or null. */
    private WifiItem findOfficeWifi() {
        // Re-reads the connection so that a network change since onCreate is seen.
        currentWifi = WifiPunchUtils.getCurrentWifiInfo(this);
        String ssid = WifiPunchUtils.getWifiSsid(currentWifi);
        for (WifiItem item : wifiList) {
            // Names are compared ignoring case; with no SSID nothing matches, so the punch is
            // refused.
            if (!StringUtils2.isEmpty(ssid) && ssid.equalsIgnoreCase(item.getWifiName())) {
                return item;
            }
        }
        return null;
    }

    /** Punches the clock; a record id other than 0 updates that record. */
    private void punch(final int recordId) {
        final String userId = user.getId();
        if (punching) {
            return;
        }
        // The interval is checked before the office match, so an early tap gets the interval toast
        // even when the device is off the office Wi-Fi.
        if (!WifiPunchUtils.isPunchIntervalPassed(this, userId)) {
            ToastUtils2.showToast(this, getString(R.string.wifi_punch_too_often));
            return;
        }
        final WifiItem office = findOfficeWifi();
        if (office == null) {
            ToastUtils2.showToast(this, getString(R.string.wifi_punch_not_office));
            return;
        }
        // One timestamp serves as the posted datetime, the saved last-punch time, the dialog's
        // time and the date of the records to reload.
        final long now = System.currentTimeMillis();
        final String datetime = String.valueOf(now);
        // The MAC and name are read on the UI thread before the task starts, from the connection
        // findOfficeWifi has just read.
        final String wifiMac = WifiPunchUtils.getWifiBssid(currentWifi);
        final String wifiName = WifiPunchUtils.getWifiSsid(currentWifi);
        final int wifiId = office.getId();
        final String url = ApiUrls.buildUrl(recordId == 0 ? "apis/punch/clockIn" : "apis/punch/update");
        // Set before the task starts and cleared in onPostExecute, so a second tap while waiting
        // returns at once.
        punching = true;
        new AsyncTask<Void, Void, TData<String>>() {
            @Override
            protected TData<String> doInBackground(Void... voids) {
                // This runs on the background thread, which is where readLocation's blocking
                // Geocoder lookup belongs; the result may be null when there is no fix or no
                // permission.
                BDLocation location = readLocation();
                String address = WifiPunchUtils.getLocationAddress(location);
                String lngLat = WifiPunchUtils.getLatLngText(location);
                // The update variant also carries the record id. This string only feeds the enc
                // digest and is not posted itself.
                String params = recordId == 0
                        ? WifiPunchUtils.buildPunchParams(address, datetime, user.getUnitId(), lngLat, user.getPuid(), wifiId, wifiMac, wifiName)
                        : WifiPunchUtils.buildPunchParamsWithId(address, datetime, user.getUnitId(), recordId, lngLat, user.getPuid(), wifiId, wifiMac, wifiName);
                // The posted form repeats the same values with the keys in alphabetical order,
                // plus the fixed sign value and the digest.
                List<NameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("address", address));
                form.add(new BasicNameValuePair("datetime", datetime));
                form.add(new BasicNameValuePair("deptId", user.getUnitId()));
                if (recordId != 0) {
                    form.add(new BasicNameValuePair("id", String.valueOf(recordId)));
                }
                form.add(new BasicNameValuePair("lngLat", lngLat));
                form.add(new BasicNameValuePair("sign", WifiPunchUtils.SIGN_OFFICE_APP));
                form.add(new BasicNameValuePair("uid", user.getPuid()));
                form.add(new BasicNameValuePair("wifiId", String.valueOf(wifiId)));
                form.add(new BasicNameValuePair("wifiMac", wifiMac));
                form.add(new BasicNameValuePair("wifiName", wifiName));
                // enc is the lowercase hex MD5 of the params string with the sign tag appended.
                form.add(new BasicNameValuePair("enc", md5(params + WifiPunchUtils.getSignTag())));
                return TDataParser.parseData(FileDownloader.post(url, form), String.class);
            }

            @Override
            protected void onPostExecute(TData<String> result) {
                // Cleared first, so a failed punch can be retried right away.
                punching = false;
                if (result.getResult() != 1) {
                    String msg = result.getErrorMsg();
                    ToastUtils2.showToast(WiFiPunchMainActivity.this, StringUtils2.isEmpty(msg) ? getString(R.string.exception_data_get_error) : msg);
                    return;
                }
                // Saved only on success, so a failed attempt does not start the wait.
                WifiPunchUtils.saveLastPunchTime(WiFiPunchMainActivity.this, userId, now);
                // Records run start-of-work, after-work: a punch after an odd count is after work.
                boolean afterWork = recordId == 0 ? records.size() % 2 == 1 : records.size() % 2 == 0;
                successDialog = new PunchSuccessDialog.PunchSuccessDialogBuilder(WiFiPunchMainActivity.this, dismissListener)
                        .setTime(WifiPunchUtils.formatHourMinute(now)).setAfterWork(afterWork).build();
                successDialog.show();
                String today = WifiPunchUtils.formatDate(now);
                // The records are reloaded from the server rather than the punch being added
                // locally, so the list shows the server's record.
                loadRecords(user.getPuid(), user.getUnitId(), today);
                WifiPunchUtils.sendPunchCard(WiFiPunchMainActivity.this, user, today);
            }
        }.execute();
    }

    /** The device's last known position, with the Geocoder's address when it gives one. */
    private BDLocation readLocation() {
        // Takes the newest fix, by fix time, over all enabled providers.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            // Without location permission there is no location, the same as when no provider has a
            // fix.
            return null;
        }
        if (last == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(last.getLatitude());
        location.setLongitude(last.getLongitude());
        try {
            // Geocoder does blocking work and can throw. A failure is only logged, and the
            // position is returned without an address.
            List<Address> addresses = new Geocoder(this).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                location.setAddrStr(addresses.get(0).getAddressLine(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Each digest byte becomes two hex digits (a byte of -1 prints as ff), giving 32 lowercase
     * characters; any failure yields an empty string.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onItemClick(int position) {
    }

    /** Offers to add the Wi-Fi the device is on; without one, tells the user to connect first. */
    @Override
    public void onAddWifiClick(int position) {
        // Uses the Wi-Fi read in onCreate or at the last punch attempt, not a fresh reading.
        final String ssid = WifiPunchUtils.getWifiSsid(currentWifi);
        if (StringUtils2.isEmpty(ssid)) {
            hintDialog = new WifiAddHintDialog.WifiAddHintDialogBuilder(this, dismissListener)
                    .setMessage(getString(R.string.wifi_add_hint_message)).build();
            hintDialog.show();
            return;
        }
        confirmDialog = new ConfirmCancelDialog.ConfirmDialogBuilder(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed on either button, but only the confirm button adds the
                // Wi-Fi.
                confirmDialog.dismiss();
                if (v.getId() == R.id.tv_confirm) {
                    // The MAC is read at confirm time, from the same stored connection.
                    addWifi(ssid, WifiPunchUtils.getWifiBssid(currentWifi));
                }
            }
        }).setMessage(getString(R.string.wifi_punch_add_confirm, ssid)).build();
        confirmDialog.show();
    }

    private void addWifi(String name, String mac) {
        final List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("deptId", user.getUnitId()));
        form.add(new BasicNameValuePair("uid", user.getPuid()));
        form.add(new BasicNameValuePair("wifiName", name));
        form.add(new BasicNameValuePair("wifiMac", mac));
        final String url = ApiUrls.buildUrl("apis/punch/addWifi");
        new AsyncTask<Void, Void, TData<String>>() {
            @Override
            protected TData<String> doInBackground(Void... voids) {
                return TDataParser.parseData(FileDownloader.post(url, form), String.class);
            }

            @Override
            protected void onPostExecute(TData<String> result) {
                // On success the list is reloaded, so the new Wi-Fi shows up and can match a
                // punch.
                if (result.getResult() == 1) {
                    loadWifiList();
                } else if (!StringUtils2.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.showToast(WiFiPunchMainActivity.this, result.getErrorMsg());
                }
            }
        }.execute();
    }

    /** Updates today's newest punch after a confirm. */
    @Override
    public void onUpdateClick(final int position) {
        confirmDialog = new ConfirmCancelDialog.ConfirmDialogBuilder(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (v.getId() == R.id.tv_confirm) {
                    // The position is looked up at confirm time, in the records as they are then.
                    punch(records.get(position).getId());
                }
            }
        }).setMessage(getString(R.string.wifi_punch_update_confirm)).build();
        confirmDialog.show();
    }
}
