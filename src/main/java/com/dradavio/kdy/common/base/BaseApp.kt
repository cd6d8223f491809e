/*
 * Stores the running Application in a companion field during onCreate so getContext can return it
 * anywhere; calling getContext before onCreate runs throws, because the field is lateinit.
 */
package com.dradavio.kdy.common.base

import android.app.Application
import android.content.Context

open class BaseApp : Application(){

    open override fun onCreate() {
        super.onCreate()
        baseApplication = this
    }

    companion object {
        private lateinit var  baseApplication: BaseApp

        // 伴生对象申明为全局变量，直接通过类名.调用  不需要重复觉创建对象。对象共享{不能添加静态}
        fun getContext(): Context {
          return baseApplication
        }
    }


}
