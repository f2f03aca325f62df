/*
 * Shows the classes passed in as a multi-choice list built in code, all checked at first, and on
 * OK returns the classes still checked. List positions match the indexes of the classes list,
 * which finishWithSelection uses to map the checks back to Clazz objects.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import java.util.ArrayList;

/**
 * Receivers of a course notice: the course's classes ("selectedClazzItems"), each checked or not.
 * Returns the checked classes as "selectedClazzItems" and hands the picked students
 * ("selectedItems") back unchanged.
 */
public class SelClazzReceiverActivity extends BaseActivity {

    private ArrayList<Clazz> classes;
    private ArrayList<ContactPersonInfo> persons;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list, giving an empty screen whose OK returns an empty
        // selection.
        classes = getIntent().getParcelableArrayListExtra("selectedClazzItems");
        if (classes == null) {
            classes = new ArrayList<>();
        }
        persons = getIntent().getParcelableArrayListExtra("selectedItems");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (Clazz clazz : classes) {
            names.add(clazz.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Every class starts checked, so tapping OK at once returns them all.
        for (int i = 0; i < classes.size(); i++) {
            listView.setItemChecked(i, true);
        }
        // Height 0 with weight 1 lets the list take the space left above the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button okButton = new Button(this);
        okButton.setText(R.string.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(okButton);
        setContentView(root);
    }

    private void finishWithSelection() {
        ArrayList<Clazz> checked = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(classes.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedClazzItems", checked);
        // The students are passed back only when they came in; otherwise the result has no
        // "selectedItems".
        if (persons != null) {
            data.putParcelableArrayListExtra("selectedItems", persons);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
