/*
 * Lets the user take one bundled audio asset, named by the "file" intent extra, and make it the
 * phone's ringtone, notification sound, alarm or a contact's ringtone. A click on an option view
 * goes to downloadRingtoneToStorage, which copies the asset to shared storage and passes the file
 * to setAsRingtone. setAsRingtone registers the file with the media store and sets a system
 * default, but only once the write-settings check passes; otherwise it keeps its arguments so that
 * retrySetRingtone can repeat the call when the settings screen returns. The contact path runs
 * through the system contact picker and onActivityResult into setContactRingtone. The activity
 * also binds to the playback service while it is resumed, so that a full-screen ad shown after
 * back can pause and later resume playback, and a counter in shared preferences spaces those ads
 * out.
 */
package com.ixletro.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixletro.service.MyForeGroundService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import app.ads.AdBannerManager;
import app.ads.AudioUtils;
import app.ads.FontStyler;
import data.TrackResources;

/**
 * Implements the service's playback callback interface, but both of its callback methods do
 * nothing here.
 */
public class RingtoneOptionActivity extends AppCompatActivity implements MyForeGroundService.PlaybackCallback {
    /**
     * Asset path from the "file" extra. Callers take its second "/" segment as the file name, so
     * it must contain at least one slash: "audio/bird.mp3" gives "bird.mp3".
     */
    private String fileName;
    private RelativeLayout parentLayout;
    private FrameLayout adContainer;
    /**
     * Index into TrackResources.BACKGROUND_IDS for the page background. It defaults to 0 when the
     * extra is absent.
     */
    private int position;
    private SharedPreferences adPreferences;
    /**
     * Set only when the ad paused running playback, so resumeService restarts playback only in
     * that case.
     */
    private boolean adShown = false;
    /**
     * Stays null until a load succeeds, and is set back to null by every ad callback, so each
     * loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd;
    /**
     * Filled in by onServiceConnected and cleared only by onServiceDisconnected.
     */
    private MyForeGroundService foregroundService;
    private ImageView backButton, optionButton;
    private TextView fileNameText;
    /**
     * The click listener passes entries 0, 1 and 3. Their text must match the "Ringtone",
     * "Notification" and "Alarm" strings compared in downloadRingtoneToStorage and setAsRingtone,
     * or no default gets set.
     */
    final CharSequence[] ringtoneOptions = new CharSequence[]{"Ringtone", "Notification", "Contact Ringtone", "Alarm", "More ringtones"};

