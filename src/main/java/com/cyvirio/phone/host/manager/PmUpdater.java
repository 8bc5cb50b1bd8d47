/*
 * Keeps one verified plugin-manager file in the app's files directory. update hands the work to a
 * background thread, which gets a url and md5 for Constant.REQUEST_PM_URL through HttpHelper. If
 * the stored md5 already matches, it returns the current file. Otherwise it downloads to a .tmp
 * file beside it, checks the md5 and renames it into place. getLatest reports a file only once an
 * md5 has been stored and the file exists.
 */
package com.cyvirio.phone.host.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.http.DownloadCallBack;
import com.cyvirio.phone.host.http.HttpHelper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 插件管理器的下载和更新: 向配置服务器要url和md5, 下载到应用自己的目录并校验md5
 */
public class PmUpdater {

    private final Context mContext;
    private final File mPmFile;
    private final SharedPreferences mSp;
    /**
     * A single thread, so update calls on this instance run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public PmUpdater(Context context) {
        mContext = context;
        // The path is <filesDir>/pm/pm followed by Constant.APK_SUFFIX; the .tmp download is
        // written next to it.
        mPmFile = new File(new File(context.getFilesDir(), "pm"), "pm" + Constant.APK_SUFFIX);
        mSp = context.getSharedPreferences("pm_updater", Context.MODE_PRIVATE);
    }

    /**
     * @return 已下载并校验过的管理器文件, 还没有时为null
     */
    public File getLatest() {
        if (mSp.getString(Constant.PM_FILE_MD5, null) != null && mPmFile.exists()) {
            return mPmFile;
        }
        return null;
    }

    /**
     * @return 更新后的管理器文件, 请求、下载或md5校验失败时为null, 旧文件保留
     */
    public Future<File> update() {
        return mExecutor.submit(new Callable<File>() {
            @Override
            public File call() {
                // Any exception thrown while updating becomes a null result, not a failed Future.
                try {
                    return updateSync();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    private File updateSync() {
        Pair<String, String> info = HttpHelper.convertFileInfo(HttpHelper.doGet(mContext, Constant.REQUEST_PM_URL));
        if (info == null) {
            return null;
        }
        String url = info.first;
        String md5 = info.second;
        if (getLatest() != null && md5.equalsIgnoreCase(mSp.getString(Constant.PM_FILE_MD5, null))) {
            return mPmFile; // 已是最新 不用下载
        }
        File tmp = new File(mPmFile.getParentFile(), mPmFile.getName() + ".tmp");
        // Set by onCompleted and read right after downloadFile returns; the one-element array lets
        // the anonymous callback write to it.
        final File[] downloaded = new File[1];
        HttpHelper.downloadFile(url, tmp, new DownloadCallBack() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String info) {
            }

            @Override
            public void onCompleted(File file) {
                downloaded[0] = file;
            }
        });
        // A missing completion, an md5 mismatch or a failed rename each delete the .tmp file and
        // leave the old file and stored values as they were.
        if (downloaded[0] == null || !md5.equalsIgnoreCase(HttpHelper.md5File(tmp)) || !tmp.renameTo(mPmFile)) {
            tmp.delete();
            return null;
        }
        // Stored only after the rename; commit writes before it returns, on this worker thread.
        mSp.edit().putString(Constant.PM_FILE_URL, url).putString(Constant.PM_FILE_MD5, md5).commit();
        return mPmFile;
    }
}
