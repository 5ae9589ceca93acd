/*
 * Base activity that makes the window fullscreen and keeps the screen on, builds a root view with
 * an optional title bar from its own TitleBarProvider methods, then wraps the subclass layout in a
 * StateLayoutBuilder whose root view is appended to the baseContainer. Events from the state views
 * go to overridable no-op hooks. It also records whether instance state has been saved, caches
 * findViewById lookups, and reapplies AutoSize density adaptation whenever resources are read.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.utils.LoganUtils
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import org.greenrobot.eventbus.EventBus

/**
 * 基类activity
 */
abstract class BaseActivity : AppCompatActivity(), TitleBarProvider {
    companion object {
        var designWidth = 0f
    }

    /**
     * Maps a view id to the view found for it; created lazily on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 状态布局的父容器
     */
    protected open fun getStateParent(): ViewGroup? = null

    /**
     * The setter is private, so a subclass that overrides initStateLayout without calling super
     * leaves this null, and onCreate then adds nothing to baseContainer.
     */
    protected var stateLayout: StateLayoutBuilder? = null
        private set

    /**
     * True between onSaveInstanceState and the next onStart or onResume, so subclasses can check
     * whether state was already saved.
     */
    protected var stateSaved: Boolean = false
        private set

    /**
     * Read only by initStateLayout; if an override skips super, this layout is never used.
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * The anonymous callbacks use this@BaseActivity so they reach the activity's open hooks rather
     * than members of the anonymous objects themselves.
     */
    open fun initStateLayout() {
        stateLayout = StateLayoutBuilder.create(this)
                .layoutId(getLayoutId())
                .stateParent(getStateParent())
                .loadingLayoutId(R.layout.library_layout_loading)
                .networkErrorLayoutId(R.layout.library_layout_network_error)
                .errorLayoutId(R.layout.library_layout_error)
                .errorImageId(R.id.errorImage)
                .errorTipsId(R.id.errorTips)
                .emptyDataLayoutId(R.layout.library_layout_empty_data)
                .emptyDataImageId(R.id.emptyDataImage)
                .emptyDataTipsId(R.id.emptyDataTips)
                .stateViewCallback(object : StateViewCallback {
                    override fun onErrorShown(view: View, pos: Int) {
                        this@BaseActivity.onErrorShown(view, pos)
                    }

                    override fun onEmptyShown(view: View, pos: Int) {
                        this@BaseActivity.onEmptyShown(view, pos)
                    }
                })
                .retryListener(object : RetryListener {
                    override fun onRetryClick() {
                        this@BaseActivity.onRetryClick()
                    }
                })
                .emptyRetryListener(object : EmptyRetryListener {
                    override fun onEmptyRetryClick() {
                        this@BaseActivity.onEmptyRetryClick()
                    }
                })
                .build()
    }

    /**
     * Default hooks do nothing; subclasses override the ones whose state views they use.
     */
    open fun onRetryClick() {}
    open fun onEmptyRetryClick() {}
    open fun onErrorShown(view: View, index: Int) {}
    open fun onEmptyShown(view: View, index: Int) {}

    /**
     * All four providers return null here, so createTitleBarView hides the title bar unless a
     * subclass overrides at least one.
     */
    override fun getTitle2(context: Context): String? {
        return null
    }

    override fun getCenterView(context: Context): View? {
        return null
    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    /**
     * 播放背景音乐的事件
     */
    class PlayMusicEvent{
        /**
         * Defaults to false; playBgMusic2 sets it before posting.
         */
        var isPlayMusic = false
    }

    /**
     * 播放背景音乐
     * 此处使用 EventBus 通信
     */
    fun playBgMusic2(playMusicOrNot: Boolean) {
        // A new event is built for every call and posted to the default EventBus; only subscribers
        // registered there receive it.
        LoganUtils.instance.logDebug("BaseActivity", "playBgMusic() called with: playMusicOrNot = [$playMusicOrNot]")
        val playMusicEvent = PlayMusicEvent()
        playMusicEvent.isPlayMusic = playMusicOrNot
        EventBus.getDefault().post(playMusicEvent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.apply {
            // The flags are applied before the content view is installed.
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(this)
        // This calls the title bar providers during onCreate, before initStateLayout, so overrides
        // must not rely on the state layout.
        val rootView = TitleBarLayoutHelper.createTitleBarView(inflater, this)
        setContentView(rootView)
        supportActionBar?.hide()

        // Runs after setContentView so that findCachedView can find baseContainer inside the root
        // view; the cast throws if that id is missing or is not a LinearLayout.
        initStateLayout()
        stateLayout?.let {
            val baseLinearLayout = findCachedView(R.id.baseContainer) as LinearLayout
            baseLinearLayout.addView(it.rootView)
        }

        // Passing true also logs fragments held by child fragment managers, not only direct
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleLogger(), true)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved = true
    }

    override fun onResume() {
        super.onResume()
        stateSaved = false
    }

    override fun onStart() {
        super.onStart()
        stateSaved = false
    }

    /**
     * A lookup that returns null stores null, which the null check treats as a miss, so a missing
     * id is searched again on every call; a view replaced after caching is still returned from the
     * cache.
     */
    open fun findCachedView(index: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![index]
        if (view == null) {
            view = findViewById<View?>(index)
            viewCache!![index] = view
        }
        return view
    }

    override fun getResources(): Resources {
        val info = AutoSizeConfig.getInstance().externalAdaptManager.getExternalAdaptInfoOfActivity(javaClass)
        // The density conversion only runs on the main thread, and only when the activity has no
        // external adapt info or that info is not width based.
        if ((info == null || !info.isBaseOnWidth) && Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }
}
