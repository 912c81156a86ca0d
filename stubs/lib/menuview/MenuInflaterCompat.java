// Stand-in for AndroidX's menu inflater.
package menuview;

import android.content.Context;
import android.view.MenuInflater;

import menus.MenuModel;

public final class MenuInflaterCompat {
    private final MenuInflater inflater;

    public MenuInflaterCompat(Context context) {
        inflater = new MenuInflater(context);
    }

    public void inflate(int menuRes, MenuModel menu) {
        inflater.inflate(menuRes, menu.menu);
    }
}
