/*
 * Presenter for the mine screens that keeps the view passed to its constructor in its own mutable
 * mView property.
 */
package com.branevia.futureclassroom.mvpmodule.mine

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.console.ConsoleContract

class MinePresenter(mView: IBaseView) : BasePresenter<IBaseView, ConsoleContract.IConsoleModel>(mView) {
    var mView: IBaseView = mView
}
