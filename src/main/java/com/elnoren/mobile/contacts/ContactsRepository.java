/*
 * Keeps the local department, unit and person stores in step with the server. Every public entry
 * point runs its network and database work on one static executor shared by all instances. Each
 * reports to an optional TaskListener: onPreExecute before the task and onPostExecute with its
 * result afterwards. syncContactsIfNeeded starts a full sync when local data looks missing or
 * stale. syncDepartments replaces departments, units and the persons of every unit, while
 * refreshDepartments replaces only departments and units. The "contactVersion" preference written
 * here drives the staleness check, and DEPT_MD5_KEY is sent with later person requests.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;
import com.elnoren.mobile.contacts.dao.ContactsUnitManager;
import com.elnoren.mobile.contacts.bean.CataPersons;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.helper.ResponseDecoder;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;

public class ContactsRepository {
    /**
     * 机构结构md5
     */
    public static final String DEPT_MD5_KEY = "sp_key_dept_md5";

    private static Executor executor = ExecutorProvider.createExecutor(1, 1, 3);

    private Context context;

    private ContactsDepartmentStore deptDao;
    private ContactManager personDao;
    private ContactsUnitManager unitDao;

    public ContactsRepository(Context context) {
        this.context = context;
        this.deptDao = ContactsDepartmentStore.getInstance(context);
        this.personDao = ContactManager.getInstance(context);
        this.unitDao = ContactsUnitManager.getInstance(context);
    }

    /**
     * 先检查本地联系人是否存在，若不存在则加载远程联系人
     */
    public void syncContactsIfNeeded() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<MultipleUnitsInfo> units = unitDao.queryAll();
                int contactVersion = PrefsUtil.getInt(context, "contactVersion", 0);
                int count = personDao.count(true);
                // Any one condition triggers a sync: no units, a contactVersion below 3, or no
                // persons counted. syncDepartments writes 3 and syncCataPersons writes 2, so a
                // device at version 2 still syncs even when its data is present.
                if (units == null || units.isEmpty() || contactVersion < 3 || count == 0) {
                    // Passing null means nobody is notified of this sync's outcome.
                    syncContacts(null);
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * 同步所有联系人
     */
    public void syncContacts(TaskListener listener) {
        // Not forced, so the stored DEPT_MD5_KEY value is sent with each unit's person request.
        syncDepartments(false, listener);
    }

    public void syncDepartments(boolean force, TaskListener listener) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // Each store is wiped only after the request that refills it succeeds, so a
                // network failure keeps the existing data.
                Object result = null;

                TMsgList<ContactsDepartmentInfo> msgList = new ListRequester<ContactsDepartmentInfo>(context)
                        .request(ApiUrls.getDepartmentsUrl(context), ContactsDepartmentInfo.class);
                if (msgList.getResult() == 1) {
                    List<ContactsDepartmentInfo> unitList0 = msgList.getMsg();
                    // Copying into a new list turns a null payload into an empty one, so the store
                    // is cleared and left empty rather than handed null.
                    List<ContactsDepartmentInfo> unitList = new ArrayList<>();
                    if (unitList0 != null) unitList.addAll(unitList0);
                    deptDao.clear();
                    deptDao.insertAll(unitList);
                }

                //加载组织信息
                TMsgList<MultipleUnitsInfo> msgListUnits = new ListRequester<MultipleUnitsInfo>(context)
                        .request(ApiUrls.getUnitsUrl(), MultipleUnitsInfo.class);
                if (msgListUnits.getResult() == 1) {
                    unitDao.clear();
                    // Persons are cleared together with units, before any unit's persons arrive.
                    // If the unit list is empty or every person request fails, the person store
                    // stays empty and contactVersion is not rewritten, so syncContactsIfNeeded
                    // will sync again.
                    personDao.clear();
                    List<MultipleUnitsInfo> unitInfoList0 = msgListUnits.getMsg();
                    List<MultipleUnitsInfo> unitInfoList = new ArrayList<>();
                    if (unitInfoList0 != null) unitInfoList.addAll(unitInfoList0);
                    if (unitInfoList != null && unitInfoList.size() > 0) {
                        unitDao.insertAll(unitInfoList);

                        String cataPersonsUrl = null;
                        TMsg<CataPersons> resp = null;
                        for (int i = 0; i < unitInfoList.size(); i++) {

                            // Each unit's departments are appended to whatever the department
                            // store already holds, without clearing, so it ends up with the global
                            // list plus every unit's list.
                            TMsgList<ContactsDepartmentInfo> msgList2 = new ListRequester<ContactsDepartmentInfo>(context)
                                    .request(ApiUrls.getUnitDepartmentsUrl(context, unitInfoList.get(i).getFid()), ContactsDepartmentInfo.class);
                            if (msgList2.getResult() == 1) {
                                List<ContactsDepartmentInfo> unitList20 = msgList2.getMsg();
                                List<ContactsDepartmentInfo> unitList2 = new ArrayList<>();
                                if (unitList20 != null) unitList2.addAll(unitList20);
                                deptDao.insertAll(unitList2);
                            }

                            // Read anew for each unit. After unit i succeeds, its mcode overwrites
                            // DEPT_MD5_KEY, so when not forced, unit i+1's request carries unit
                            // i's mcode; with force, md5 stays empty for every unit.
                            String md5 = "";
                            if (!force) {
                                md5 = PrefsUtil.getString(context, DEPT_MD5_KEY, "");
                            }
                            cataPersonsUrl = ApiUrls.getUnitCataPersonsUrl(context, null, null, md5, unitInfoList.get(i).getFid());

                            resp = null;
                            try {
                                // Person lists are fetched with requestWithTimeout and a timeout
                                // value of 60000, unlike the department and unit lists, which use
                                // ListRequester.
                                resp = FileDownloader.requestWithTimeout(cataPersonsUrl, false, 60000, new FileDownloader.ResponseHandler() {
                                    @Override
                                    public Object handleResponse(int respCode, HttpEntity respEntity) {
                                        return parseResponse(respCode, respEntity);
                                    }

                                    public TMsg<CataPersons> parseResponse(int respCode, HttpEntity respEntity) {
                                        TMsg<CataPersons> res = null;
                                        // Only respCode 1 is decoded; any other code yields null,
                                        // which becomes an error result below.
                                        if (respCode == 1) {
                                            res = ResponseDecoder.parse(respEntity, TMsg.class, CataPersons.class);
                                        }
                                        return res;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // resp is reset for each unit, so a failed request yields an error
                            // result here instead of the previous unit's response.
                            if (resp == null) {
                                resp = TMsg.generateErrorResult(context, null, context.getString(R.string.exception_json_syntax));
                            } else {
                                if (resp.getResult() == 1) {
                                    // The mcode is stored before the payload is checked, so a
                                    // success with an empty payload still updates it.
                                    PrefsUtil.putString(context, DEPT_MD5_KEY, resp.getMcode());
                                    CataPersons cataPersons = resp.getMsg();
                                    if (cataPersons != null) {
                                        cataPersons.updateCata();
                                        List<ContactPersonInfo> personList = cataPersons.getAllUserList();
                                        personDao.insertAll(personList);
                                        // Version 3 is written for each unit whose persons
                                        // arrived, which satisfies the check in
                                        // syncContactsIfNeeded.
                                        PrefsUtil.putInt(context, "contactVersion", 3);
                                    }
                                }
                            }
                        }
                        // The listener receives only the last unit's response, or its error
                        // result; earlier units' outcomes are not reported. The result stays null
                        // when the unit request failed or returned no units.
                        result = resp;
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            // Runs on the main thread after doInBackground, so listeners can update views here.
            @Override
            protected void onPostExecute(Object ret) {
                if (listener != null) {
                    listener.onPostExecute(ret);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Person sync that loads all persons with a single request instead of one per unit.
     * Departments are replaced only when the common-departments request succeeds; the regular
     * departments request then adds to that list, and if it fails the common ones are still
     * stored. If the person request throws, the caller's response is used instead. On success,
     * persons are cleared even when the payload is empty, and contactVersion becomes 2, which
     * syncContactsIfNeeded still treats as stale.
     */
    private void syncCataPersons(boolean force, TMsg<CataPersons> response) {
        ListRequester<ContactsDepartmentInfo> requester = new ListRequester(context);
        TMsgList<ContactsDepartmentInfo> responseCommon = requester.request(ApiUrls.getCommonDepartmentsUrl(context), ContactsDepartmentInfo.class);
        List<ContactsDepartmentInfo> departments = null;
        if (responseCommon.getResult() == 1) {
            List<ContactsDepartmentInfo> commonDepartments = responseCommon.getMsg();
            departments = new ArrayList<>();
            if (commonDepartments != null) {
                departments.addAll(commonDepartments);
            }
        }
        if (departments != null) {
            responseCommon = requester.request(ApiUrls.getDepartmentsUrl(context), ContactsDepartmentInfo.class);
            if (responseCommon.getResult() == 1) {
                List<ContactsDepartmentInfo> unitDetails = responseCommon.getMsg();
                if (unitDetails != null) {
                    departments.addAll(unitDetails);
                }
            }
            deptDao.clear();
            deptDao.insertAll(departments);
        }

        String md5 = "";

        if (!force) {
            md5 = PrefsUtil.getString(context, DEPT_MD5_KEY, "");
        }
        String cataPersonsUrl = ApiUrls.getCataPersonsUrl(context, null, null, md5);

        TMsg<CataPersons> resp;
        try {
            resp = FileDownloader.requestWithTimeout(cataPersonsUrl, false, 60000, new FileDownloader.ResponseHandler() {
                @Override
                public Object handleResponse(int respCode, HttpEntity respEntity) {
                    return parseResponse(respCode, respEntity);
                }

                public TMsg<CataPersons> parseResponse(int respCode, HttpEntity respEntity) {
                    TMsg<CataPersons> res = null;
                    if (respCode == 1) {
                        res = ResponseDecoder.parse(respEntity, TMsg.class, CataPersons.class);
                    }
                    return res;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resp = response;
        }
        if (resp == null) {
            resp = TMsg.generateErrorResult(context, null, context.getString(R.string.exception_json_syntax));
        } else {
            if (resp.getResult() == 1) {
                PrefsUtil.putString(context, DEPT_MD5_KEY, resp.getMcode());
                CataPersons cataPersons = resp.getMsg();
                personDao.clear();
                if (cataPersons != null) {
                    cataPersons.updateCata();
                    List<ContactPersonInfo> personList = cataPersons.getAllUserList();
                    personDao.insertAll(personList);
                    PrefsUtil.putInt(context, "contactVersion", 2);
                }
            }
        }
    }

    /**
     * 更新所有联系人
     */
    public void refreshContacts(TaskListener listener) {
        refreshDepartments(false, listener);
    }

    /**
     * Unlike syncDepartments, this never touches persons and makes no per-unit requests. The
     * result is a synthetic success TMsg when the department request succeeded and null otherwise;
     * the unit request's outcome is not reflected in it.
     */
    public void refreshDepartments(boolean force, TaskListener listener) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                TMsg<CataPersons> result = null;
                TMsg<CataPersons> tempResponse = null;
                TMsgList<ContactsDepartmentInfo> msgList = new ListRequester<ContactsDepartmentInfo>(context)
                        .request(ApiUrls.getDepartmentsUrl(context), ContactsDepartmentInfo.class);
                if (msgList.getResult() == 1) {
                    List<ContactsDepartmentInfo> unitList0 = msgList.getMsg();
                    List<ContactsDepartmentInfo> unitList = new ArrayList<>();
                    if (unitList0 != null) unitList.addAll(unitList0);
                    // Departments are reset, not cleared as in syncDepartments, and only once
                    // their request succeeded.
                    deptDao.reset();
                    // The synthetic TMsg carries only result 1 and no payload, so listeners can do
                    // no more than test for success.
                    tempResponse = new TMsg<>();
                    tempResponse.setResult(1);
                    result = tempResponse;
                    if (unitList != null && unitList.size() > 0) {
                        deptDao.insertAll(unitList);
                    }
                }

                //加载组织信息
                TMsgList<MultipleUnitsInfo> msgListUnits = new ListRequester<MultipleUnitsInfo>(context)
                        .request(ApiUrls.getUnitsUrl(), MultipleUnitsInfo.class);
                if (msgListUnits.getResult() == 1) {
                    // Units are cleared once their request succeeds, even if it returns an empty
                    // list. That leaves the unit store empty, and syncContactsIfNeeded will then
                    // run a full sync.
                    unitDao.clear();
                    List<MultipleUnitsInfo> unitInfoList0 = msgListUnits.getMsg();
                    List<MultipleUnitsInfo> unitInfoList = new ArrayList<>();
                    if (unitInfoList0 != null) unitInfoList.addAll(unitInfoList0);
                    if (unitInfoList != null && unitInfoList.size() > 0) {
                        unitDao.insertAll(unitInfoList);
                    }
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
            }

            @Override
            protected void onPostExecute(Object ret) {
                if (listener != null) {
                    listener.onPostExecute(ret);
                }
            }
        }.executeOnExecutor(executor);
    }

}
