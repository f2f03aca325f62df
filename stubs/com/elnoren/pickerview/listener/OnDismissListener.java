// Stand-in for the repackaged picker library com.elnoren.pickerview (not served anywhere).
package com.elnoren.pickerview.listener;

/**
 * Told when a picker closes, however it was closed; o is the picker.
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
