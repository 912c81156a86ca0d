// Stand-in for AndroidX's activity-result launcher.
package activityresult;

import android.app.Activity;
import android.content.Intent;

public final class ResultLauncher {
    public final Activity activity;
    public final int requestCode;

    public ResultLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void launch(Intent intent) {
        // AndroidX delivers results to a registered callback; here they reach the activity's
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
