/*
 * Exception subclass with an optional message, thrown and caught as its own type.
 */
package com.branevia.futureclassroom.utils.timer

class TimerNotAddException constructor(msg: String = "") : Exception(msg)
