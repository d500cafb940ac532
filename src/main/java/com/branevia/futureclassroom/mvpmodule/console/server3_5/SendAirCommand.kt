package com.branevia.futureclassroom.mvpmodule.console.server3_5

import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao

/**
 * Throws when invoked if the fragment's presenter is null.
 */
internal class SendAirCommand(private val outer: DeviceClickChangeListener, private val consoleDao: ConsoleDao, private val command: String): () -> Unit {
    override fun invoke() {
        outer.fragment.mPresenter!!.sendAir(consoleDao.id, "func_0", command, "", "execute_diydev")
    }
}
