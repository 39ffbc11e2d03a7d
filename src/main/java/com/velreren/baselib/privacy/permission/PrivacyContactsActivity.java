/*
 * Lets the user pick one phone entry from the system contacts and hands the result back by
 * broadcast. Each creation registers the result callback, but the picker is launched only when
 * there is no saved state. The callback copies the row's display name and number into two fields
 * and finishes, and onDestroy turns those fields into broadcast extras. Those two fields are the
 * only state the callback and onDestroy share, so their values at finish time decide whether
 * success is reported.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.velreren.baselib.privacy.R;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;

/**
 * Opens the system phone picker as soon as it is created and finishes after one result. onDestroy
 * reports the picked name and number to listeners in this package only, unless the system
 * destroys it without finishing it, as on a configuration change.
 */
public class PrivacyContactsActivity extends FragmentActivity {
    private static final String TAG = "PrivacyContactsActivity";

    /**
     * Both stay null after a cancel, a missing result Uri, an empty cursor or a failed query, and
     * onDestroy then reports failure.
     */
    private String mName;
    private String mPhoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_scene_permission);

        // registerForActivityResult has to be called before the activity is started, which is why
        // pickContact runs from onCreate on every creation, including after a configuration change
        // when it must not relaunch the picker.
        pickContact(savedInstanceState == null);
    }

    private void pickContact(boolean launch) {
        ActivityResultLauncher<Intent> contactLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any other result code, such as a cancel, skips the lookup but still
                        // reaches the log line and finish() below.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                Uri contactData = data.getData();
                                String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER};

                                Cursor cursor = null;

                                try {
                                    if (contactData != null) {
                                        cursor = getContentResolver().query(contactData, projection, null, null, null);
                                    }

                                    if (cursor != null) {
                                        // Only the first row is read; an empty cursor leaves both
                                        // fields null.
                                        if (cursor.moveToFirst()) {
                                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                                            mName = cursor.getString(nameIndex);
                                            mPhoneNumber = cursor.getString(phoneIndex);
                                        }

                                        cursor.close();
                                    }

                                } catch (Exception e) {
                                    // Query or read errors are logged and swallowed, so the page
                                    // still finishes and reports whatever was set before the
                                    // error.
                                    ExceptionUtils.printStackTrace(e);
                                }
                            }
                        }

                        DebugLog.i(TAG, "name:", mName, " phoneNumber:", mPhoneNumber, " resultCode:", result.getResultCode());
                        // Finishing here makes isFinishing() true in onDestroy, which is what lets
                        // the broadcast go out.
                        finish();
                    }
                });

        // After a configuration change the picker is still open, and its result comes to the
        // callback registered above.
        if (launch) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            contactLauncher.launch(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page the system destroys without finishing it (on a configuration change, say) is
        // created again, and that page reports once the user has picked.
        if (!isFinishing()) {
            return;
        }

        Intent intent = new Intent("qiyi.receiver.contact.listener");
        intent.setPackage(getPackageName());

        // Success needs just one non-empty value: a picked name with a null number takes the else
        // branch and sends true with a null number extra.
        if (TextUtils.isEmpty(mName) && TextUtils.isEmpty(mPhoneNumber)) {
            // Failure sends empty strings, not null, for both text extras.
            intent.putExtra("key_contact_name", "");
            intent.putExtra("key_contact_ph_number", "");
            intent.putExtra("key_contact_result", false);
        } else {
            intent.putExtra("key_contact_name", mName);
            intent.putExtra("key_contact_ph_number", mPhoneNumber);
            intent.putExtra("key_contact_result", true);
        }

        sendBroadcast(intent);
    }
}
