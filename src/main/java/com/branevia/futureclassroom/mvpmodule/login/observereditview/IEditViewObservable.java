package com.branevia.futureclassroom.mvpmodule.login.observereditview;

/**
 * desc   : 观察者模式 被观察者代码
 *
 */
public interface IEditViewObservable {
    void registerObserver(IEditViewObserver ob);//订阅
    void removeObserver(IEditViewObserver ob);//移除订阅
    /**
     * The observer at index is set running; all others are stopped.
     */
    void notifyObserver(int index);//更新
    /**
     * Sets every observer running.
     */
    void notifyObserver();//更新
}
