/*
 * Static helpers for file names, time, external storage state, toasts and logging, with no state
 * of their own.
 */
package app.ads;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class AudioUtils {
    public static String parseBaseName(String fileName) {
        // Picks the first of ".mp3", ".ogg" or "." found anywhere in the name as the end marker.
        String fileExtension =  ".mp3";
        if(!fileName.contains(fileExtension)){
            fileExtension = ".ogg";
            if(!fileName.contains(fileExtension)){
                fileExtension = ".";
            }
        }
        int headTrimIndex = fileName.indexOf("-");
        int tailTrimIndex = fileName.indexOf(fileExtension);
        // Keeps the text between the first "-" and the marker: "rec-birdsong.mp3" has "-" at 3 and
        // ".mp3" at 12, giving "birdsong"; with no "-" it starts at 0, and with no marker, or a
        // marker before the "-", substring throws StringIndexOutOfBoundsException.
        fileName = fileName.substring(headTrimIndex + 1, tailTrimIndex);
        return fileName;
    }
    public static long currentTimeSeconds() {
        // Whole seconds since the epoch, truncated by integer division.
        return Calendar.getInstance().getTimeInMillis() / 1000L;
    }
    public static boolean isExternalStorageReadOnly() {
        boolean externalStorageReadOnly = false;
        String extStorageState = Environment.getExternalStorageState();
        // A read-only mount gives true here but false from isExternalStorageAvailable, which
        // accepts only a writable MEDIA_MOUNTED state.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            externalStorageReadOnly = true;
        }
        return externalStorageReadOnly;
    }
    public static boolean isExternalStorageAvailable() {
        boolean externalStorageAvailable = false;
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            externalStorageAvailable = true;
        }
        return externalStorageAvailable;
    }

    public static void showMessage(Context context, String actionName){
        Toast.makeText(context, actionName, Toast.LENGTH_SHORT).show();
    }


    public static void logException(Exception e) {
        // String.valueOf turns a null message into "null", so exceptions without a message still
        // log along with their stack trace.
        Log.e("AudioUtils", String.valueOf(e.getMessage()), e);
    }

    public static void logDebug(String tag, String msgToLog) {
        Log.d(tag, msgToLog);
    }
}
