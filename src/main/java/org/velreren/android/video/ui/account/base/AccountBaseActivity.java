package org.velreren.android.video.ui.account.base;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the account screens.
 */
public class AccountBaseActivity extends FragmentActivity {
}
