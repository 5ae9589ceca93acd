package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The video player view the course screens place in their layouts and hand an ExoPlayer through
 * [setPlayer]; it plays as ExoPlayer's own PlayerView does.
 */
class CustomPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr)
