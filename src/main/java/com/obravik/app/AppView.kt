/*
 * A horizontal row that inflates the app item layout into itself and shows one app's icon and
 * name, opening its store page when tapped. Both constructors run the same setup, so the child
 * views exist before setData looks them up.
 */
package com.obravik.app

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.obravik.model.AppModel
import com.obravik.utils.GooglePlay

class AppView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this view makes the inflated views its own children, which is what the
        // findViewById calls in setData rely on.
        inflater.inflate(R.layout.app_items, this, true)
    }

    /**
     * A null app leaves the row unchanged. An empty icon URL skips the image load.
     */
    fun setData(app: AppModel?) {
        if (app != null) {
            if (!TextUtils.isEmpty(app.iconUrl))
                Picasso.get().load(app.iconUrl).into(findViewById<ImageView>(R.id.ivIcon))
            findViewById<TextView>(R.id.tvName).text = app.name
            // The tap casts the context to Activity and asserts storeId non-null, so either
            // mismatch throws only when the row is clicked.
            setOnClickListener { GooglePlay.open(context as Activity, app.storeId!!) }
        }
    }

}
