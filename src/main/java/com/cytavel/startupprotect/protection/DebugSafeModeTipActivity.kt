/*
 * Safe-mode notice screen. One button loads a crash-file browser fragment by reflection into
 * R.id.container, passing the crash directory under "dir_key". The other button closes the screen.
 */
package com.cytavel.startupprotect.protection

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.cytavel.startupprotect.R
import com.cytavel.startupprotect.blacklist.CrashDirProvider

class DebugSafeModeTipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_mode_warning)
        findViewById<View>(R.id.log).setOnClickListener(::onSafeModeTip)
        findViewById<View>(R.id.back).setOnClickListener(::onBackClicked)
    }

    private fun onSafeModeTip(view: View) {
        // Class.forName throws ClassNotFoundException when the class is not on the classpath, and
        // nothing here catches it.
        val fragmentClz = Class.forName("com.cytavel.doraemonkit.extension.kit.uihelper.crash.CrashFileExplorerFragment")
        val fragment = fragmentClz.newInstance() as Fragment? ?: return
        Bundle().also {
            it.putSerializable("dir_key", CrashDirProvider.getCrashDir(this))
            fragment.arguments = it
        }
        // replace swaps out any fragment already in the container, so repeated taps show only one
        // browser.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    private fun onBackClicked(view: View) {
        finish()
    }
}
