// Stand-in for Firebase Auth's token refresher: posts the kind-13 refresh task, backing off after failures.
package refresh;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.tasks.SerialTask;
import core.App;

public class TokenRefresher {
    public static final Logger log = new Logger();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SerialTask refresh;
    // Seconds before the next retry: 30 after the first failure, doubling up to 960.
    public long retrySeconds;

    public TokenRefresher(App app) {
        this.refresh = new SerialTask(this, app.name);
    }

    public void schedule(long delayMillis) {
        cancel();
        handler.postDelayed(refresh, delayMillis);
    }

    public void retry() {
        retrySeconds = retrySeconds == 0 ? 30 : Math.min(retrySeconds * 2, 960);
        log.e("Scheduling refresh after failure in " + retrySeconds + " s");
        schedule(retrySeconds * 1000);
    }

    public void cancel() {
        handler.removeCallbacks(refresh);
    }

    public static final class Logger {
        public void e(String message) {
            Log.e("TokenRefresher", message);
        }
    }
}
