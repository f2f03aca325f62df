/*
 * Shows a single-choice list of the names of the logs given to setLogList, checks the entry whose
 * mark equals the one given to setSelectedMark, and hands the tapped log to the
 * OnLogChosenListener before closing. The setters only store fields, and onCreate reads them when
 * the dialog is first shown, so they must be called before show. A tap on the layout root closes
 * the dialog without reporting anything.
 */
package com.elnoren.mobile.note.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the CommonLogs by name with the selected one checked; a tap reports the log and closes.
 */
public class LogChoiceDialog extends Dialog {
    /**
     * Read by onCreate and by the item click handler. Row i shows log i because the names are
     * built in list order, so the tapped position indexes this list directly.
     */
    private List<CommonLog> logs = new ArrayList<>();
    private String selectedMark;
    private OnLogChosenListener onLogChosenListener;

    public interface OnLogChosenListener {
        void onLogChosen(CommonLog group);
    }

    public LogChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_log_choice);
        ListView listView = (ListView) findViewById(R.id.lvLog);
        List<String> names = new ArrayList<>();
        // Stays -1 when no log's mark matches, and then nothing is checked. This happens when
        // selectedMark is null, because a non-null mark never equals null. When several marks
        // match, the last one wins.
        int checked = -1;
        for (int i = 0; i < logs.size(); i++) {
            names.add(logs.get(i).getName());
            if (logs.get(i).getMark() != null && logs.get(i).getMark().equals(selectedMark)) {
                checked = i;
            }
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onLogChosenListener != null) {
                    onLogChosenListener.onLogChosen(logs.get(position));
                }
                // The dialog closes even when no listener is set.
                dismiss();
            }
        });
        findViewById(R.id.vgLogRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setLogList(List<CommonLog> logs) {
        this.logs = logs;
    }

    public void setSelectedMark(String selectedMark) {
        this.selectedMark = selectedMark;
    }

    public void setOnLogChosenListener(OnLogChosenListener onLogChosenListener) {
        this.onLogChosenListener = onLogChosenListener;
    }
}
