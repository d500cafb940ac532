package com.branevia.futureclassroom.utils.timer

/**
 * 一个定时器的时间信息和回调：由 Timer.addXxxNotify 创建，event(...) 设置回调，start() 开始计时
 * @param tag 定时器标识
 * @param interval 回调间隔（毫秒），0 表示只在结束时回调
 * @param endTime 结束时间（毫秒时间戳），可被 Timer.reSet 推后
 */
class TimerNotify(val tag: String, val interval: Long = 0, var endTime: Long) {

    /**
     * 开始计时的时间（毫秒时间戳）
     */
    var startTime = 0L
        private set

    private var started = false

    private var onStart: () -> Unit = {}

    private var onInterval: (Long, Long) -> Unit = { _, _ -> }

    private var onEnd: (Int) -> Unit = {}

    /**
     * 设置回调
     * @param start 开始计时
     * @param interval 每个间隔（已过去的毫秒数，剩余的毫秒数）
     * @param end 结束（0 到时结束，其他为被移除）
     */
    fun event(
        start: () -> Unit = {},
        interval: (Long, Long) -> Unit = { _, _ -> },
        end: (Int) -> Unit = {}
    ): TimerNotify {
        onStart = start
        onInterval = interval
        onEnd = end
        return this
    }

    fun isStart(): Boolean = started

    /**
     * 开始计时
     */
    fun start(): TimerNotify {
        if (!started) {
            started = true
            startTime = System.currentTimeMillis()
            Timer.start(tag)
        }
        return this
    }

    internal fun startListener() {
        onStart()
    }

    internal fun intervalListener(elapsed: Long, remaining: Long) {
        onInterval(elapsed, remaining)
    }

    internal fun endListener(notifyType: Int) {
        onEnd(notifyType)
    }
}
