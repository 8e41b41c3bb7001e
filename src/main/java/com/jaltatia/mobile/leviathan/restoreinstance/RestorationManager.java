package com.jaltatia.mobile.leviathan.restoreinstance;

import android.os.Bundle;

import com.jaltatia.mobile.leviathan.localsave.OnLocalDataListener;

/**
 * 界面恢复管理器
 * <br/>
 * 基本上为Util的转接管理器
 * @see Util
 */
public class RestorationManager {

    /**
     * 将对象信息存入bundle中
     * @param object 待数据转移的对象
     * @param outState 保持数据的容器
     */
    public static void save2State(Object object, Bundle outState) {
        Util.save2State(object, outState);
    }

    /**
     * 将bundle的信息写入到对象中，主要用于恢复数据
     *
     * @param host   用于恢复数据的对象
     * @param savedInstanceState 之前已存储的数据
     * @param listener 恢复信息后执行的操作
     */
    public static void loadFromState(Object host, Bundle savedInstanceState, OnLocalDataListener listener) {
        // Fields are written back before the listener runs, so the callback already sees the
        // restored values.
        Util.loadFromState(host, savedInstanceState);

        onLoaded(listener);
    }

    /**
     * A null listener is allowed and skipped.
     */
    private static void onLoaded(OnLocalDataListener listener) {
        if(listener != null) {
            listener.onLocalDataLoaded();
        }
    }
}
