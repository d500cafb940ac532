package com.branevia.futureclassroom.utils.timer

/**
 * description：定时器异常
 */
class TimerAlreadyStartException : Exception()
