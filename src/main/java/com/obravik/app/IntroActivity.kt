package com.obravik.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment
import com.obravik.CoreApplication
import com.obravik.constance.KEY
import com.obravik.utils.PermissionUtils

class IntroActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addSlide(
            AppIntroFragment.newInstance(
                getString(R.string.title_intro_1),
                getString(R.string.intro_1),
                R.drawable.ic_shake_intro,
                resources.getColor(R.color.md_red_400)
            )
        )
        addSlide(
            AppIntroFragment.newInstance(
                getString(R.string.title_intro_3),
                "",
                R.drawable.ic_rocket_start,
                resources.getColor(R.color.md_green_400)
            )
        )
        setFadeAnimation()
    }

    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        goToNextPage()
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        goToNextPage()
    }

    override fun onSlideChanged(
        oldFragment: Fragment?,
        newFragment: Fragment?
    ) {
        super.onSlideChanged(oldFragment, newFragment)
    }

    private fun goToNextPage() {
        CoreApplication.instance.tinyDB.putBoolean("INTRO", true)
        startActivity(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (PermissionUtils.checkPermissions(
                    KEY.PERMISSIONS
                ).size == 0
            ) Intent(
                this,
                MainActivity::class.java
            ) else Intent(this, CheckPermissionActivity::class.java) else Intent(
                this,
                MainActivity::class.java
            )
        )
        finish()
    }
}
