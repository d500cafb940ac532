package com.branevia.futureclassroom.mvpmodule.console

import com.branevia.futureclassroom.widget.DialogSettingLogout

internal class BecomeManagerOkListener(private val fragment: ConsoleFragment) : DialogSettingLogout.OnOkClickListener {

    /**
     * Assumes the fragment is still attached to an activity.
     */
    override fun onClick() {
        fragment.presenter!!.becomeScreenManager(fragment.activity!!)
    }

}
