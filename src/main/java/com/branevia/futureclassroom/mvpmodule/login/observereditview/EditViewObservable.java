/*
 * Holds observers in registration order and switches their input handling on or off together. The
 * indexed notify turns on only the observer at that list position and turns every other one off;
 * the plain notify turns all of them on.
 */
package com.branevia.futureclassroom.mvpmodule.login.observereditview;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 被观察者，控制登录界面的登录按钮的样式和底下的线的样式
 *
 */
public class EditViewObservable implements IEditViewObservable {

    private List<IEditViewObserver> mObserverList = new ArrayList<>();//观察者集合

    public EditViewObservable() {
    }

    @Override
    public void registerObserver(IEditViewObserver ob) {
        // There is no duplicate check, so an observer added twice gets two updates per notify.
        mObserverList.add(ob);
    }

    @Override
    public void removeObserver(IEditViewObserver ob) {
        if (!mObserverList.isEmpty()) {
            mObserverList.remove(ob);
        }
    }

    @Override
    public void notifyObserver(int index) {
        for (int i = 0; i < mObserverList.size(); i++) {
            if (index == i) {
                mObserverList.get(i).update(true);
            } else {
                mObserverList.get(i).update(false);
            }
        }
    }

    @Override
    public void notifyObserver() {
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).update(true);
        }
    }

}
