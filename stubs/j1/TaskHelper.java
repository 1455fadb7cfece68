// Stand-in for Play services' TaskUtil: completes a task from a Status.
package j1;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskHelper {
    private TaskHelper() {
    }

    public static <R> void completeWithStatus(Status status, R result, TaskCompletionSource<R> source) {
        if (status.isSuccess()) {
            source.setResult(result);
        } else {
            source.setException(new ApiException(status));
        }
    }
}
