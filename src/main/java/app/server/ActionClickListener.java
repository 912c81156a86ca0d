/*
 * Handles clicks for two controls of the main activity, picked by mode. Mode 0 either starts the
 * system folder picker or, when a folder is already shared, shuts the running file server down and
 * returns the screen to its unshared state. Any other mode builds and shows the main popup menu
 * anchored to the clicked view. The activity's selectedFolderUri decides which branch of mode 0
 * runs, and the activity itself receives the menu's item clicks.
 */
package app.server;

import httpserver.ClientHandler;
import httpserver.ConnectionRunner;
import httpserver.HttpServer;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.View;

import com.deepakpk.filebro.MainActivity;
import com.deepakpk.filebro.R;

import java.util.ArrayList;
import java.util.logging.Level;

import kotlin.jvm.internal.Intrinsics;

import menus.AnchoredPopup;
import menus.PopupHelper;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode; // 0 toggles folder sharing, anything else opens the menu
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Pick a folder, or stop sharing the current one
                if (this.activity.selectedFolderUri == null) {
                    // Read, write, persistable and prefix grants are requested so the returned
                    // tree can be read and written, its grant can be persisted, and the grant
                    // reaches documents beneath the tree.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    this.activity.folderPickerLauncher.launch(intent);
                } else {
                    // fileServer may be null when no server was started; then only the screen is
                    // reset below.
                    HttpServer server = this.activity.fileServer;
                    if (server != null) {
                        try {
                            // The listening socket is closed first so no new connection is
                            // accepted while the existing ones are being closed.
                            HttpServer.safeClose(server.serverSocket);
                            ConnectionRunner runner = server.asyncRunner;
                            // A copy of the running list is iterated so the loop does not walk the
                            // live list while handlers are being shut down.
                            for (ClientHandler handler : new ArrayList<ClientHandler>(runner.running)) {
                                HttpServer.safeClose(handler.inputStream);
                                HttpServer.safeClose(handler.acceptSocket);
                            }
                            Thread thread = server.listenThread;
                            if (thread != null) {
                                // Waits for the listening thread to end, so the reset below
                                // happens only after the server has stopped; an interruption or
                                // close error lands in the catch and the reset still runs.
                                thread.join();
                            }
                        } catch (Exception e) {
                            HttpServer.LOG.log(Level.SEVERE, "Could not stop all connections", e);
                        }
                    }

                    // With the URI cleared, the next mode-0 click opens the picker again.
                    activity.selectedFolderUri = null;
                    activity.btnSelectFolder.setText(activity.getString(R.string.select_share_folder));
                    activity.browseUrlTextView.setText("");
                    activity.browseUrlTextView.setVisibility(View.GONE);
                    activity.qrCodeImageView.setImageResource(R.drawable.qr_code_place_holder);
                    activity.menuLogo.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // The popup needs a real anchor, so a null view throws here before anything is
                // built.
                Intrinsics.checkNotNull(view);
                ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.MenuPopupTheme);
                AnchoredPopup popup = new AnchoredPopup(context, view);
                popup.itemClickListener = activity;
                new MenuInflater(context).inflate(R.menu.main_menu1, popup.menu);
                PopupHelper popupHelper = popup.popupHelper;
                // A click while the popup is already showing does nothing.
                if (!popupHelper.isShowing()) {
                    if (popupHelper.anchor == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    popupHelper.showPopup(0, 0, false, false);
                }
                break;
        }
    }
}
