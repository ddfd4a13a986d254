// Stands in for AndroidX profileinstaller's ProfileInstaller (an AAR-only library): copies the app's baseline
// profile (asset dexopt/baseline.prof) to the profile file and reports the outcome to a diagnostics callback.
// The runtime's own profile directory belongs to the platform, so the file here is
// profileinstaller/primary.prof in the app's no-backup files.
package androidx.profileinstaller;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public final class ProfileInstaller {
    public static final int RESULT_INSTALL_SUCCESS = 1;
    public static final int RESULT_ALREADY_INSTALLED = 2;
    public static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;
    public static final int RESULT_IO_EXCEPTION = 7;

    public interface DiagnosticsCallback {
        void onResultReceived(int code, Object data);
    }

    /** Drops the outcome. */
    public static final DiagnosticsCallback EMPTY_DIAGNOSTICS = (code, data) -> { };

    private ProfileInstaller() {
    }

    /** Writes the profile unless the same one is already there (or always, when forced). */
    public static void writeProfile(Context context, Executor executor, DiagnosticsCallback diagnostics,
                                    boolean forceWriteProfile) {
        byte[] profile;
        try (InputStream in = context.getAssets().open("dexopt/baseline.prof")) {
            profile = in.readAllBytes();
        } catch (IOException e) {
            report(executor, diagnostics, RESULT_BASELINE_PROFILE_NOT_FOUND, e);
            return;
        }
        File target = new File(new File(context.getNoBackupFilesDir(), "profileinstaller"), "primary.prof");
        if (!forceWriteProfile && target.length() == profile.length) {
            report(executor, diagnostics, RESULT_ALREADY_INSTALLED, null);
            return;
        }
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(profile);
        } catch (IOException e) {
            report(executor, diagnostics, RESULT_IO_EXCEPTION, e);
            return;
        }
        report(executor, diagnostics, RESULT_INSTALL_SUCCESS, null);
    }

    private static void report(Executor executor, DiagnosticsCallback diagnostics, int code, Object data) {
        executor.execute(() -> diagnostics.onResultReceived(code, data));
    }
}
