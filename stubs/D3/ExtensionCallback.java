// Stand-in for the window extension's layout-change callback (androidx.window's ExtensionListenerImpl).
package D3;

import android.app.Activity;

import windowlisteners.ActivityHolder;
import windowlisteners.WindowAttachmentManager;

public final class ExtensionCallback {
    private final Object owner;

    public ExtensionCallback(Object owner, int kind) {
        this.owner = owner;
    }

    // Hands the new info to every holder of that activity and keeps it for later replays.
    public void onWindowLayoutChanged(Activity activity, n0.WindowLayoutInfo info) {
        for (Object o : ((WindowAttachmentManager) owner).holders) {
            ActivityHolder h = (ActivityHolder) o;
            if (h.activity.equals(activity)) {
                h.result = info;
                h.callback.accept(info);
            }
        }
    }
}
