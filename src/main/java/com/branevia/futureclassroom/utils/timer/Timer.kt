/*
 * Keeps tag-keyed countdown and interval timers and drives all of them from one shared 10 ms tick
 * stream on the Android main thread. The add methods register a TimerNotify with its end time and
 * optional interval, replacing any entry with that tag. start() then subscribes a TimerCalculator,
 * which on each tick past its next fire time either reports progress or, at the end time, removes
 * the timer and disposes its subscription.
 */
package com.branevia.futureclassroom.utils.timer

import com.branevia.futureclassroom.utils.logE
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * description：Flowable定时器
 */
object Timer {

    private val timerMap = HashMap<String, TimerCalculator>() //TAG-timeCalculator

    /**
     * share() lets every started timer reuse one upstream interval, so a timer fires up to one 10
     * ms tick late.
     */
    val timerFlowable = Flowable.interval(0, 10, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .share()

    //添加定时器,添加后需调用start()方法才开始运行
    fun addTimerNotify(tag: String, time: Long, unit: TimeUnit): TimerNotify {
        val notify = TimerNotify(tag, endTime = System.currentTimeMillis() + unit.toMillis(time))
        timerMap[tag] = TimerCalculator(notify)
        return notify
    }
    fun addTimeExactlyNotify(tag: String, time: Long, unit: TimeUnit): TimerNotify {
        var l = System.currentTimeMillis() + unit.toMillis(time)
        // Rounds the end time down to a whole unit; for example, with SECONDS an end of 12,345,678
        // ms becomes 12,345,000.
        val endTime = l-l %unit.toMillis(1)
        val notify = TimerNotify(tag, endTime = endTime)
        timerMap[tag] = TimerCalculator(notify)
        return notify
    }

    fun addIntervalNotify(tag: String, interval: Long, duration: Long, unit: TimeUnit): TimerNotify {
        val notify = TimerNotify(tag, unit.toMillis(interval), System.currentTimeMillis() + unit.toMillis(duration))
        timerMap[tag] = TimerCalculator(notify)
        return notify
    }

    @Synchronized
    fun addIntervalExactlyNotify(tag: String, interval: Long, duration: Long, unit: TimeUnit): TimerNotify {
        val lInter = unit.toMillis(interval)
        val endTime = System.currentTimeMillis() + unit.toMillis(duration)
        // The end time is rounded down to a multiple of the interval, and exactly = true makes
        // each fire time fall on such a multiple too.
        val notify = TimerNotify(tag, lInter, endTime - endTime%lInter)
        timerMap[tag] = TimerCalculator(notify, true)
        return notify
    }

    fun getNotify(tag: String): TimerNotify? {
        return timerMap[tag]?.notify
    }

    fun start(tag: String) {
        val calculator = timerMap[tag] ?: throw TimerNotAddException("定时器[$tag]不存在,请先添加定时器")
        val notify = calculator.notify
        if (!notify.isStart()) {
            notify.start()
        } else {
            // nextTime is only set by calculateNextTime, so a positive value means this tag is
            // already subscribed.
            if (calculator.nextTime > 0) {
                throw TimerAlreadyStartException()
            }
            notify.startListener()
            calculator.calculateNextTime()
            calculator.disposable = timerFlowable
                    .onErrorResumeNext(timerFlowable)
                    .subscribe(Consumer {
                        if (System.currentTimeMillis() >= calculator.nextTime) {
                            calculator.calculateNextTime()
                        }
                    }, Consumer {
                        it.printStackTrace()
                    })
        }
    }

    fun reSet(tag:String,time:Long){
        val m = LinkedHashMap<String,TimerCalculator>()
        // Every tag containing the given text matches, and each match gets a new end time of now
        // plus time milliseconds.
        timerMap.forEach {
            if(it.key.contains(tag)){
                m.put(it.key,it.value)
            }
        }
        m.forEach {
            it.value.notify.endTime = System.currentTimeMillis() + TimeUnit.MILLISECONDS.toMillis(time)
        }

    }

    @Synchronized
    @JvmOverloads
    fun remove(tag: String, notifyType :Int = 1) {
        val calculator = timerMap[tag] ?: throw TimerNotAddException("定时器[$tag]不存在")
        timerMap.remove(tag)
        logE("删除定时器($tag)",tag)
        if (calculator.disposable != null && !calculator.disposable!!.isDisposed) {
            calculator.disposable?.dispose()
            calculator.disposable = null
        }
        // Runs after the entry is gone and its subscription is disposed; the calculator's own end
        // path passes 0 here, while direct callers default to 1.
        calculator.notify.endListener(notifyType)
    }

    fun removeContains(tagKeyWords: String){
        val m = LinkedHashMap<String,TimerCalculator>()
        // Matches are collected into a separate map before removal, because remove() edits
        // timerMap, and changing a HashMap while iterating it throws
        // ConcurrentModificationException.
        timerMap.forEach {
            if(it.key.contains(tagKeyWords)){
                m.put(it.key,it.value)
            }
        }
        m.forEach {
            remove(it.key)
        }
    }

    fun contains(tag: String): Boolean{
        return timerMap.containsKey(tag)
    }

    fun getTags(): List<String>{
        return timerMap.keys.toList()
    }

    internal class TimerCalculator(val notify: TimerNotify, val exactly: Boolean = false) {
        var disposable: Disposable? = null
        var nextTime = 0L
        fun calculateNextTime() {
            if (notify.interval > 0) {
                nextTime = System.currentTimeMillis() + notify.interval
                if (exactly) {
                    // Aligns the fire time to the interval: with an interval of 1000 and now at
                    // 12,345,678, nextTime goes to 12,346,678, then to 12,346,000, and is then
                    // capped at endTime.
                    nextTime -= (nextTime % notify.interval)
                }
                if (nextTime > notify.endTime) {
                    nextTime = notify.endTime
                }
            } else {
                nextTime = notify.endTime
            }
            // Once the end time has passed, the timer removes itself. The containsKey check skips
            // remove() if the timer is already gone, and the finally block disposes the
            // subscription even if remove() throws.
            if (System.currentTimeMillis() >= notify.endTime) {
                try {
                    if (timerMap.containsKey(notify.tag))
                        remove(notify.tag, 0)
                } catch (e: TimerNotAddException) {
                    e.printStackTrace()
                } finally {
                    disposable?.dispose()
                }
                logE("计算时间(${notify.tag}", "结束时间:${notify.endTime}")
            } else {
                val time = System.currentTimeMillis()
                notify.intervalListener(time - notify.startTime, notify.endTime - time)
            }
        }
    }
}
