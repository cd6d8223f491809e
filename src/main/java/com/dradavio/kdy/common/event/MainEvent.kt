package com.dradavio.kdy.common.event

/**
 * Asks MainActivity to show the tab at currenttab.
 */
class MainEvent(var currenttab: Int)
