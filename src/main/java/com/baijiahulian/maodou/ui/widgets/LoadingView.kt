/*
 * ConstraintLayout that fills itself with the include_loading layout when built from code,
 * attaching the inflated views directly as its children.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.valdenix.maodou.poetry.R

class LoadingView: ConstraintLayout {

    constructor(context: Context): super(context) {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.include_loading, this, true)
    }
}
