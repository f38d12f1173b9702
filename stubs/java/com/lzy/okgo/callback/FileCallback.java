/**
 * Stand-in for OkGo's FileCallback (com.lzy.okgo.callback), written for this app: writes the
 * response body to destDir/destName, reporting Progress.fraction on the main thread.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destDir;
    private final String destName;

    public FileCallback(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // This stub needs destName. OkGo's FileCallback takes a file name from the response when
        // none is given.
        File file = new File(dir, destName);
        long total = response.body().contentLength();
        long done = 0;
        long lastReport = 0;
        Handler main = new Handler(Looper.getMainLooper());
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    // Only the fraction is reported here, while OkGo's Progress also carries sizes
                    // and speed.
                    report(main, total > 0 ? (float) done / total : 0f);
                }
            }
        }
        report(main, 1f);
        return file;
    }

    private void report(Handler main, float fraction) {
        final Progress progress = new Progress();
        progress.fraction = fraction;
        main.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
