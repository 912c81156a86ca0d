/*
 * End-to-end Robolectric tests of folder sharing. Before each test, a temporary folder holding an
 * empty subfolder "sub" is handed to Phone.share, and the address MainActivity shows is kept as
 * url. Tests talk HTTP to the running server through the open, text and upload helpers. They check
 * listings, uploads, downloads, thumbnails, error codes, the QR code, the share menu and stopping.
 */
package com.deepakpk.filebro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;
    private String url;
    private Path root;

    @Before
    public void share() throws IOException {
        // newFolder creates "sub" inside the temporary root and getParent gives that root back.
        // The shared folder therefore starts with exactly one entry, which browsesFolders relies
        // on when it reads index 0.
        root = folder.newFolder("sub").toPath().getParent();
        activity = Phone.share(root.toFile());
        url = activity.browseUrlTextView.getText().toString();
    }

    @Test
    public void sharesAtItsAddressUntilStopped() throws Exception {
        // The shown address must be the loopback host plus the port the server socket actually
        // bound.
        assertEquals("http://127.0.0.1:" + activity.fileServer.serverSocket.getLocalPort(), url);
        Bitmap qr = ((BitmapDrawable) activity.qrCodeImageView.getDrawable()).getBitmap();
        int size = qr.getWidth();
        int[] pixels = new int[size * size];
        qr.getPixels(pixels, 0, size, 0, 0, size, size);
        // The QR bitmap is turned back into pixels and decoded with ZXing's reader; the decoded
        // text must equal the shown URL exactly.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
        assertEquals(url, new QRCodeReader().decode(image).getText());
        // The root path must serve the app's bundled index.html unchanged.
        assertEquals(Files.readString(Paths.get("src/main/assets/index.html")), text("/"));

        // Clicking the folder button while sharing stops the share. Afterwards a connection is
        // refused outright, and the button label, URL view, QR placeholder and menu logo return to
        // their unshared state.
        activity.btnSelectFolder.performClick();
        assertThrows(ConnectException.class, () -> text("/"));
        assertEquals(activity.getString(R.string.select_share_folder), activity.btnSelectFolder.getText().toString());
        assertEquals(View.GONE, activity.browseUrlTextView.getVisibility());
        assertEquals(R.drawable.qr_code_place_holder, shadowOf(activity.qrCodeImageView.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.menuLogo.getVisibility());
    }

    @Test
    public void menuSharesTheAddress() {
        activity.menuLogo.performClick();
        // The logo's popup must offer "Share link" first. Invoking it starts a chooser whose
        // wrapped ACTION_SEND intent carries url as its text.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Share link", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void browsesFolders() throws Exception {
        Files.writeString(root.resolve("sub/pic.png"), "png");
        // The root listing's only entry is sub. Its path value is sent back unchanged as the query
        // for the second listing.
        JSONObject sub = new JSONArray(text("/files")).getJSONObject(0);
        assertEquals(true, sub.getBoolean("isDirectory"));
        assertEquals("application/json", open("/files").getContentType());
        JSONObject pic = new JSONArray(text("/files?path=" + sub.getString("path"))).getJSONObject(0);
        assertEquals("sub/pic.png", pic.getString("path"));
        // Three bytes were written, so size must be exactly 3.
        assertEquals(3, pic.getLong("size"));
        // The thumbnail link percent-encodes the slash, so sub/pic.png appears as sub%2Fpic.png.
        assertEquals("/thumbnail?path=sub%2Fpic.png", pic.getString("thumbnail"));
    }

    @Test
    public void uploadsIntoTheFolderGiven() throws Exception {
        // The file lands under the name given in the filename field (new.txt), not under the
        // part's own filename f, and in the folder named by path.
        assertEquals(200, upload(field("path", "sub") + field("filename", "new.txt")));
        assertEquals("uploaded", Files.readString(root.resolve("sub/new.txt")));
    }

    @Test
    public void downloadsTheFileNamed() throws Exception {
        Files.writeString(root.resolve("a b+c%.txt"), "bytes");
        // Space, plus and percent are each percent-encoded in the query. The header and the body
        // must match the decoded name a b+c%.txt.
        HttpURLConnection download = open("/download?name=a%20b%2Bc%25.txt");
        assertEquals("attachment; filename=\"a b+c%.txt\"", download.getHeaderField("Content-Disposition"));
        assertEquals("bytes", new String(download.getInputStream().readAllBytes(), UTF_8));
    }

    @Test
    public void makesImageThumbnails() throws Exception {
        // The app's own menu logo PNG serves as a real image; the thumbnail must come back as
        // JPEG, 100 pixels wide.
        Files.copy(Paths.get("src/main/res/drawable/menu_logo.png"), root.resolve("pic.png"));
        HttpURLConnection thumbnail = open("/thumbnail?path=pic.png");
        assertEquals("image/jpeg", thumbnail.getContentType());
        assertEquals(100, ImageIO.read(thumbnail.getInputStream()).getWidth());
    }

    @Test
    public void answersBadRequestsWithErrors() throws Exception {
        // A GET to /upload gets 405, and an upload without a filename field gets 400. /download
        // gets 400 without a name and 404 with an unknown one, and an unknown path gets 404.
        assertEquals(405, open("/upload").getResponseCode());
        assertEquals(400, upload(field("path", "sub")));
        assertEquals(400, open("/download").getResponseCode());
        assertEquals(404, open("/download?name=none").getResponseCode());
        assertEquals(404, open("/none").getResponseCode());
    }

    private HttpURLConnection open(String path) throws IOException {
        // openConnection does not connect; the request goes out on the first read of a status,
        // header or body.
        return (HttpURLConnection) new URL(url + path).openConnection();
    }

    private String text(String path) throws IOException {
        // getInputStream throws IOException for an error status, so text only suits paths expected
        // to succeed. After the server stops, it throws ConnectException instead.
        return new String(open(path).getInputStream().readAllBytes(), UTF_8);
    }

    private static String field(String name, String value) {
        // One multipart part for boundary xx: the boundary line, a Content-Disposition naming the
        // field, a blank line and the value, each line ended by CRLF.
        return "--xx\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    // Posts the form fields and a file holding "uploaded"
    private int upload(String fields) throws IOException {
        HttpURLConnection post = open("/upload");
        // With output enabled, HttpURLConnection sends the request as a POST; the body ends with
        // the closing --xx-- delimiter.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        post.getOutputStream().write((fields + "--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
                + "Content-Type: text/plain\r\n\r\nuploaded\r\n--xx--\r\n").getBytes(UTF_8));
        return post.getResponseCode();
    }
}
