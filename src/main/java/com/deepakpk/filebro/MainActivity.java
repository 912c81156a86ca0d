/*
 * Lets the user share a picked folder over HTTP. onCreate wires the folder button and the menu
 * logo to ActionClickListener and launches AdsInitializer through a TaskScope. onActivityResult
 * then takes the picked tree URI, keeps read and write access to it, starts a FileServerHandler on
 * it, and shows the server's address as text and as a QR code. onMenuItemClick sends the shown
 * address to a share chooser. fileServer and selectedFolderUri change only once the server has
 * started and its address is shown.
 */
package com.deepakpk.filebro;

import activityresult.ResultLauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.server.ActionClickListener;
import app.server.AdsInitializer;
import app.server.FileServerHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;

import scopes.TaskScope;

public class MainActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
    public final ResultLauncher folderPickerLauncher = new ResultLauncher(this, 1);
    public Uri selectedFolderUri;
    public FileServerHandler fileServer;
    public Button btnSelectFolder;
    public TextView browseUrlTextView;
    public ImageView qrCodeImageView;
    public ImageView menuLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnSelectFolder = findViewById(R.id.btnSelectFolder);
        browseUrlTextView = findViewById(R.id.browseUrlTextView);
        qrCodeImageView = findViewById(R.id.qrCodeImageView);
        menuLogo = findViewById(R.id.menuLogo);
        btnSelectFolder.setOnClickListener(new ActionClickListener(this, 0));
        menuLogo.setOnClickListener(new ActionClickListener(this, 1));
        new TaskScope().launch(new AdsInitializer(this, null));
    }

    // The folder picker's answer: share the folder picked
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker that returns no Intent gives a null URI. That case, or any result other than
        // RESULT_OK, leaves the current share and the screen untouched.
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            return;
        }
        // Persisting the grant keeps access to the tree after this result is handled. Both read
        // and write are taken, matching the downloads and uploads the server answers.
        getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The new server stays in a local until start and QR encoding succeed, so a failure leaves
        // fileServer and selectedFolderUri as they were.
        FileServerHandler server = new FileServerHandler(this, uri);
        try {
            server.start();
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // The Wi-Fi IPv4 address arrives as an int that Formatter renders in dotted form. The
            // port is the one the server socket actually bound, not a fixed number.
            String url = "http://" + Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress())
                    + ":" + server.serverSocket.getLocalPort();
            qrCodeImageView.setImageBitmap(qrCode(url));
            browseUrlTextView.setText(url);
        } catch (IOException | WriterException e) {
            Log.e("FileServer", "Could not share the folder", e);
            return;
        }
        fileServer = server;
        selectedFolderUri = uri;
        browseUrlTextView.setVisibility(View.VISIBLE);
        btnSelectFolder.setText(R.string.stop_sharing);
        menuLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every item leads here, since item is not inspected; the text shared is whatever the URL
        // view currently shows.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, browseUrlTextView.getText().toString());
        startActivity(Intent.createChooser(send, getString(R.string.share_link)));
        return true;
    }

    private static Bitmap qrCode(String text) throws WriterException {
        // QRCodeWriter makes the matrix at least 512 wide, wider only if the code needs more room,
        // so the real width is read back below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512);
        int size = matrix.getWidth();
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: index i is column i % size of row i / size. With size 512, i =
            // 1030 is column 6 of row 2.
            pixels[i] = matrix.get(i % size, i / size) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
