package com.baijiahulian.maodou.learntools.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.BackendServer
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.repo.PictureBookRepositoryImpl
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.ui.BgMusicService
import com.google.gson.Gson
import com.ixtavan.lib.audiorecorder.waitUntil
import com.valdenix.maodou.poetry.R
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** Picture-book tests: a logged-in account on the stand-in, screens started through their routes. */
object PictureBookKit {
    /** Logs a new account in on the stand-in the way the app's login keeps it. */
    fun login(phone: String): BackendServer.Account {
        TestBackend.answer("/", "")
        device()
        val account = TestBackend.backend.accountFor(phone)
        AuthManager.instance.setUserInfo = Gson().fromJson(TestBackend.backend.login(account), UserInfo::class.java)
        return account
    }

    /** What a device has: mounted external storage with room for downloads (4 GB free). */
    private fun device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 20, 1 shl 20)
    }

    /** The intent [path] starts from [from] (a plain activity when none). */
    fun routed(path: String, from: Activity? = null, extras: (com.alibaba.android.arouter.facade.Postcard) -> Unit = {}): Intent {
        val start = from ?: Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build(path).also(extras).navigation(start)
        return shadowOf(start).nextStartedActivity
    }

    /** Binds BgMusicService as a device would: bindService hands over the running service's binder. */
    fun musicService(): BgMusicService {
        val service = Robolectric.buildService(BgMusicService::class.java).create().get()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BgMusicService::class.java), service.onBind(Intent()))
        return service
    }

    /** The [index]th book of the stand-in's home list. */
    fun listed(index: Int): PictureModel =
        PictureBookRepositoryImpl.getInstance().getAllPictureBooks(0).blockingFirst().pictureModels.flatMap { it.items }[index]

    /** Logs in and downloads the [index]th book's package the way the home screen does. */
    fun downloaded(phone: String, index: Int): PictureModel {
        login(phone)
        val model = listed(index)
        val zip = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picture/${model.picBookId}/picture_book.zip").path
        PictureHomeViewModel(PictureBookRepositoryImpl.getInstance())
            .downloadCourse(CourseBaseInfo(model.picBookId, model.resourceUrl, zip, model.getKey(), model.resourceVersion), zip).blockingSubscribe()
        return model
    }

    /** The learning centre of [model], started through its route. */
    fun learnMain(model: PictureModel): LearnMainActivity {
        val intent = routed("/ui/LearnMainActivity") { it.withSerializable("pictureModel", model) }
        return Robolectric.buildActivity(LearnMainActivity::class.java, intent).setup().get()
    }

    /** The learning centre of the first book once its package is in; [entry] is tapped and the screen it starts is returned. */
    fun fromLearnMain(phone: String, entry: Int): Intent {
        login(phone)
        val main = learnMain(listed(0))
        waitUntil { main.findViewById<TextView>(R.id.titleTextView).text.isNotEmpty() }
        com.baijiahulian.maodou.radio.ui.tap(main.findViewById(entry))
        return shadowOf(main).nextStartedActivity
    }
}
