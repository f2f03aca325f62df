package com.elnoren.mobile.contacts.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.dao.ContactsDepartmentStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses the contacts kept on the device. Without extras it shows the top departments and the
 * organization's people; with a department in "dept" it shows that department's sub-departments
 * and people. Tapping a department opens it in a new page.
 */
public class ContactsPersonActivity extends AppBaseActivity {

    private final List<Object> items = new ArrayList<>();
    private ListView listView;
    private ContactsDepartmentInfo dept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dept = getIntent().getParcelableExtra("dept");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        if (dept != null) {
            title.setText(dept.getName());
        } else {
            title.setText(R.string.contacts_title);
        }
        layout.addView(title);
        listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = items.get(position);
                if (item instanceof ContactsDepartmentInfo) {
                    Intent intent = new Intent(ContactsPersonActivity.this, ContactsPersonActivity.class);
                    intent.putExtra("dept", (ContactsDepartmentInfo) item);
                    startActivity(intent);
                }
            }
        });
        load();
    }

    private void load() {
        new AsyncTask<Void, Void, List<Object>>() {
            @Override
            protected List<Object> doInBackground(Void... params) {
                ContactsDepartmentStore deptStore = ContactsDepartmentStore.getInstance(ContactsPersonActivity.this);
                ContactManager personStore = ContactManager.getInstance(ContactsPersonActivity.this);
                List<Object> list = new ArrayList<>();
                if (dept == null) {
                    list.addAll(deptStore.getRootDepts(true));
                    list.addAll(personStore.getAllPersons(true));
                } else {
                    list.addAll(deptStore.getChildren(dept.getId()));
                    list.addAll(personStore.getPersons("16", dept.getId()));
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Object> list) {
                items.clear();
                items.addAll(list);
                List<String> rows = new ArrayList<>();
                for (Object item : items) {
                    if (item instanceof ContactsDepartmentInfo) {
                        rows.add(((ContactsDepartmentInfo) item).getName() + " >");
                    } else {
                        ContactPersonInfo person = (ContactPersonInfo) item;
                        rows.add(person.getShowName() + (person.getDept() != null ? "  " + person.getDept() : ""));
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(ContactsPersonActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        }.execute();
    }
}
