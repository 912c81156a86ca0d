// Stand-in for AndroidX's themed context.
package menuview;

import android.content.Context;
import android.view.ContextThemeWrapper;

public final class ThemedContext extends ContextThemeWrapper {
    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
