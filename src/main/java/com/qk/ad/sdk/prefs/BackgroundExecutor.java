/*
 * Process-wide serial queue: tasks passed to execute run one at a time, in submission order, on a
 * single worker thread.
 */
package com.qk.ad.sdk.prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行类，一个工作线程依次执行
 * */
public class BackgroundExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BackgroundExecutor(){}

    public static BackgroundExecutor getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        /**
         * Created on the first getInstance call, when the holder class is initialized.
         */
        private static BackgroundExecutor INSTANCE = new BackgroundExecutor();
    }

    public void execute(Runnable task){
        executor.execute(task);
    }
}
