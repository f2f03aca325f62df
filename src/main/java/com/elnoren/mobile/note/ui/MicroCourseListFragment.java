/*
 * Lists the user's micro courses page by page and either opens a tapped course in a web viewer or,
 * in choice mode, lets the user tick courses and return them as attachments. Arguments set choice
 * mode, the fixed courses and any earlier selection. The same selectedItems and fixedItems lists
 * are handed to the adapter, so toggling a row here changes what the adapter ticks. Fixed courses
 * show as ticked but ignore taps. The right title button or returnSelection turns each selected
 * course into an attachment of type 41 and finishes the host with RESULT_OK; a search screen
 * started from the search bar can finish the host the same way by returning its own result.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseListFragment;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.note.widget.MicroCourseItemView;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;

public class MicroCourseListFragment extends BaseListFragment implements
        View.OnClickListener {

    /**
     * When true, taps toggle selection instead of opening the course; the value is copied into the
     * adapter and the search intent.
     */
    private boolean choiceModel;

    /**
     * The arguments may replace fixedItems with null when its key is absent, so later code
     * must not assume that default remains.
     */
    private ArrayList<MicroCourse> selectedItems = new ArrayList<MicroCourse>();
    private ArrayList<MicroCourse> fixedItems = new ArrayList<MicroCourse>();

    /**
     * Tags the search activity request so onActivityResult forwards only that result.
     */
    private static int REQUEST_CODE = 0x100;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        titleBar.tvMainTitle.setText(R.string.my_microcourse);
        // Arguments are read before super.onActivityCreated so choiceModel and both lists already
        // hold their passed values when the base class runs.
        Bundle bundle = getArguments();
        if (null != bundle) {
            choiceModel = bundle.getBoolean("choiceModel", false);
            fixedItems = bundle.getParcelableArrayList("mSelectedFixedItemList");
            selectedItems = bundle.getParcelableArrayList("selectedItems");
            // Falls back to an empty list so the toggle, count and attachment code can add to and
            // read it without null checks.
            if (null == selectedItems) {
                selectedItems = new ArrayList<MicroCourse>();
            }
        }
        super.onActivityCreated(savedInstanceState);
        if (choiceModel) {
            titleBar.btnRight.setVisibility(View.VISIBLE);
            titleBar.btnRight.setOnClickListener(this);
            // Shows the count of any selection passed in the arguments right away.
            updateSelectedCount();
        } else {
            titleBar.btnRight.setVisibility(View.GONE);
        }
        // With no searchListener set, this fragment adds its own search header whose tap opens a
        // search screen carrying the current choice state, fixed courses and selection.
        if (null == searchListener) {
            titleBar.setVisibility(View.VISIBLE);
            addSearchHeader();
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, MyClassListSearchActivity.class);
                    intent.putExtra("choiceModel", choiceModel);
                    intent.putParcelableArrayListExtra("mSelectedFixedItemList", fixedItems);
                    intent.putParcelableArrayListExtra("selectedItems", selectedItems);
                    // selectedItems is never null here, as a bundle lacking "selectedItems"
                    // leaves an empty list.
                    intent.putExtra("selCount", selectedItems.size());
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItemAtPosition is used rather than dataList because list positions also count
                // the search header added above.
                MicroCourse course = (MicroCourse) listView
                        .getItemAtPosition(position);
                if (choiceModel) {
                    // fixed items cannot be toggled
                    if (null != fixedItems && fixedItems.size() > 0) {
                        // A tap on a course whose URL matches any fixed course returns here, so
                        // that course stays ticked and never enters selectedItems.
                        for (int j = 0; j < fixedItems.size(); j++) {
                            if (StringUtils2.isEqual(fixedItems.get(j).getUrl(), course.getUrl())) {
                                return;
                            }
                        }
                    }
                }
                MicroCourseItemView v = (MicroCourseItemView) view;
                onCourseClicked(course, v);
            }
        });
        noDataTipView.setTipText("暂无微课");
        reloadList();
    }

    /**
     * Opens the course page in WebAppViewerActivity, passing its URL, its title and useClientTool
     * set to 1.
     */
    private void openCourse(MicroCourse course) {
        Intent intent = new Intent(hostActivity,
                WebAppViewerActivity.class);
        intent.putExtra("url", course.getUrl());
        intent.putExtra("title", course.getTitle());
        intent.putExtra("useClientTool", 1);
        hostActivity.startActivity(intent);
    }

    private void onCourseClicked(MicroCourse course, MicroCourseItemView v) {
        if (choiceModel) {
            // The checkbox state decides the action: a ticked row is unticked and the first
            // selected course with the same URL removed, while an unticked row is ticked and the
            // tapped course appended. Either way the title count is then refreshed.
            if (v.checkBox.isChecked()) {
                v.checkBox.setChecked(false);
                for (int i = 0; i < selectedItems.size(); i++) {
                    MicroCourse course2 = selectedItems.get(i);
                    if (StringUtils2.isEqual(course.getUrl(), course2.getUrl())) {
                        selectedItems.remove(i);
                        break;
                    }
                }
            } else {
                v.checkBox.setChecked(true);
                selectedItems.add(course);
            }
            updateSelectedCount();
        } else {
            if (null == course) {
                return;
            }
            openCourse(course);
        }
    }

    private void updateSelectedCount() {
        if (null == selectedItems) {
            return;
        }
        // The count is shown on the right title button only in choice mode; for example, three
        // selected courses pass 3 to showSelectedCount.
        int count = selectedItems.size();
        if (choiceModel) {
            showSelectedCount(titleBar.btnRight, count);
        }
    }

    @Override
    protected String buildListUrl(int page, int size) {
        // The page number is turned into a string with page + "", while keyword comes from the
        // base list and is passed as is.
        return ApiUrls.getMicroCourseListUrl(hostActivity, keyword, size, page + "");
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Class getDataClass() {
        return MicroCourse.class;
    }

    @Override
    protected void reloadList() {
        // dataList is the list the adapter reads, so clearing it here empties the rows before the
        // base class loads them again.
        dataList.clear();
        super.reloadList();
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter gets dataList, selectedItems and fixedItems by reference, so later changes
        // to any of them show in its rows when they are redrawn.
        MicroCourseAdapter adapter = new MicroCourseAdapter(hostActivity, dataList);
        adapter.setChoiceModel(choiceModel);
        adapter.setSelectedItems(selectedItems);
        adapter.setFixedItems(fixedItems);
        return adapter;
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.btnRight) {
            Intent intent = new Intent();
            // Each selected course, in selection order, becomes one Attachment of type 41 under
            // the extra attachmentList; an empty selection returns an empty list.
            ArrayList<Attachment> atts = new ArrayList<>();
            for (MicroCourse course : selectedItems) {
                Attachment attachment = new Attachment();
                attachment.setAtt_micro_course(course);
                attachment.setAttachmentType(41);
                atts.add(attachment);
            }
            intent.putParcelableArrayListExtra("attachmentList", atts);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK that carries data from the search screen is forwarded; the host then
        // finishes with that same intent.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.finish();
            }
        }
    }

    @Override
    public void returnSelection() {
        Intent intent = new Intent();
        ArrayList<Attachment> atts = new ArrayList<>();
        for (MicroCourse course : selectedItems) {
            Attachment attachment = new Attachment();
            attachment.setAtt_micro_course(course);
            attachment.setAttachmentType(41);
            atts.add(attachment);
        }
        intent.putParcelableArrayListExtra("attachmentList", atts);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
    }
}
