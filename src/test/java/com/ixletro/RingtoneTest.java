/*
 * Robolectric tests for the screen that sets one bundled sound as ringtone, notification, alarm or
 * contact ringtone, backed by two fake content providers registered before each test. The media
 * provider returns row 42 only when a file with the queried name exists in Ringtones/ on external
 * storage. So a default URI ending in /42 shows that the activity both copied the asset there and
 * found it again. The contacts provider keeps the last update it received in a static field. Each
 * test clicks a view, then checks the defaults, the copied bytes, the toast, or the intents and
 * permission requests the activity made.
 */
package com.ixletro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;

import com.birdsounds.audiobunny.R;
import com.ixletro.activity.RingtoneOptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Jobs 6 and 7: set a sound as ringtone, notification, alarm or contact ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * JUnit makes a new test instance for every test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    /**
     * This is static so the provider classes, which Robolectric creates with no link to the test
     * instance, can find the folder. mountStorage sets it again before each test.
     */
    private static File ringtones;
    /**
     * Holds the ContentValues from the latest ContactsProvider.update. It stays null until a
     * contact update arrives.
     */
    private static ContentValues contactUpdate;

    /** The host's media store: like its scanner, it has a row for the file asked for in Ringtones/. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * A new in-memory database is built on every query, so no rows carry over between calls.
         * The row is added only when args[0] names an existing file in Ringtones/; it has id 42,
         * the name as both title and _display_name, and is_alarm 1. The caller's own selection and
         * args are then applied, so the cursor is empty unless the file exists and the selection
         * matches that row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteDatabase media = SQLiteDatabase.create(null);
            media.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, is_alarm INTEGER)");
            // args[0] is read as the file name, so every query must pass at least one selection
            // argument.
            if (new File(ringtones, args[0]).exists()) {
                media.execSQL("INSERT INTO audio VALUES (42, ?, ?, 1)", new Object[]{args[0], args[0]});
            }
            return media.query("audio", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        /**
         * The remaining operations do nothing: openFile and insert give null, and delete and
         * update report zero rows.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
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

    /** The host's contacts: one contact, whose updates are kept. */
    public static class ContactsProvider extends MediaStoreProvider {
        /**
         * The URI and selection are ignored: every query gets one row with id 7 and lookup key
         * lookup-7, laid out in the caller's projection. The projection must therefore have
         * exactly two columns, or addRow throws.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "lookup-7"});
            return cursor;
        }

        /**
         * Keeps the values for the test to read and reports one row changed; insert, delete and
         * openFile stay as inherited.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            contactUpdate = values;
            return 1;
        }
    }

    /**
     * Runs before each test. It marks storage as mounted, creates Ringtones/ under the external
     * storage root (mkdirs leaves an existing folder alone), and registers both providers so
     * resolver calls to those authorities reach them.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ringtones = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        ringtones.mkdirs();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Every test opens the same asset at list position 2, so any copy the activity makes is named
     * 03-Owl.ogg.
     */
    private RingtoneOptionActivity openSetAs() {
        Intent intent = new Intent().putExtra("file", "sounds/03-Owl.ogg").putExtra("position", 2);
        return host.launch(RingtoneOptionActivity.class, intent).get();
    }

    /**
     * Reads the whole bundled asset, which is what every copy must match byte for byte.
     */
    private byte[] assetBytes() throws Exception {
        try (InputStream in = host.app.getAssets().open("sounds/03-Owl.ogg")) {
            return in.readAllBytes();
        }
    }

    /**
     * true sets the write-settings app op to MODE_ALLOWED for this app's uid and package; false
     * sets MODE_ERRORED.
     */
    private void allowWriteSettings(boolean allowed) {
        shadowOf(host.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), host.app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Checks both parts of setting a default: the system default for the given type points at
     * media row 42, which exists only while the copy is on disk, and that copy equals the asset.
     */
    private void assertDefaultIsTheOwlFile(int type) throws Exception {
        assertEquals(Uri.parse("content://media/external/audio/media/42"), RingtoneManager.getActualDefaultRingtoneUri(host.app, type));
        assertArrayEquals(assetBytes(), Files.readAllBytes(new File(ringtones, "03-Owl.ogg").toPath()));
    }

    /**
     * All three clicks use one activity; each default is checked right after its own click, and
     * only the ringtone toast text is asserted.
     */
    @Test
    public void setAsRingtoneNotificationAndAlarmMakeTheSoundTheirDefault() throws Exception {
        RingtoneOptionActivity setAs = openSetAs();
        setAs.findViewById(R.id.tv_set_ringtone).performClick();
        assertDefaultIsTheOwlFile(RingtoneManager.TYPE_RINGTONE);
        assertEquals("Set as Ringtone", ShadowToast.getTextOfLatestToast());
        setAs.findViewById(R.id.iv_set_notification).performClick();
        assertDefaultIsTheOwlFile(RingtoneManager.TYPE_NOTIFICATION);
        setAs.findViewById(R.id.tv_set_alarm).performClick();
        assertDefaultIsTheOwlFile(RingtoneManager.TYPE_ALARM);
    }

    /**
     * Denying first closes the dialog and leaves the ringtone default unset. Allowing next opens
     * the write-settings screen for this package. The permission is granted before the result
     * comes back, and a RESULT_CANCELED result still leads to the default being set.
     */
    @Test
    public void withoutWriteSettingsTheUserAllowsOrDenies() throws Exception {
        allowWriteSettings(false);
        RingtoneOptionActivity setAs = openSetAs();
        setAs.findViewById(R.id.tv_set_ringtone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_deny).performClick();
        assertFalse(dialog.isShowing());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));

        setAs.findViewById(R.id.tv_set_ringtone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_allow).performClick();
        Intent settings = shadowOf(setAs).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:com.birdsounds.audiobunny", settings.getDataString());
        allowWriteSettings(true);
        shadowOf(setAs).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertDefaultIsTheOwlFile(RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * The picked URI ends in 7, the id of the contacts provider's only row. If the activity never
     * updated a contact, contactUpdate stays null and this test fails with a NullPointerException.
     */
    @Test
    public void aPickedContactGetsTheSoundAsItsRingtone() throws Exception {
        RingtoneOptionActivity setAs = openSetAs();
        setAs.findViewById(R.id.tv_set_contact).performClick();
        Intent pick = shadowOf(setAs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(setAs).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/7")));
        File file = new File(contactUpdate.getAsString("custom_ringtone"));
        assertEquals("03-Owl.ogg", file.getName());
        assertArrayEquals(assetBytes(), Files.readAllBytes(file.toPath()));
        assertEquals("Set as contact ringtone", ShadowToast.getTextOfLatestToast());
    }

    /**
     * This uses iv_set_contact rather than tv_set_contact. The picked URI belongs to an authority
     * that no provider serves, and the activity then requests permissions, with READ_MEDIA_AUDIO
     * first.
     */
    @Test
    public void aContactThatCannotBeSetAsksForThePermissions() {
        RingtoneOptionActivity setAs = openSetAs();
        setAs.findViewById(R.id.iv_set_contact).performClick();
        Intent pick = shadowOf(setAs).getNextStartedActivityForResult().intent;
        shadowOf(setAs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://unknown/contact")));
        assertEquals("android.permission.READ_MEDIA_AUDIO", shadowOf(setAs).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withStorageUnavailableNothingIsWrittenAndTheUserIsTold() {
        // Overrides the mounted state set in mountStorage, after the Ringtones/ folder has already
        // been created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        openSetAs().findViewById(R.id.tv_set_alarm).performClick();
        assertEquals("Can't save set. Storage not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ringtones, "03-Owl.ogg").exists());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }
}
