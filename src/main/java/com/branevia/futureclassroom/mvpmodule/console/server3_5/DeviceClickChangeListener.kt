/*
 * Turns clicks on console device rows into device commands. The fragment must first allow control,
 * and then the clicked view's id picks the action. Air conditioner controls are refused with a
 * toast unless the row's air switch is open. Temperature steps are passed through a push-state
 * check with a SendAirCommand callback, while other air settings go straight to the presenter.
 * Projector-style on and off buttons send to speech transcription, an IoT payload or a custom
 * function, depending on the row's data. Screen, curtain and detector buttons send short text
 * frames, and recording-stop and PC-switch clicks go through a confirmation prompt with command
 * objects that receive this listener.
 */
package com.branevia.futureclassroom.mvpmodule.console.server3_5

import android.util.Log
import android.view.View
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.console.bean.ConsoleDao
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.DeviceAdapter
import com.branevia.futureclassroom.utils.OperationPromptHelper
import com.branevia.futureclassroom.utils.ToastUtil
import org.json.JSONObject

/**
 * Each command object built here gets this listener, and through it the fragment.
 */
class DeviceClickChangeListener(internal val fragment: ConsoleFragment3_5) : DeviceAdapter.OnDeviceClickListener {
    /**
     * The holder supplies the row's current control state, and pos is the row index passed to the
     * adapter's operation-time update.
     */
    override fun onDeviceClickChange(holder: DeviceAdapter.ViewHolder, view: View, consoleDao: ConsoleDao, pos: Int) {
        // While the fragment cannot control devices, every click is dropped; isCanControl shows
        // the reason.
        if (!fragment.isCanControl()) {
            return
        }
        when (view.id) {
            R.id.civAirLess -> {
                // Temperature steps are not sent directly: the push-state check gets the command
                // and a SendAirCommand that holds the row and command for the actual send.
                if (!holder.sbAirCondition!!.isOpen()) {
                    ToastUtil.show(R.string.please_turn_on_the_air_conditioner_first)
                    return
                }
                // The command comes from the holder's current state combined with the clicked view
                // id.
                val command = ConsoleFragment3_5.getCommand(holder, view.id)
                OperationPromptHelper.checkAirConditionerPushState(consoleDao.id, command, SendAirCommand(this, consoleDao, command))
            }

            R.id.civAirPlus -> {
                if (!holder.sbAirCondition!!.isOpen()) {
                    ToastUtil.show(R.string.please_turn_on_the_air_conditioner_first)
                    return
                }
                val command = ConsoleFragment3_5.getCommand(holder, view.id)
                OperationPromptHelper.checkAirConditionerPushState(consoleDao.id, command, SendAirCommand(this, consoleDao, command))
            }

            // Wind direction and wind speed settings skip the push-state check and go out at once
            // as func_0 with execute_diydev.
            R.id.allWindDirection,
            R.id.windDirectionClose,
            R.id.leftRightWindDirection,
            R.id.upDownWindDirection,
            R.id.airConditionWindAuto,
            R.id.airConditionWindOne,
            R.id.airConditionWindTwo,
            R.id.airConditionWindThree, -> {
                if (!holder.sbAirCondition!!.isOpen()) {
                    ToastUtil.show(R.string.please_turn_on_the_air_conditioner_first)
                    return
                }

                val command = ConsoleFragment3_5.getCommand(holder, view.id)
                fragment.mPresenter!!.sendAir(consoleDao.id, "func_0", command, "", "execute_diydev")
            }
            // The on/off control needs the switch already open as well, and its command likewise
            // comes from getCommand.
            R.id.airConditionSwitch -> {
                if (!holder.sbAirCondition!!.isOpen()) {
                    ToastUtil.show(R.string.please_turn_on_the_air_conditioner_first)
                    return
                }

                val command = ConsoleFragment3_5.getCommand(holder, view.id)
                fragment.mPresenter!!.sendAir(consoleDao.id, "func_0", command, "", "execute_diydev")
            }
            R.id.navProjectorOpen -> {
                Log.d("TAG", "onDeviceClickChange: " + consoleDao.commonDevice)
                // Id 9901 bypasses every device branch and turns speech transcription on, and the
                // return keeps the later model checks from running.
                if (consoleDao.id == 9901) {
                    fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                    fragment.mPresenter!!.sendSpeechTranscription(true)
                    return
                }
                // The model is checked on threeLightPanelData first, then on mobileSocketData, and
                // otherwise the generic custom-function path is used.
                if (consoleDao.threeLightPanelData?.deviceModel == "WS503") {

                    // Nothing is sent and the operation time is left as it is when func is already
                    // func_0. A null commonDevice or func becomes an empty string, so it still
                    // sends.
                    if ((consoleDao.commonDevice?.func
                            ?: "") != "func_0"
                    ) {
                        fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                        val map = JSONObject()
                        map.put("devEUI", consoleDao.threeLightPanelData.devEUI)
                        map.put("deviceModel", consoleDao.threeLightPanelData.deviceModel)
                        // A switch value of "1" turns the IoT device on, and the close branch
                        // sends "0".
                        map.put("switch", "1")
                        fragment.mPresenter!!.sendData(map, "execute_iot_device")
                    }
                } else if (consoleDao.mobileSocketData?.deviceModel == "WS525") {

                    if ((consoleDao.commonDevice?.func
                            ?: "") != "func_0"
                    ) {
                        fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                        val map = JSONObject()
                        map.put("devEUI", consoleDao.mobileSocketData.devEUI)
                        map.put("deviceModel", consoleDao.mobileSocketData.deviceModel)
                        map.put("switch", "1")
                        fragment.mPresenter!!.sendData(map, "execute_iot_device")
                    }

                } else {
                    // Here a null commonDevice or func also compares unequal to func_0, so the on
                    // command is sent.
                    if (consoleDao.commonDevice?.func
                        != "func_0"
                    ) {
                        fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                        fragment.mPresenter!!.sendCustomize(consoleDao.id.toString(), "func_0", "", "execute_diydev")
                    }
                }
            }
            R.id.navProjectorClose -> {
                Log.d("TAG", "onDeviceClickChange: " + consoleDao.commonDevice)
                // With a null commonDevice the close click does nothing at all, not even the 9901
                // speech path.
                if (consoleDao.commonDevice != null) {
                    if (consoleDao.id == 9901) {
                        fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                        fragment.mPresenter!!.sendSpeechTranscription(false)
                        return
                    }
                    if (consoleDao.threeLightPanelData?.deviceModel == "WS503") {

                        // This mirrors the open branch with func_1: a row whose func is already
                        // func_1 sends nothing.
                        if ((consoleDao.commonDevice?.func
                                ?: "") != "func_1"
                        ) {
                            fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                            val map = JSONObject()
                            map.put("devEUI", consoleDao.threeLightPanelData.devEUI)
                            map.put("deviceModel", consoleDao.threeLightPanelData.deviceModel)
                            map.put("switch", "0")
                            fragment.mPresenter!!.sendData(map, "execute_iot_device")
                        }
                    } else if (consoleDao.mobileSocketData?.deviceModel == "WS525") {
                        if ((consoleDao.commonDevice?.func
                                ?: "") != "func_1"
                        ) {
                            fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                            val map = JSONObject()
                            map.put("devEUI", consoleDao.mobileSocketData.devEUI)
                            map.put("deviceModel", consoleDao.mobileSocketData.deviceModel)
                            map.put("switch", "0")
                            fragment.mPresenter!!.sendData(map, "execute_iot_device")
                        }
                    } else {
                        // commonDevice is known non-null here because of the check above.
                        if (consoleDao.commonDevice.func
                            != "func_1"
                        ) {
                            fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                            fragment.mPresenter!!.sendCustomize(consoleDao.id.toString(), "func_1", "", "execute_diydev")
                        }
                    }
                }
            }
            R.id.tvProjectionScreenUp, R.id.tvCurtainEquipmentOpen -> {
                // Screen-up and curtain-open share the P code. For example, id 12 becomes
                // "=12,P1#", and the Q and S frames below use the same form.
                fragment.mPresenter!!.sendDevice("=" + consoleDao.id + ",P1#")
            }
            R.id.tvProjectionScreenDown, R.id.tvCurtainEquipmentTurnOff -> {
                fragment.mPresenter!!.sendDevice("=" + consoleDao.id + ",Q1#")
            }
            R.id.tvProjectionScreenStop, R.id.tvCurtainEquipmentStop -> {
                fragment.mPresenter!!.sendDevice("=" + consoleDao.id + ",S1#")
            }
            R.id.sbDeviceDetector -> {
                fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                // The view's selected state picks the letter, so a selected detector with id 5
                // sends "=5,F1#" and an unselected one sends "=5,N1#".
                fragment.mPresenter!!.sendDevice("=" + consoleDao.id + "," + (if (view.isSelected) "F" else "N") + "1#")
            }
            R.id.ivStart -> {
                fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                fragment.mPresenter!!.controlRecordingHost("start")

            }
            R.id.ivPause -> {
                fragment.mDeviceAdapter!!.updateDeviceOperationTime(pos, consoleDao.id)
                // The button toggles: pause when the recording host reports started, otherwise
                // start again.
                if (consoleDao.recordingHostData.isStart) {
                    fragment.mPresenter!!.controlRecordingHost("pause")
                } else {

                    fragment.mPresenter!!.controlRecordingHost("start")

                }
            }
            R.id.ivStop -> {
                // Stopping waits for the user to confirm; StopRecordingCommand gets the row
                // position and data to act on.
                OperationPromptHelper.promptConfirmation(view.context, "将停止录制并保存录制文件", StopRecordingCommand(this, pos, consoleDao))
            }
            R.id.tv_ops_open -> {
                // A prompt message is given only when the view is selected (the PC is on); the
                // switch is sent as ops_pc_switch, 1 to shut down and 0 to start.
                OperationPromptHelper.promptConfirmation(view.context, if (view.isSelected) "你将关闭电脑" else null,
                    SwitchOperationUpdate(this, pos, consoleDao, view))
            }
            // Custom function button: the view's tag holds the function to run
            2134168267 -> {
                // The function name sent is the view tag's string form, with the row id as the
                // device id.
                fragment.mPresenter!!.sendCustomize(consoleDao.id.toString(), view.tag.toString(), "", "execute_diydev")
            }
            else -> {
            }
        }
    }
}