    /**
     * The which argument picks both the target subfolder (on API 29 and lower) and the default
     * type that setAsRingtone will set. file is the asset path to copy.
     */
    public void downloadRingtoneToStorage(String which, String file) {
        Log.e("RingtoneOptionActivity", "Download_sdcard_Ringtone_notification_alarm called for Ringtone................ ");
        String externalStorageDirectory = "";
        if (AudioUtils.isExternalStorageAvailable() && !AudioUtils.isExternalStorageReadOnly()) {
            // On API 29 and lower each type gets its own folder, such as <storage>/<songs
            // folder>/Alarm. Newer versions use one shared Ringtones folder for every type.
            if (Build.VERSION.SDK_INT <= 29) {
                String songsDirectory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.folder_name_for_songs);
                File songsFolder = new File(songsDirectory);
                try {
                    // mkdirs reports failure by returning false, not by throwing, so the catch
                    // only sees exceptions such as a SecurityException. The later file creation
                    // then fails on its own.
                    songsFolder.mkdirs();
                    externalStorageDirectory = songsDirectory + "/" + which;
                    new File(externalStorageDirectory).mkdirs();
                } catch (Exception e) {
                    Log.e("RingtoneOptionActivity", "Download_sdcard_Ringtone_notification_alarm fail to create dir: " + externalStorageDirectory);
                    e.printStackTrace();
                }
            } else {
                externalStorageDirectory = Environment.getExternalStorageDirectory() + "/Ringtones/";
            }
            // Keeps only the second path segment: "audio/bird.mp3" gives "bird.mp3", and
            // "a/b/c.mp3" gives "b". A path without a slash throws ArrayIndexOutOfBoundsException
            // here.
            String name = file.split("/")[1];
            File ringtoneFile = new File(externalStorageDirectory, name);
            try {
                // An existing file with the same name is reused, and the FileOutputStream below
                // truncates and overwrites it.
                if (!ringtoneFile.exists()) {
                    ringtoneFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RingtoneOptionActivity", "Download_sdcard_Ringtone_notification_alarm fail to create file: " + ringtoneFile);
            }
            AssetManager assets = getAssets();
            // Stays null if the asset cannot be opened.
            InputStream inputStream = null;
            try {
                inputStream = assets.open(file);
            } catch (Exception e) {
                Log.e("RingtoneOptionActivity", "Download_sdcard_Ringtone_notification_alarm fail to get from Asset: " + file);
            }
            try {
                FileOutputStream openFileOutput = new FileOutputStream(ringtoneFile);
                // Copies in 1 KB chunks until read returns -1. For example, a 2500-byte asset is
                // written as 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    openFileOutput.write(buffer, 0, read);
                }
                openFileOutput.close();
                inputStream.close();
            } catch (IOException e) {
                Log.e("RingtoneOptionActivity", "Download_sdcard_Ringtone_notification_alarm fail to read: " + ringtoneFile);
            }
            Log.e("RingtoneOptionActivity", "Download_sdcard_Ringtone_notification_alarm called and downloaded................ ");
            // Only the three system types continue to setAsRingtone. A contact ringtone is set
            // through pickContact and setContactRingtone instead.
            if (which.equals("Ringtone")) {
                setAsRingtone(ringtoneFile.getAbsolutePath(), "Ringtone", name);
            } else if (which.equals("Alarm")) {
                setAsRingtone(ringtoneFile.getAbsolutePath(), "Alarm", name);
            } else if (which.equals("Notification")) {
                setAsRingtone(ringtoneFile.getAbsolutePath(), "Notification", name);
            } else if (which.equals("Contact_ringtone")) {
                // contact ringtones are set through the contact picker
            }
        } else {
            // Reached when external storage is missing or mounted read-only, and nothing is
            // copied.
            Toast.makeText(this, "Can't save set. Storage not available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The uri is the row returned by the contact picker. The second argument is a bare file name
     * that is looked up under the audio folder inside the assets. The method resolves the contact,
     * copies the asset into <songs folder>/contact_ringtone, and writes that file's path as the
     * contact's custom ringtone.
     */
    public void setContactRingtone(Uri uri, String fileNameOfWhichTheUserWantToSetAsRingtone) {
        String[] projection = new String[]{"_id", "lookup"};
        Cursor contactCursor = getContentResolver().query(uri, projection, null, null, null);
        contactCursor.moveToFirst();
        Uri lookupUri = null;
        try {
            long lookupId = contactCursor.getLong(0);
            String lookUp = contactCursor.getString(1);
            // Builds a contact lookup URI from the id and lookup key of the picked row. A null
            // result returns before any file is copied.
            lookupUri = ContactsContract.Contacts.getLookupUri(lookupId, lookUp);
            if (lookupUri == null) {
                return;
            }
        } catch (Exception e) {
        } finally {
            // Runs on every exit from the try, including the early return above, so the cursor is
            // always closed.
            contactCursor.close();
        }
        String songsPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name_for_songs);
        File songsFolder = new File(songsPath);
        try {
            songsFolder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike downloadRingtoneToStorage, this folder is the same on every API level.
        String contactRingtonePath = songsPath + "/contact_ringtone";
        File contactFolder = new File(contactRingtonePath);
        try {
            contactFolder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File contactRingtoneFile = new File(contactRingtonePath, fileNameOfWhichTheUserWantToSetAsRingtone);
        InputStream in = null;

        AssetManager asset = getAssets();
        try {
            in = asset.open(getResources().getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + fileNameOfWhichTheUserWantToSetAsRingtone);
        } catch (Exception e) {
        }
        // try-with-resources closes the output file even when a read fails.
        try (FileOutputStream sd_out = new FileOutputStream(contactRingtoneFile)) {
            byte[] b = new byte[1024];
            while (true) {
                int len = in.read(b);
                if (len == -1) {
                    break;
                }
                sd_out.write(b, 0, len);
            }
        } catch (IOException e) {
            // Handled by the caller like any other failure here, so the contact is left as it was.
            throw new UncheckedIOException(e);
        }
        // set contact ringtone
        ContentValues values = new ContentValues();
        // "custom_ringtone" is the contacts provider column for a per-contact ringtone. It is
        // given the absolute file path.
        values.put("custom_ringtone", contactRingtoneFile.getAbsolutePath());
        // Writing contacts needs WRITE_CONTACTS. Without it a SecurityException propagates to
        // onActivityResult, which then calls checkPermissions.
        getContentResolver().update(lookupUri, values, null, null);
        Toast.makeText(this, "Set as contact ringtone", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true at once when system settings may be written. Otherwise it shows the request
     * dialog and returns false, and the work continues only through onActivityResult with code
     * 102.
     */
    public boolean checkWriteSettingsPermission() {
        // Below API 23 the write-settings permission is granted at install, and
        // Settings.System.canWrite exists only from API 23 on.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this)) {
            return true;
        }
        final Dialog dialog = new Dialog(this);
        // The dialog cannot be cancelled, so the user must tap allow or deny.
        dialog.setCancelable(false);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_system_settings);
        TextView txt_allow = dialog.findViewById(R.id.txt_allow);
        TextView txt_deny = dialog.findViewById(R.id.txt_deny);
        txt_allow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Opens the system screen for this package. Its result returns to
                    // onActivityResult with request code 102.
                    Intent changeSystem = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    changeSystem.setData(Uri.parse("package:" + RingtoneOptionActivity.this.getPackageName()));
                    RingtoneOptionActivity.this.startActivityForResult(changeSystem, 102);
                } else {
                    ActivityCompat.requestPermissions(RingtoneOptionActivity.this, new String[]{"android.permission.WRITE_SETTINGS"}, 102);
                }
                dialog.dismiss();
            }
        });
        // Deny only closes the dialog. The stored ringtone arguments remain, but nothing is set.
        txt_deny.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Uses the "back_from_set_as" counter, which starts at 1. On the first back the value is 1, so
     * it stores 2. On the next back the value is 2, so a loaded ad is shown and the counter resets
     * to 1. While no ad is loaded the counter keeps rising, so the next back with an ad ready
     * shows it.
     */
    public void showInterstitialAndCount() {
        int value = this.adPreferences.getInt("back_from_set_as", 1);
        Editor editor;
        if (value < 2 || this.interstitialAd == null) {
            editor = this.adPreferences.edit().putInt("back_from_set_as", value + 1);
        } else {
            // The callback must be attached before show so that the pause and resume hooks run.
            this.interstitialAd.setFullScreenContentCallback(this.adCallback);
            this.interstitialAd.show(this);
            editor = this.adPreferences.edit().putInt("back_from_set_as", 1);
        }
        // commit writes synchronously, so the next back sees the new count.
        editor.commit();
    }

