/*
 * Splash screen that shows the launcher icon while initPurchase runs. When it reports done, the
 * screen opens MainActivity if the "INTRO" flag in tinyDB is set, or IntroActivity if not, then
 * finishes so back does not come back to the logo.
 */
package com.obravik.app

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.obravik.CoreApplication
import com.obravik.utils.InitPurchaseListener

class LogoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val logo = ImageView(this)
        logo.setImageResource(R.mipmap.ic_launcher)
        setContentView(logo)

        /* Read the premium state before any screen shows */
        initPurchase(object : InitPurchaseListener {
            override fun onDone() {
                if (CoreApplication.instance.tinyDB.getBoolean("INTRO")) {
                    startActivity(Intent(this@LogoActivity, MainActivity::class.java))
                } else {
                    startActivity(Intent(this@LogoActivity, IntroActivity::class.java))
                }
                finish()
            }
        })
    }
}
