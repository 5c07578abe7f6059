/*
 * Robolectric tests of the package's public calls. GoogleSignatureVerifier.isGoogleSigned is
 * checked against certificates read from the assets, FeatureCreator against parcels written field
 * by field in SafeParcel format, and ManagedDialogFragment on showing a dialog and passing on its
 * cancel. Each verifier test calls getInstance(context) before any isGoogleSigned call.
 */
package play.services.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** Job 11: the public calls of play.services.common. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesCommonTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads signatures/<name>.der from the test assets and uses all of its bytes as the signature.
     */
    private Signature certificate(String name) throws Exception {
        try (InputStream in = context.getAssets().open("signatures/" + name + ".der")) {
            return new Signature(in.readAllBytes());
        }
    }

    /**
     * system sets FLAG_SYSTEM and nothing else. Passing no signatures gives an empty array, while
     * (Signature[]) null leaves the field null.
     */
    private static PackageInfo signedPackage(String name, boolean system, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        return info;
    }

    /**
     * The primary certificate passes alone, even when the second argument is false. A different
     * signature fails, as do the primary listed twice, an empty array and a null array.
     */
    @Test
    public void isGoogleSignedMatchesOnlyOneKnownSignature() throws Exception {
        GoogleSignatureVerifier.getInstance(context);
        Signature primary = certificate("primary");
        assertTrue(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false, primary), false));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false, new Signature("0badc0de")), true));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false, primary, primary), true));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false), true));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false, (Signature[]) null), true));
    }

    /**
     * With the secondary certificate, com.android.vending passes only when flagged as a system
     * app, and com.google.android.gms fails without the flag. com.example passes when the second
     * argument is true and fails when it is false.
     */
    @Test
    public void listedPackagesMatchTheSecondaryCertificateOnlyAsSystemApps() throws Exception {
        GoogleSignatureVerifier.getInstance(context);
        Signature secondary = certificate("secondary");
        assertTrue(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.android.vending", true, secondary), true));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.android.vending", false, secondary), true));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.google.android.gms", false, secondary), true));
        assertTrue(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false, secondary), true));
        assertFalse(GoogleSignatureVerifier.isGoogleSigned(signedPackage("com.example", false, secondary), false));
    }

    /**
     * Writes an object header, a string in field 1 and an int in field 2, then field 9, which the
     * creator must skip as an id it does not know. Field 3, a long, is written after field 9 only
     * when asked. finishObjectHeader writes the body length, which tells the reader where the
     * object ends.
     */
    private static Parcel featureParcel(boolean withLong) {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "sounds", false);
        SafeParcelWriter.writeInt(parcel, 2, 3);
        SafeParcelWriter.writeString(parcel, 9, "a field from a newer version", false);
        if (withLong) {
            SafeParcelWriter.writeLong(parcel, 3, 7L);
        }
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds the parcel so the creator starts reading at the header.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void featureCreatorReadsTheKnownFieldsAndChecksTheEnd() {
        Feature feature = (Feature) new FeatureCreator().createFromParcel(featureParcel(true));
        assertEquals("sounds", feature.getName());
        assertEquals(7L, feature.getVersion());
        // Without field 3, the version is field 2's value, 3.
        assertEquals(3L, ((Feature) new FeatureCreator().createFromParcel(featureParcel(false))).getVersion());

        // The header takes 8 bytes, and its length word sits at offset 4. The new length is the
        // body size (dataSize minus 8) minus 6, so the object ends inside the last field, the
        // 8-byte long. The creator must reject that with ParseException.
        Parcel shortened = featureParcel(true);
        shortened.setDataPosition(4);
        shortened.writeInt(shortened.dataSize() - 8 - 6);
        shortened.setDataPosition(0);
        assertThrows(SafeParcelReader.ParseException.class, () -> new FeatureCreator().createFromParcel(shortened));
    }

    @Test
    public void managedDialogFragmentShowsTheDialogAndForwardsItsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Sign in needed").create();
        // A one-element array lets the lambda record the dialog it receives.
        DialogInterface[] cancelled = new DialogInterface[1];
        ManagedDialogFragment.newInstance(dialog, canceled -> cancelled[0] = canceled).show(activity.getFragmentManager(), "dialog");
        // Idling the main looper runs the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, cancelled[0]);
    }
}
