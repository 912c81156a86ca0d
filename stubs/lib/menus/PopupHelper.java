// Stand-in for AndroidX's popup helper.
package menus;

import android.view.View;
import android.widget.PopupMenu;

public final class PopupHelper {
    public final View anchor;
    private final PopupMenu popup;
    private boolean showing;

    public PopupHelper(PopupMenu popup, View anchor) {
        this.popup = popup;
        this.anchor = anchor;
        popup.setOnDismissListener(menu -> showing = false);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The offsets and the title flag are ignored here; AndroidX's MenuPopupHelper applies them.
     */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        popup.show();
        showing = true;
    }
}
