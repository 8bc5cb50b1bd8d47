/*
 * Holds the process-wide paths of the plugin zip and the plugin manager file, and keeps the
 * manager file current through PmUpdater on one scheduled background thread. preparePluginManager
 * must run first: it fixes the zip path, creates the updater and, one second later, finds the
 * manager file, downloading it if none exists, then reports through the registered callback.
 * loopPluginManager adds a check every five minutes. Both tasks share the single-thread pool, so
 * they never run at once and a slow download delays the next run.
 */
package com.cyvirio.phone.host.help;

import android.content.Context;

import com.tencent.shadow.core.common.Logger;
import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.manager.PmUpdater;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PluginHelper {

    public File pluginZipFile;
    public File pluginManagerFile;
    private Context mContext;
    public PmUpdater mPmUpdater;
    private static PluginHelper sInstance = new PluginHelper();
    public ScheduledExecutorService singlePool= Executors.newScheduledThreadPool(1);
    Logger mLogger = AndroidLogLoggerFactory.getInstance().getLogger("my_plugin");

    public interface PMFilePrepareCallBack {
        void prePareSuccess();

        void prePareFail(Exception e);
    }

    /**
     * Invoked on the pool thread, not the main thread. It must be set before the delayed task
     * runs; if it is still null, a success is swallowed and no failure is reported.
     */
    private PMFilePrepareCallBack mPMFilePrepareCallBack;

    public void setPMFilePrepareCallBack(PMFilePrepareCallBack PMFilePrepareCallBack) {
        mPMFilePrepareCallBack = PMFilePrepareCallBack;
    }

    private PluginHelper(){
    }

    public static PluginHelper getInstance() {
        return sInstance;
    }

    public void preparePluginManager(Context context) {
        // Only the first context is kept, and later calls reuse it together with the updater built
        // from it.
        if (mContext == null) {
            mContext = context;
        }
        if (mPmUpdater == null) {
            mPmUpdater = new PmUpdater(mContext);
        }
        pluginZipFile = new File(mContext.getFilesDir(), "plugin" + Constant.ZIP_SUFFIX);
        singlePool.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    File currentPMFile = mPmUpdater.getLatest();
                    // A null from getLatest means no manager file exists locally yet, so the task
                    // blocks on a download.
                    if (currentPMFile == null) {// 说明没下载pm先下载 如果下载失败 就走fail
                        File result = mPmUpdater.update().get();
                        if (result == null) {
                            throw new NullPointerException("download pm file == null");
                        } else {
                            mLogger.debug("prepare_newPmFile!=null");
                            pluginManagerFile = result;
                            if (mPMFilePrepareCallBack != null) {
                                mPMFilePrepareCallBack.prePareSuccess();
                            } else {
                                throw new NullPointerException("mPMFilePrepareCallBack==null");
                            }
                        }
                    } else { // 说明已经下载了 走success
                        pluginManagerFile = currentPMFile;
                        if (mPMFilePrepareCallBack != null) {
                            mPMFilePrepareCallBack.prePareSuccess();
                        } else {
                            throw new NullPointerException("mPMFilePrepareCallBack==null");
                        }
                    }
                } catch (Exception e) {
                    if (mPMFilePrepareCallBack != null) {
                        mPMFilePrepareCallBack.prePareFail(e); // 最终失败 会有 fail
                    }
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * Needs preparePluginManager to have created mPmUpdater first. The result is only logged, so
     * pluginManagerFile keeps the file chosen during preparation.
     */
    public void loopPluginManager(){
        if (!singlePool.isTerminated()){
            mLogger.debug("isTerminated == false");
            singlePool.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        File newPmFile= mPmUpdater.update().get();
                        if (newPmFile!=null){
                            mLogger.debug("loop_newPmFile!=null");
                        }else{
                            mLogger.debug("loop_newPmFile==null");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 5, 5, TimeUnit.MINUTES); // 5分钟后每隔5分钟执行一次
        }else{
            mLogger.debug("isTerminated == true");
        }
    }
}
