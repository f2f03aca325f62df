package com.elnoren.mobile.contacts.ui;

/**
 * 我的组织人员架构: the department picker ContactsPersonTeamActivity hosts after a department was
 * created. A rename in BuildDeptActivity leaves the new name here; the title shows it on return.
 */
public class ContactsPersonTeamFragment extends ContactSelectFragment {

    /**
     * Static, so it outlives the fragment that was paused while the rename ran.
     */
    public static String renamedDeptName;

    @Override
    public void onResume() {
        super.onResume();
        if (renamedDeptName != null) {
            titleView.setText(renamedDeptName);
            // Cleared once shown, so a later resume does not set the title again.
            renamedDeptName = null;
        }
    }
}
