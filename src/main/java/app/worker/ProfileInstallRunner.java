/*
 * Writes the app's baseline profile through ProfileInstaller. Kind 0 only hands off, queueing a
 * kind-1 copy on a new pool that has at most one thread. Any other kind calls writeProfile on the
 * current thread, with a direct executor and empty diagnostics.
 */
package app.worker;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallRunner implements Runnable {
    public final int kind;
    public final Context context;
    public ProfileInstallRunner(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0:
                {
                    // A core size of 0 and a keep-alive of 0 ms let the single worker thread end
                    // as soon as the queue is empty.
                    ExecutorService executorService = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                    executorService.execute(new ProfileInstallRunner(context,1));
                    return;
                }
            default:
                {
                    Executor executor = Runnable::run;
                    ProfileInstaller.DiagnosticsCallback diagnostics = ProfileInstaller.EMPTY_DIAGNOSTICS;
                    ProfileInstaller.writeProfile(context, executor, diagnostics, false);
                    return;
                }
        }
    }
}
