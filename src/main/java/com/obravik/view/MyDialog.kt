/*
 * A cancelable dialog whose content is inflated from layout_my_dialog through the application-wide
 * inflater. It is stretched to full width with content height and anchored to the bottom of the
 * screen. Both constructors go through init.
 */
package com.obravik.view

import android.app.ActionBar
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import com.obravik.CoreApplication
import com.obravik.app.R

class MyDialog : Dialog,View.OnClickListener{
    private var mContext:Context?=null
    override fun onClick(view: View) {
        when(view.id){

        }
    }

    constructor(context: Context):super(context){
       init(context)
    }

    constructor(context: Context,theme:Int):super(context,theme){
        init(context)
    }


    private fun init(context: Context){
        mContext = context
        var mView:View? = null
        var mInflater = CoreApplication.instance?.inflater
        if(mInflater!=null){
            mView = mInflater.inflate(R.layout.layout_my_dialog,null)
        }

        setCancelable(true)
        // If the application inflater is null, mView stays null and this throws.
        setContentView(mView!!)
        var window = this.window
        window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar
                .LayoutParams.WRAP_CONTENT)
        var lp = window.attributes
        // Gravity is set on the window's attributes object after setLayout.
        lp.gravity = Gravity.BOTTOM
    }
}
