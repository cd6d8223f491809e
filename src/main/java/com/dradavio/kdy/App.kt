/*
 * Sets process-wide defaults when the application starts: the dialog style and cancel text, a
 * classic header and footer for refresh layouts, and the in-app language library.
 * attachBaseContext wraps the base context through MultiLanguages, and Android runs it before
 * onCreate, which reads the cancel string.
 */
package com.dradavio.kdy

import android.content.Context
import com.dradavio.kdy.common.base.BaseApp
import com.hjq.language.MultiLanguages
import com.kongzue.dialog.util.DialogSettings
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS
        DialogSettings.defaultCancelButtonText = this.resources.getString(R.string.st_cancel)

        initSmartHead()
        MultiLanguages.init(this)
    }


    private fun initSmartHead() {
        // Registered once before any refresh layout is built; each creator makes a new classic
        // header or footer per layout and ignores the layout argument.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context, layout -> ClassicsHeader(context) })
        SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context, layout -> ClassicsFooter(context) })
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguages.attach(newBase))
    }
}
