// Stand-in for AndroidX's PopupMenu, on the framework's.
package menus;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

public final class AnchoredPopup {
    public final Menu menu;
    public final PopupHelper popupHelper;
    public PopupMenu.OnMenuItemClickListener itemClickListener;

    public AnchoredPopup(Context context, View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        menu = popup.getMenu();
        popupHelper = new PopupHelper(popup, anchor);
        popup.setOnMenuItemClickListener(item -> itemClickListener != null && itemClickListener.onMenuItemClick(item));
    }
}
