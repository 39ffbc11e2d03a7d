/*
 * Tests the document picker flows (read and write) and the contact picker flow that
 * PrivacyPermission starts through its own pages. Provider is registered per test under the
 * documents or contacts authority. It answers any query with the one row in its static ROW and
 * opens files from its static folder, so the picked Uris resolve to it. requestCatPng and
 * requestAda fill ROW and start a request. pick then builds the page the library started, answers
 * its picker with a Uri and ends the page, leaving the callback strings in calls for the asserts.
 */
package com.velreren.baselib.privacy.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageAndContactTest extends PrivacyTestBase {

    /** The system's documents and contacts, as the pickers hand them out: one row per Uri, files in a folder. */
    public static class Provider extends ContentProvider {
        /**
         * Column name to value; a projected column never put here comes back as null in the row.
         */
        static final Map<String, Object> ROW = new HashMap<>();
        /**
         * Directory whose files openFile serves; only the write test sets it.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row per query whatever the Uri or selection. For example, projecting
            // _display_name and mime_type after requestCatPng gives cat.png and image/png.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = ROW.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The Uri's last segment names the file: .../document/saved.txt opens
                // folder/saved.txt, in the mode parsed from a string such as "w". Any failure is
                // rethrown unchecked.
                return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The remaining provider operations do nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Authority of the system's external storage documents provider; the fake is registered under
     * it.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    /** Starts the page the library asked for, answers its picker with the Uri, and lets it end. */
    private <T extends Activity> Intent pick(Class<T> page, Uri picked) {
        return pick(page, picked, false);
    }

    /** As above; when rotated, the page is recreated while its picker is open, which neither reports nor picks again. */
    private <T extends Activity> Intent pick(Class<T> page, Uri picked, boolean rotated) {
        // setup runs create, start and resume, during which the page launches its picker for a
        // result.
        ActivityController<T> controller = Robolectric.buildActivity(page, startedPage(page)).setup();
        // The picker intent is kept so its result can be delivered and its action returned.
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (rotated) {
            controller.recreate();
            idle();
            // Recreation alone must not report anything through the callback.
            assertEquals(Arrays.asList(), calls);
            ShadowActivity.IntentForResult next = shadowOf(controller.get()).getNextStartedActivityForResult();
            // The recreated page must not launch the same picker again; either nothing new was
            // started or its action differs.
            assertNotEquals(picker.intent.getAction(), next == null ? null : next.intent.getAction());
        }
        // The result goes to the current instance, answering the first instance's picker.
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The page is ended, as the system would after it finishes, and then the looper is idled
        // so callbacks posted on the way run.
        controller.pause().stop().destroy();
        idle();
        // Returned so tests can check the action, type and extras the library gave the picker.
        return picker.intent;
    }

    /** Asks for a document read, whose picker will give cat.png; returns that document's Uri. */
    private Uri requestCatPng() {
        Robolectric.setupContentProvider(Provider.class, DOCUMENTS);
        Provider.ROW.put("_display_name", "cat.png");
        Provider.ROW.put("mime_type", "image/png");
        // A read request in the comment scene; the callback records ok, Uri, display name and MIME
        // type.
        PrivacyPermission.requestStorage(new StorageConfig.Builder(app).setSceneType(SceneType.COMMENT)
                .setStorageReadCallback((ok, uri, name, mime, msg) -> calls.add(ok + " " + uri + " " + name + " " + mime)).build());
        // The document Uri under the fake documents authority, handed back later as the picked
        // one.
        return Uri.parse("content://" + DOCUMENTS + "/document/cat.png");
    }

    /** Asks for a contact, whose picker will give Ada's phone row. */
    private void requestAda() {
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Provider.ROW.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ada");
        Provider.ROW.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+86 138 0013 8000");
        // The callback records ok, name and number as the provider's row supplies them.
        PrivacyPermission.requestContact(app, (ok, name, number) -> calls.add(ok + " " + name + " " + number));
    }

    @Test
    public void aStorageReadGivesTheDocumentsUriNameAndMimeType() {
        Uri picked = requestCatPng();
        Intent picker = pick(SafStorageActivity.class, picked);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // No MIME type is set in this read config, yet the picker asks for the library's image
        // type.
        assertEquals(StorageConfig.MIME_TYPE_IMAGE, picker.getType());
        // Name and MIME type come from querying the picked Uri in the fake provider.
        assertEquals(Arrays.asList("true " + picked + " cat.png image/png"), calls);
    }

    @Test
    public void aPageRecreatedWhileItsPickerIsOpenReportsOnlyTheChoice() {
        Uri picked = requestCatPng();
        pick(SafStorageActivity.class, picked, true);
        assertEquals(Arrays.asList("true " + picked + " cat.png image/png"), calls);

        // The contact flow reuses calls, so it is cleared first.
        calls.clear();
        requestAda();
        // The row id 7 is ignored by the fake provider; any Data Uri gives Ada's row.
        pick(PrivacyContactsActivity.class, Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7"), true);
        assertEquals(Arrays.asList("true Ada +86 138 0013 8000"), calls);
    }

    @Test
    public void aStorageWriteCopiesTheFileToThePickedUri() throws Exception {
        Robolectric.setupContentProvider(Provider.class, DOCUMENTS);
        // A new temporary folder, so the written file can be read back from where openFile put it.
        Provider.folder = Files.createTempDirectory("documents").toFile();
        File source = new File(app.getFilesDir(), "1234.txt");
        Files.write(source.toPath(), "the bytes".getBytes());
        // Write request: the library copies savedFilePath to the Uri the picker returns.
        PrivacyPermission.requestStorage(new StorageConfig.Builder(app).setAction(StorageConfig.ACTION_WRITE)
                .setMimeType("text/plain").setSavedFileTitle("1234.txt").setSavedFilePath(source.getPath())
                .setStorageWriteCallback((ok, uri, msg) -> calls.add(ok + " " + uri + " " + msg)).build());
        Uri picked = Uri.parse("content://" + DOCUMENTS + "/document/saved.txt");
        Intent picker = pick(SafStorageActivity.class, picked);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The saved file title is offered to the picker as its suggested name.
        assertEquals("1234.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Arrays.asList("true " + picked + " onActivityResult, write success"), calls);
        // The bytes reached folder/saved.txt, the file openFile resolved for the picked Uri.
        assertArrayEquals("the bytes".getBytes(), Files.readAllBytes(new File(Provider.folder, "saved.txt").toPath()));
    }

    @Test
    public void aContactPickGivesTheNameAndNumber() {
        requestAda();
        Intent picker = pick(PrivacyContactsActivity.class, Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7"));
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The contact picker is limited to phone rows, through its data Uri.
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getData());
        assertEquals(Arrays.asList("true Ada +86 138 0013 8000"), calls);
    }
}
