package com.branevia.futureclassroom.mvpmodule.console.server3_5

import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao

/**
 * Sends the same request as SendAirCommand and fails the same way on a null presenter.
 */
internal class SendAirCommand2(private val outer: DeviceClickChangeListener, private val consoleDao: ConsoleDao, private val command: String): () -> Unit {

    override fun invoke() {
        outer.fragment.mPresenter!!.sendAir(consoleDao.id, "func_0", command, "", "execute_diydev")
    }

}
