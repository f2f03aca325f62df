package com.elnoren.mobile.contacts;

import android.widget.Button;

/**
 * A screen hosting a contacts list that lends the list its own confirm button.
 */
public interface ConfirmButtonHost {
    Button getConfirmButton();
}
