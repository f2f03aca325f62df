package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: The teacher's personal activity library is not in this checkout.
 */
public class PersonalMissionLibrary extends UnavailableScreenActivity {
}
