// Stand-in phone's start: MainActivity under Robolectric shares the folder given until Enter.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.DocumentsContract;
import android.view.View;

import com.deepakpk.filebro.MainActivity;
import com.deepakpk.filebro.R;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs MainActivity under Robolectric as a JUnit test, with the folder path passed from the
 * command line through a system property. share registers the documents provider, fakes Wi-Fi on
 * loopback, taps the button and answers the picker with the folder's tree URI; serve prints the
 * screen, waits for Enter, taps again, and prints.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static void main(String[] args) {
        System.setProperty("phone.folder", args[0]);
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void serve() throws IOException {
        MainActivity activity = share(new File(System.getProperty("phone.folder")));
        print(activity);
        System.out.println("Sharing; press Enter to stop");
        System.in.read();
        activity.btnSelectFolder.performClick();
        print(activity);
    }

    // Starts the app, taps its button and answers the folder picker with the folder
    public static MainActivity share(File folder) throws IOException {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.btnSelectFolder.performClick();
        Intent picked = new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, folder.getCanonicalPath()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        return activity;
    }

    private static void print(MainActivity activity) {
        boolean placeholder = shadowOf(activity.qrCodeImageView.getDrawable()).getCreatedFromResId() == R.drawable.qr_code_place_holder;
        System.out.println("Button: " + activity.btnSelectFolder.getText() + "\nAddress: " + activity.browseUrlTextView.getText()
                + "\nQR code: " + (placeholder ? "placeholder" : "drawn")
                + "\nMenu logo: " + (activity.menuLogo.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