    /**
     * Saved by setAsRingtone so that the call can be replayed after the user returns from the
     * write-settings screen.
     */
    private String ringtoneType, ringtoneTitle, ringtonePath;

    /**
     * Called from onActivityResult with code 102 once writing is allowed. If no earlier call
     * stored a path, ringtonePath is null and new File throws, which ends up in this catch.
     */
    public void retrySetRingtone() {
        try {
            setAsRingtone(ringtonePath, ringtoneType, ringtoneTitle);
        } catch (Exception e) {
            AudioUtils.logException(e);
            Toast.makeText(this, getString(R.string.action_not_complete), Toast.LENGTH_LONG).show();
        }
    }

    public void setAsRingtone(String path, String ringtoneOption, String title) {
        // Stored before the permission check, so a failed check still leaves the arguments ready
        // for retrySetRingtone.
        ringtoneType = ringtoneOption;
        ringtoneTitle = title;
        ringtonePath = path;
        if (checkWriteSettingsPermission()) {
            File ringtoneFile = new File(path);
            // Marks the file as ringtone, notification and alarm all at once, whichever default is
            // chosen. Only the insert in the API 29 and lower branch uses these values.
            ContentValues values = new ContentValues();
            values.put("_data", ringtoneFile.getAbsolutePath());
            values.put("title", title);
            values.put("mime_type", "audio/mp3");
            values.put("_size", ringtoneFile.length());
            values.put("artist", getString(R.string.app_name));
            values.put("is_ringtone", true);
            values.put("is_notification", true);
            values.put("is_alarm", true);
            values.put("is_music", false);
            Uri uri = null;
            try {
                // Above API 29 no row is inserted. Instead the media store is searched for rows
                // whose display name equals title, and the loop keeps the last match. If two rows
                // are named "bird.mp3", the later one in title order wins. If none match, uri
                // stays null.
                if (Build.VERSION.SDK_INT > 29) {
                    Uri contentUri = MediaStore.Audio.Media.getContentUri("external");
                    String[] projection = new String[]{"title", "_id", "_display_name", "is_alarm"};
                    ContentResolver mContentResolver = getContentResolver();
                    String selection = "_display_name=?";
                    String[] selectionArgs = new String[]{title};
                    String sortOrder = "title ASC";
                    Cursor cur = mContentResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
                    if (cur != null) {
                        int idColumn = cur.getColumnIndexOrThrow("_id");
                        int nameColumn = cur.getColumnIndexOrThrow("_display_name");
                        int titleColumn = cur.getColumnIndexOrThrow("title");
                        int ringColumn = cur.getColumnIndexOrThrow("is_alarm");

                        while (cur.moveToNext()) {
                            long id = cur.getLong(idColumn);
                            String name = cur.getString(nameColumn);
                            // Both values read here only feed the log lines.
                            int title1 = cur.getInt(titleColumn);
                            int ring = cur.getInt(ringColumn);
                            uri = ContentUris.withAppendedId(contentUri, id);
                            Log.e("RingtoneOptionActivity", "set_Ringtone_notification_alarm called. name: " + name + ", title: " + title1 + ", ring: " + ring);
                            Log.e("RingtoneOptionActivity", "set_Ringtone_notification_alarm called. contentUri: " + uri);
                        }
                        cur.close();
                    }
                } else {
                    // On API 29 and lower any row already recorded for this path is deleted first,
                    // so the insert below makes a fresh row for the file.
                    Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                    this.getApplicationContext().getContentResolver().delete(contentUriForPath, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
                    Log.e("RingtoneOptionActivity", "set_Ringtone_notification_alarm called  delete successfully.");
                    uri = getContentResolver().insert(contentUriForPath, values);
                }
                // Covers both a failed insert and a search with no match. The user gets a retry
                // message and no default changes.
                if (uri == null) {
                    Toast.makeText(this, "Can't set " + ringtoneOption + ", Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The option string decides which default is set. Any other string sets nothing
                // but still reaches the success toast.
                if (ringtoneOption.equals("Ringtone")) {
                    Log.e("RingtoneOptionActivity", "set_Ringtone_notification_alarm called for Ringtone................ ");
                    RingtoneManager.setActualDefaultRingtoneUri(this.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, uri);
                } else if (ringtoneOption.equals("Alarm")) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
                } else if (ringtoneOption.equals("Notification")) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
                }
            } catch (Throwable th) {
                // Any Throwable is caught here, including a SecurityException from
                // setActualDefaultRingtoneUri. It is logged, and the method returns without the
                // success toast.
                Log.e("RingtoneOptionActivity", "set_Ringtone_notification_alarm. failed to set Ringtone................ \n" + th.getLocalizedMessage());
                return;
            }
            // Shown only when a default was set without error, or when the option matched none of
            // the three types.
            Toast.makeText(this, "Set as " + ringtoneOption, Toast.LENGTH_SHORT).show();
        }
    }

    public void pickContact() {
        // Picks from phone data rows, so the returned uri names a phone entry. setContactRingtone
        // resolves it to its contact. The result arrives with code 100.
        startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 100);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 is the contact picker, 101 is the contacts permission and 102 is the
        // write-settings screen.
        if (requestCode == 101) {
            // The contacts-permission result is only logged here.
            if (resultCode == RESULT_OK) {
                Log.e("RingtoneOptionActivity", "onActivityResult  Ringtone set successfully................. ");
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                try {
                    // Any failure while setting the contact ringtone, such as a missing permission
                    // or a failed copy, goes to checkPermissions. The user must then pick the
                    // contact again.
                    setContactRingtone(data.getData(), fileName.split("/")[1]);
                } catch (Exception e) {
                    checkPermissions();
                }
            }
        } else if (requestCode == 102 && Settings.System.canWrite(this)) {
            // Replays the last setAsRingtone call with the arguments it stored.
            retrySetRingtone();
        }
    }

