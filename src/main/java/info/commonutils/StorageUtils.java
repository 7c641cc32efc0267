/*
 * Returns the app's files and cache directory paths, first making sure the folder exists under
 * dataDir and then asking the context up to three times. Both path getters share ensureDir and a
 * retry loop of the same shape; a null context or repeated null results give a null path.
 */
package info.commonutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

/**
 * 本地存储位置
 * {@link Context#getFilesDir()}
 * {@link Context#getCacheDir()}
 * 获取路径前确保目录存在，获取失败时重试。
 */
public class StorageUtils {

    public static String getFilesDirPath(Context context) {
        File file = getFilesDirWithRetry(context, 3);
        return file != null ? file.getAbsolutePath() : null;
    }

    public static String getCacheDirPath(Context context) {
        File file = getCacheDirWithRetry(context, 3);
        return file != null ? file.getAbsolutePath() : null;
    }

    private static void ensureDir(Context context, String dirName) {
        if (context == null) {
            return;
        }

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // Without a data directory path there is nowhere to create the folder, so nothing is
            // done; exceptions are swallowed so the context lookup still runs.
            if (applicationInfo == null || TextUtils.isEmpty(applicationInfo.dataDir)) {
                return;
            }

            // 保证dataDir是目录
            File dataDir = new File(applicationInfo.dataDir + "/" + dirName);
            if (dataDir == null) {
                return;
            }

            // 如果dataDir是文件，需要删除并新建
            if (dataDir.isFile()) {
                // The result of delete is not checked; if the file stays, mkdirs creates nothing
                // and the context lookup decides the outcome.
                dataDir.delete();
            }

            // 保证目录存在
            dataDir.mkdirs();
        } catch (Exception e) {
            // 忽略异常
        }
    }

    private static File getFilesDirWithRetry(Context context, int retryTimes) {
        ensureDir(context, "files");
        File file = null;
        if (context != null) {
            // A retryTimes of zero or less makes one attempt with no sleep; with 3, three null
            // results cost 30 ms before null is returned.
            if (retryTimes > 0) {
                for (int i = 0; i < retryTimes; i++) {
                    file = context.getFilesDir();
                    if (file != null) {
                        return file;
                    }
                    // SystemClock.sleep blocks the calling thread and ignores interrupts.
                    SystemClock.sleep(10);
                }
            } else {
                file = context.getFilesDir();
            }
        }
        return file;
    }

    private static File getCacheDirWithRetry(Context context, int retryTimes) {
        ensureDir(context, "cache");
        File file = null;
        if (context != null) {
            if (retryTimes > 0) {
                for (int i = 0; i < retryTimes; i++) {
                    file = context.getCacheDir();
                    if (file != null) {
                        return file;
                    }
                    SystemClock.sleep(10);
                }
            } else {
                file = context.getCacheDir();
            }
        }
        return file;
    }

}
