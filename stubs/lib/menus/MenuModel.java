// Stand-in for AndroidX's menu model.
package menus;

import android.view.Menu;

public final class MenuModel {
    public final Menu menu;

    public MenuModel(Menu menu) {
        this.menu = menu;
    }
}
