/*
 * Keeps the list of cloud files the user has picked, hosts a CloudFragment child for browsing, and
 * forwards search keywords to that child. Every method that changes the selection then notifies
 * each registered SelectionListener. The child is attached in onCreateView, so search needs the
 * view to exist first, and onDestroy drops all listeners.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CloudSelectionFragment extends BaseFragment2 {

    /**
     * Set only in onCreateView.
     */
    private CloudFragment fragment;
    private List<CloudDiskFile1> selectedFiles = new ArrayList<>();
    /**
     * A set, so adding the same listener twice registers it once; the order of notification is not
     * defined.
     */
    private Set<SelectionListener> listeners = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The child is created from this fragment's arguments, so both see the same bundle. A
        // recreated screen keeps its restored child (the bottom page) instead of adding another.
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (!children.isEmpty() && children.get(0) instanceof CloudFragment) {
            fragment = (CloudFragment) children.get(0);
        } else {
            fragment = CloudFragment.newInstance(getArguments());
            addFragment(fragment, false);
        }

        return view;
    }

    public static CloudSelectionFragment newInstance(Bundle bundle) {
        CloudSelectionFragment fragment = new CloudSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void addSelectedFile(CloudDiskFile1 file) {
        // The duplicate check here goes through contains, that is CloudDiskFile1.equals, while
        // addSelectedFiles compares by getResid.
        if (!selectedFiles.contains(file)) {
            selectedFiles.add(file);
        }

        notifySelectionChanged();
    }

    public void addSelectedFiles(List<CloudDiskFile1> fileList) {

        // filterDuplicates removes entries from the caller's own list, so that list must support
        // removal and is changed by this call.
        fileList = filterDuplicates(fileList);

        selectedFiles.addAll(fileList);
        notifySelectionChanged();
    }

    private List<CloudDiskFile1> filterDuplicates(List<CloudDiskFile1> fileList) {

        Iterator<CloudDiskFile1> iterator = fileList.iterator();

        while (iterator.hasNext()) {

            CloudDiskFile1 file = iterator.next();

            // Example: with resid A already selected, a passed list [A, B] becomes [B].
            for (CloudDiskFile1 f : selectedFiles) {
                if (StringUtils2.isEqual(f.getResid(), file.getResid())) {
                    // The inner loop stops after the removal, so nothing is removed twice.
                    // Duplicates within fileList itself are not filtered.
                    iterator.remove();
                    break;
                }
            }
        }

        return fileList;
    }

    public void removeSelectedFile(CloudDiskFile1 file) {
        selectedFiles.remove(file);
        notifySelectionChanged();
    }

    /**
     * Returns the live list; changes made through it bypass notifySelectionChanged.
     */
    public List<CloudDiskFile1> getSelectedFiles() {
        return selectedFiles;
    }

    /** Replaces the selection with fileList (e.g. the list a picker screen returned). */
    public void setSelectedList(List<CloudDiskFile1> fileList) {
        // Copying before clear keeps the call working when fileList is the selection list itself,
        // which clear would otherwise empty before addAll.
        List<CloudDiskFile1> copy = new ArrayList<>(fileList);
        selectedFiles.clear();
        selectedFiles.addAll(copy);
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        for (SelectionListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Requires onCreateView to have run, since the child is assigned there.
     */
    public void search(String keyword) {
        fragment.searchFiles(keyword);
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        // Dropping the listeners means none is notified after this fragment is destroyed.
        listeners.clear();
        super.onDestroy();
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
