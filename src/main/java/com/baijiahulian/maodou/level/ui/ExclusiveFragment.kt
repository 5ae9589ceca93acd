/*
 * Shows a looping animated GIF and, three seconds after it is ready, posts a LevelUiHolder event
 * on EventBus so a subscriber can move the flow on. Glide loads the GIF into a custom target on
 * the exclusiveImg view. Failure and clearing do nothing, so a failed load never posts the event.
 */
package com.baijiahulian.maodou.level.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus

class ExclusiveFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_exclusive_layout, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadGif()
  }

  private fun loadGif() {
    Glide.with(this@ExclusiveFragment)
      .asGif()
      .load(R.drawable.exclusive)
      .into(object :
        CustomViewTarget<ImageView?, GifDrawable?>(requireView().findViewById(R.id.exclusiveImg)) {
        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }

        override fun onResourceReady(
          resource: GifDrawable,
          transition: Transition<in GifDrawable?>?
        ) {
          requireView().findViewById<ImageView?>(R.id.exclusiveImg).setImageDrawable(resource)
          // The animation loops without end; only the delayed event ends this screen's part.
          resource.setLoopCount(GifDrawable.LOOP_FOREVER) //循环播放
          resource.start()
          // The delay is posted on the image view, so it runs on the main thread 3000 ms after the
          // GIF is ready, not after the fragment appears.
          requireView().findViewById<ImageView?>(R.id.exclusiveImg).postDelayed({
            EventBus.getDefault().post(LevelUiHolder())
          }, 3000)
        }
      })
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
