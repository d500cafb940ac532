/*
 * Runs a confirm dialog that asks the user whether to become the manager, and confirming hands off
 * to BecomeManagerOkListener.
 */
package com.branevia.futureclassroom.mvpmodule.console

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.widget.DialogSettingLogout

internal class BecomeManagerAction(private val fragment: ConsoleFragment) : () -> Unit {
    override fun invoke() {
        DialogSettingLogout.Builder(fragment.activity)
                .setText(fragment.getString(R.string.console_text_become_manager))
                .setCancelStr(fragment.getString(R.string.resource_cancel))
                .setConfirmStr(fragment.getString(R.string.console_text_become_manager_confirm))
                .setOnOkClickListener(BecomeManagerOkListener(fragment))
                .build().show()
        // Runs as soon as the dialog is shown, without waiting for the user's answer.
        fragment.closeMenu()
    }


}
