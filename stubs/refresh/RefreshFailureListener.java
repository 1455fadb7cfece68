// Stand-in for Firebase Auth's refresh failure listener: a network failure schedules a retry.
package refresh;

import app.tasks.SerialTask;
import com.google.android.gms.tasks.OnFailureListener;
import core.NetworkFailure;

public final class RefreshFailureListener implements OnFailureListener {
    private final SerialTask task;

    public RefreshFailureListener(SerialTask task, int kind) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception e) {
        if (e instanceof NetworkFailure) {
            ((TokenRefresher) task.target).retry();
        }
    }
}
