package com.alvirex.xrynty.common.utils

/**
 * One shared record for all views: the last clicked view's hash and time.
 */
object ViewClickDelay {
    var hash:Int=0
    var lastClickTime:Long=0

    var SPACE_TIME: Long=1000L

}
