/*
 * Shows the result screen after a picture-learning run. It reads the learn type, session and
 * picture model from the launching intent, then offers two buttons: one reopens the recite screen
 * with those same three values and closes this screen, the other only closes it. Any extra that is
 * absent leaves its field at the default (-1, an empty Session, an empty PictureModel), and that
 * default is what gets forwarded.
 */
package com.baijiahulian.maodou.learntools.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.activity_picture_learn_result.*

/**
 *  @des:记录页面
 */
class LearningResultActivity : BaseActivity() {

    companion object

    // Stays -1 when the intent has no "learn_type" extra, and is passed on unchanged in that case.
    private var learnType: Int = -1
    private var session: Session = Session()
    private var pictureModel: PictureModel = PictureModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentData()
        initListeners()
    }

    private fun loadIntentData() {
        // A missing extra returns null and keeps the default model; a value of another type would
        // make the cast throw ClassCastException.
        val model = intent.getSerializableExtra("pictureModel")
        if (model != null) {
            pictureModel = model as PictureModel
            LoganUtils.logDebug("LearningResultActivity", "model:$pictureModel")
        }
        learnType = intent.getIntExtra("learn_type", -1)
        LoganUtils.logDebug("LearningResultActivity", "learnType:$learnType")

        val sessionInfo = intent.getSerializableExtra("session")
        if (sessionInfo != null) {
            session = sessionInfo as Session
            LoganUtils.logDebug("LearningResultActivity", "session:$session")
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_picture_learn_result

    private fun initListeners() {
        // Forwards the same keys this screen read, so the recite screen gets back the received
        // state. Calling finish() after navigation drops this result screen from the back stack.
        againTextView.setOnClickListenerWithEffect {
            ARouter.getInstance().build("/ui/ReciteActivity")
                    .withInt("learn_type", learnType)
                    .withSerializable("session", session)
                    .withSerializable("pictureModel", pictureModel)
                    .navigation(this)
            finish()
        }

        backTextView.setOnClickListenerWithEffect {
            finish()
        }
    }

}
