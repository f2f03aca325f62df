/*
 * Background task that fetches several lists in one run. Its arguments are url and class-name
 * pairs; each pair is requested in order and the responses are collected into one list.
 * CataPersons pairs go through ResponseParser and every other class through ListRequester. The
 * listener hears onPreExecute before the run, onUpdateProgress from the background thread once all
 * pairs finish, and onPostExecute with the same list afterwards.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;

import com.elnoren.mobile.contacts.bean.CataPersons;
import com.elnoren.mobile.group.Response;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsgList;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoadTask extends MyAsyncTask {
    private Context context;
    private TaskListener listener;

    public ContactsLoadTask(Context context) {
        this.context = context;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires the argument array itself to be a String[].
        return loadAll((String[]) params);
    }

    protected List<Object> loadAll(String... params) {
        if (params == null || params.length <= 0) {
            throw new NullPointerException("Task's url should not be null");
        }

        List<Object> responses = new ArrayList<Object>();
        ListRequester listRequester = new ListRequester(context);
        // Pairs are counted by integer division: five arguments give two pairs, and the fifth
        // argument is ignored.
        int count = params.length / 2;
        try {
            for (int i = 0; i < count; i++) {
                int index = i * 2;
                String url = params[index];
                String className = params[index + 1];
                Class clazz = Class.forName(className);
                if (clazz == CataPersons.class) {
                    ResponseParser responseParser = new ResponseParser();
                    Response<CataPersons> response = responseParser.fetchResponse(url, clazz);
                    responses.add(response);
                } else {
                    TMsgList<?> response = listRequester.request(url, clazz);
                    responses.add(response);
                }
            }

            if (listener != null) {
                listener.onUpdateProgress(responses);
            }

        } catch (ClassNotFoundException e) {
            // An unknown class name ends the loop; the responses gathered so far are still
            // returned, but onUpdateProgress is skipped.
            e.printStackTrace();
        }

        return responses;
    }

    @Override
    protected void onPostExecute(Object data) {
        deliverResult((List<Object>) data);
    }

    protected void deliverResult(List<Object> data) {
        super.onPostExecute(data);
        if (listener != null) {
            listener.onPostExecute(data);
        }
    }
}
