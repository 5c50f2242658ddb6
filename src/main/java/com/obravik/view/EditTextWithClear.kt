/*
 * An edit text that shows a clear icon at its right end while it holds text, and empties itself
 * when a touch is released over that icon. Each constructor loads the icon and then calls init,
 * which fixes the icon's size and sets 10dp padding on all sides. onTextChanged adds or removes
 * the icon as the right compound drawable, and onTouchEvent checks it on release.
 */
package com.obravik.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import com.obravik.app.R

class EditTextWithClear : AppCompatEditText {
    private val TAG = EditTextWithClear::class.java.simpleName
    private val btn_clear: Drawable?
    private lateinit var mContext: Context
    constructor(context: Context) : super(context) {
        btn_clear = ResourcesCompat.getDrawable(resources, R.drawable.ic_cancel, null)
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        btn_clear = ResourcesCompat.getDrawable(resources, R.drawable.ic_cancel, null)
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        btn_clear = ResourcesCompat.getDrawable(resources, R.drawable.ic_cancel, null)
        mContext = context
        init()
    }

    fun init() {
        // setCompoundDrawables draws with the drawable's existing bounds, so the icon needs its
        // intrinsic size set here or it would draw at zero size.
        btn_clear!!.setBounds(0, 0, btn_clear.intrinsicWidth, btn_clear.intrinsicHeight)
        // Converts 10dp to pixels; for example, a density of 2.0 gives 20 px.
        val padding = (10 * mContext.resources.displayMetrics.density).toInt()
        this.setPadding(padding, padding, padding, padding)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The result of super is ignored, but super still moves the cursor and handles focus.
        super.onTouchEvent(event)
        Log.d(TAG, "Event: " + event.action)
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // Index 2 is the right drawable, which is null while the text is empty, so such
                // releases are not consumed.
                if (compoundDrawables[2] == null) return false
                // A release over the clear icon empties the text
                if (event.x > width - paddingRight - btn_clear!!.intrinsicWidth) {
                    // With width 500, right padding 20 and a 48 px icon, releases at x above 432
                    // reach here.
                    setText("")
                    setCompoundDrawables(compoundDrawables[0],
                            compoundDrawables[1], null, compoundDrawables[3])
                }
                performClick()
            }
            // Consuming ACTION_DOWN keeps the gesture coming so that ACTION_UP arrives; every
            // other action returns false.
            MotionEvent.ACTION_DOWN -> {
            }
            else -> return false
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Runs on every edit, so the icon tracks whether the text is empty.
     */
    protected override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (TextUtils.isEmpty(this.text)) {
            setCompoundDrawables(compoundDrawables[0],
                    compoundDrawables[1], null, compoundDrawables[3])
        } else {
            setCompoundDrawables(compoundDrawables[0],
                    compoundDrawables[1], btn_clear, compoundDrawables[3])
        }
    }
}