    @Override
    public void onBackPressed() {
        // The counter update and the ad display below run after the activity has already been
        // asked to finish.
        super.onBackPressed();

        closeActivity();
        showInterstitialAndCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_option);
        // Both extras must be read before initViews, because setupFileName uses them.
        fileName = getIntent().getStringExtra("file");
        position = getIntent().getIntExtra("position", 0);
        // The same file holds the ad counter read in showInterstitialAndCount.
        this.adPreferences = getSharedPreferences("prefrences_for_ads", MODE_PRIVATE);
        initViews();
        setClickListeners();
        // Depends on adContainer, which initViews assigns.
        loadBannerAd();
        loadInterstitialAd();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Codes 100 and 101 rerun checkPermissions, which asks for whichever permission is still
     * missing. Granting storage therefore leads straight to the contacts request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionStatus;
        switch (requestCode) {
            case 100:
                checkPermissions();
                return;
            case 101:
                if (grantResults.length > 0) {
                    permissionStatus = grantResults[0];
                }
                checkPermissions();
                return;
            case 102:
                permissionStatus = grantResults[0];
                return;
            default:
                return;
        }
    }

    @Override
    protected void onStop() {
        // Paired with the bind in onResume.
        super.onStop();
        // Disconnect from the service
        unbindForegroundService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindForegroundService();
    }

    /**
     * Each call asks for at most one permission: the storage permission first, then
     * WRITE_CONTACTS. The answer comes back through onRequestPermissionsResult as 100 or 101.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            Log.e("RingtoneOptionActivity", "checkPermissions  WRITE_EXTERNAL_STORAGE................ ");
            // From API 33 audio files need READ_MEDIA_AUDIO. Earlier versions ask for
            // WRITE_EXTERNAL_STORAGE instead.
            String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.WRITE_EXTERNAL_STORAGE";
            // The contacts permission is only asked for once the storage permission is held.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_CONTACTS"}, 101);
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        optionButton = findViewById(R.id.iv_option);
        fileNameText = findViewById(R.id.tv_file_name);
        parentLayout = findViewById(R.id.rl_parent);
        adContainer = findViewById(R.id.llbottom_for_ads);
        // Applies the font to the whole view tree under the parent layout.
        new FontStyler().applyFont(findViewById(R.id.rl_parent), this);
        setupFileName();
    }

    private void loadInterstitialAd() {

        // Loads only when the configured interstitial unit string is longer than 10 characters and
        // no ad is already held. It runs only from onCreate, so once an ad is used the activity
        // holds none.
        if (getString(R.string.admob_interstitial_on_option).length() > 10 && interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, getString(R.string.admob_interstitial_on_option), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    AudioUtils.logDebug("RingtoneOptionActivity", "onAdLoaded");
                    // Set asynchronously. Until this runs, showInterstitialAndCount sees null and
                    // only counts.
                    RingtoneOptionActivity.this.interstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AudioUtils.logDebug("RingtoneOptionActivity", loadAdError.getMessage());
                    RingtoneOptionActivity.this.interstitialAd = null;
                }
            });
        }
    }

    /**
     * unbindService does not call onServiceDisconnected, so foregroundService keeps its last value
     * after onStop. It is cleared only if the service connection is lost.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            foregroundService = ((MyForeGroundService.ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            foregroundService = null;
            Log.e("RingtoneOptionActivity", "onServiceDisconnected  disconnected......................................................... ");
        }
    };

    private void closeActivity() {
        finish();
    }

    private void setupFileName() {
        // The shown name comes from AudioUtils.parseBaseName. A position outside BACKGROUND_IDS
        // throws ArrayIndexOutOfBoundsException.
        fileNameText.setText(AudioUtils.parseBaseName(fileName));
        this.parentLayout.setBackgroundResource(TrackResources.BACKGROUND_IDS[position]);
    }

    private void setClickListeners() {
        // Every option has both a text view and an image view, and all of them share the one
        // listener, which tells them apart by view id.
        backButton.setOnClickListener(optionClickListener);
        optionButton.setOnClickListener(optionClickListener);
        final View setRingtoneTextView = findViewById(R.id.tv_set_ringtone);
        final View setRingtoneImageView = findViewById(R.id.iv_set_ringtone);

        final View setNotificationTextView = findViewById(R.id.tv_set_notification);
        final View setNotificationImageView = findViewById(R.id.iv_set_notification);

        final View setContactTextView = findViewById(R.id.tv_set_contact);
        final View setContactImageView = findViewById(R.id.iv_set_contact);

        final View setAlarmTextView = findViewById(R.id.tv_set_alarm);
        final View setAlarmImageView = findViewById(R.id.iv_set_alarm);

        setRingtoneTextView.setOnClickListener(optionClickListener);
        setRingtoneImageView.setOnClickListener(optionClickListener);

        setNotificationTextView.setOnClickListener(optionClickListener);
        setNotificationImageView.setOnClickListener(optionClickListener);

        setContactTextView.setOnClickListener(optionClickListener);
        setContactImageView.setOnClickListener(optionClickListener);

        setAlarmTextView.setOnClickListener(optionClickListener);
        setAlarmImageView.setOnClickListener(optionClickListener);

    }

    private void bindForegroundService() {
        Intent intent = new Intent(this, MyForeGroundService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void loadBannerAd() {
        AdBannerManager.FACTORY.loadBannerAd(this, adContainer).show();
    }

    private void openOptionsPage() {
        Intent optionsIntent = new Intent(this, OptionsPage.class);
        startActivity(optionsIntent);
    }

    /**
     * Contact taps only open the picker. The asset is copied later, in setContactRingtone, after a
     * contact has been chosen.
     */
    OnClickListener optionClickListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                closeActivity();
            } else if (id == R.id.iv_option) {
                openOptionsPage();
            } else if (id == R.id.tv_set_ringtone || id == R.id.iv_set_ringtone) {
                downloadRingtoneToStorage(ringtoneOptions[0].toString(), fileName);
            } else if (id == R.id.tv_set_notification || id == R.id.iv_set_notification) {
                downloadRingtoneToStorage(ringtoneOptions[1].toString(), fileName);
            } else if (id == R.id.tv_set_contact || id == R.id.iv_set_contact) {
                pickContact();
            } else if (id == R.id.tv_set_alarm || id == R.id.iv_set_alarm) {
                downloadRingtoneToStorage(ringtoneOptions[3].toString(), fileName);
            }

        }
    };

    /**
     * Pauses playback while an ad is on screen and resumes it afterwards. Every hook clears
     * interstitialAd, so a shown or failed ad is never reused.
     */
    FullScreenContentCallback adCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            AudioUtils.logDebug("RingtoneOptionActivity", "The ad was dismissed.");
            interstitialAd = null;
            resumeService();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            interstitialAd = null;
            AudioUtils.logDebug("RingtoneOptionActivity", "The ad failed to show.");
            resumeService();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            interstitialAd = null;
            // Pauses only playback that is actually running, and records that fact in adShown.
            if (foregroundService != null && foregroundService.isPlaying()) {
                foregroundService.pausePlayback();
                adShown = true;
            }
        }

        // Shared by the dismissed and failed cases, so playback resumes in either case if the ad
        // paused it.
        private void resumeService() {
            if (foregroundService != null && adShown) {
                foregroundService.resumePlayback();
            }
        }
    };

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onServiceAction(String key) {

    }

    /**
     * Wrapped in a try because unbindService throws IllegalArgumentException when the connection
     * is not bound. The exception is logged and ignored.
     */
    private void unbindForegroundService() {
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
    }

}
