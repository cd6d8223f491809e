package com.dradavio.kdy.common.event

/**
 * Posted for every line the module sends; screens re-read the stored values when it arrives.
 */
class MessageEvent(var msg: String?)
