package com.branevia.futureclassroom.mvpmodule.console

import com.branevia.futureclassroom.widget.DialogSettingLogout

internal class BecomeManagerOkListener(private val fragment: ConsoleFragment) : DialogSettingLogout.OnOkClickListener {

    /**
     * Assumes the presenter is a ConsolePresenter and the fragment is still attached to an
     * activity.
     */
    override fun onClick() {
        (fragment.presenter!! as ConsolePresenter).becomeScreenManager(fragment.activity!!)
    }

}
