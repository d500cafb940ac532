/*
 * Callback through which an observable switches an observer's handling on (true) or off (false).
 */
package com.branevia.futureclassroom.mvpmodule.login.observereditview;

/**
 * desc   : 观察者模式 观察者实现
 *
 */
public interface IEditViewObserver {
    void update(boolean isRun);
}
