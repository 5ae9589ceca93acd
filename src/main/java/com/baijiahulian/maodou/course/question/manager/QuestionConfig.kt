/*
 * Maps integer question type codes to the view classes that display them, by calling register on
 * the shared QuestionFactory.instance singleton. Three separate entry points fill it: a legacy
 * table with no regulation classes, a learn-tools table of negative codes, and a V3 table that
 * also pairs each code with a regulation class from BaseRegulation. The tables share only code -1,
 * which each of them maps to EmptyQuestionView, so running more than one of them leaves -1
 * pointing at the same view in whatever order they run.
 */
package com.baijiahulian.maodou.course.question.manager

import com.baijiahulian.maodou.course.manager.BaseRegulation.*
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.course.question.v3.view.QHitHandView
import com.baijiahulian.maodou.course.question.v3.view.QLightInteractionView
import com.baijiahulian.maodou.course.question.v3.view.QReadOnSmallStageView
import com.baijiahulian.maodou.course.question.v3.view.QReadPoemQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceSpeakView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.maodou.course.question.v3.view.QLantelorPictureView
import com.baijiahulian.maodou.course.question.view.EmptyQuestionView
import com.baijiahulian.maodou.course.question.view.QBubbleView
import com.baijiahulian.maodou.course.question.view.QChoiceNoAnswerView
import com.baijiahulian.maodou.course.question.view.QDoubleVoiceAndAnswerView
import com.baijiahulian.maodou.course.question.view.QLearnCharacterView
import com.baijiahulian.maodou.course.question.view.QPictureReciteView
import com.baijiahulian.maodou.course.question.view.QReadCharacterView
import com.baijiahulian.maodou.course.question.view.QRecordView
import com.baijiahulian.maodou.course.question.view.QSpeakView
import com.baijiahulian.maodou.course.question.view.QVoiceAndAnswerView
import com.baijiahulian.maodou.course.question.view.QVoiceNoAnswer
import com.baijiahulian.maodou.course.question.view.QWriterView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosArcheryQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosBubbleJabQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosCableCarQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosClassifyQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosEatFruitQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosFightMonstersQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosFindChineseCharactersQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosFindDifferenceQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosHanZiPinYinQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosHanZiQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosJigsawQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosParkourLearnQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosRailRepairQuestionView
import com.baijiahulian.maodou.course.question.view.cocos.QCocosSceneSelectQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnFollowQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView

/**
 * Legacy table: each call passes only a code and a view class, with no regulation class, covering
 * codes 1 through 10 plus 100 and -1.
 */
fun initQuestionConfig() {
    QuestionFactory.instance.apply {
        register(1, QChoiceNoBoardView::class.java)
        register(2, QChoiceNoAnswerView::class.java)
        register(3, QVoiceAndAnswerView::class.java)
        register(4, QVoiceNoAnswer::class.java)
        register(5, QLearnCharacterView::class.java)
        register(6, QReadCharacterView::class.java)
        register(7, QSpeakView::class.java)
        register(8, QWriterView::class.java)
        register(100, QRecordView::class.java)
        // Calls here are not in numeric order, so -1 sits between 100 and 10, and 10 comes before
        // 9; -1 maps to EmptyQuestionView, the same pairing used by the other two tables.
        register(-1, EmptyQuestionView::class.java)
        register(10, QDoubleVoiceAndAnswerView::class.java)
        register(9, QPictureReciteView::class.java)
    }

}


/**
 * Learn-tools table: it uses only codes -1 through -4, so it shares no code with the positive
 * legacy or V3 codes, and its only overlap with the V3 table (which takes -5 and -6) is -1.
 */
fun initLearnQuestionConfig() {
    QuestionFactory.instance.apply {
        register(-2, QLearnReciteQuestionView::class.java)
        register(-1, EmptyQuestionView::class.java)
        register(-3, QLearnListenQuestionView::class.java)
        register(-4, QLearnFollowQuestionView::class.java)
    }
}


fun initQuestionConfigV3() {
    QuestionFactory.instance.apply {
        // From here on, most calls pass a third argument, the regulation class, so a V3 code
        // selects both a view and a matching BaseRegulation type.
        register(117, QReadOnSmallStageView::class.java, RReadOnSmallStage::class.java)
        register(101, QChoiceHasBoardView::class.java, RChoiceHasBoard::class.java)
        register(102, QChoiceNoBoardView::class.java, RChoiceNoBoard::class.java)
        register(103, QVoiceView::class.java, RVoice::class.java)
        // Codes 103, 104 and 115 all use RVoice; 103 and 104 have identical pairings, while 115
        // uses QVoiceSpeakView with the same regulation.
        register(115, QVoiceSpeakView::class.java, RVoice::class.java)
        register(104, QVoiceView::class.java, RVoice::class.java)
        register(105, QLearnCharacterView::class.java, RLearnWord::class.java)
        register(106, QReadCharacterView::class.java, RReadWord::class.java)
        register(107, QBubbleView::class.java, RBubble::class.java)
        register(108, QWriterView::class.java, RWriteWord::class.java)
        // 202 is the only code from 201 upward whose view is not a Cocos or Lantelor view, pairing
        // QReadPoemQuestionView with RReadPoem.
        register(202,QReadPoemQuestionView::class.java, RReadPoem::class.java)
        register(111, QHitHandView::class.java, RHitHand::class.java)
        register(112, QLightInteractionView::class.java, RLightInter::class.java)

        // Negative code -5 registers a container view with its own RVideoReadContainer regulation,
        // kept apart from the poem video view at 114.
        register(-5, QVideoReadPoemContainerView::class.java, RVideoReadContainer::class.java)
        register(114, QVideoReadPoemView::class.java, RVideoReadPoem::class.java)

        /**
         * 晓枣游戏
         */
        // 识图游戏
        register(201, QLantelorPictureView::class.java, RLanteLorPictureStage::class.java)
        // -6 repeats the exact pairing of 201, so both codes lead to the same picture view and
        // regulation.
        register(-6, QLantelorPictureView::class.java, RLanteLorPictureStage::class.java)
// 拼音游戏205
        register(205, QCocosParkourLearnQuestionView::class.java, RLanteLorParkourLearn::class.java)

        // Codes 203 to 216 each map one Cocos view to its own regulation class and are not
        // registered in numeric order, for example 209 comes before 204 and 206.
        register(207, QCocosArcheryQuestionView::class.java, RLanteLorArchery::class.java)

        register(209, QCocosBubbleJabQuestionView::class.java, RLanteLorBubbleJab::class.java)
        register(204, QCocosClassifyQuestionView::class.java, RLanteLorClassify::class.java)
        register(206, QCocosEatFruitQuestionView::class.java, RLanteLorEatFruit::class.java)
// 汉字游戏
        register(203, QCocosHanZiQuestionView::class.java, RLanteLorHanZi::class.java)
        // 拼图游戏208
        register(208, QCocosJigsawQuestionView::class.java, RLanteLorJigsaw::class.java)

        register(210, QCocosCableCarQuestionView::class.java, RLanteLorCableCar::class.java)
// 汉字拼音
        register(213, QCocosHanZiPinYinQuestionView::class.java, RLanteLorHanZiPinYin::class.java)
        register(212, QCocosFindChineseCharactersQuestionView::class.java, RLanteLorFindCC::class.java)
        register(214, QCocosFightMonstersQuestionView::class.java, RLanteLorFightMonsters::class.java)
        register(211, QCocosRailRepairQuestionView::class.java, RLanteLorRailRepair::class.java)
        register(215, QCocosFindDifferenceQuestionView::class.java, RLanteLorFindDifference::class.java)
        // 216 is the only game code here whose regulation class lacks the RLanteLor prefix, using
        // RSceneSelect.
        register(216, QCocosSceneSelectQuestionView::class.java, RSceneSelect::class.java)
        // -1 is registered with only two arguments even in this table, so the empty view gets no
        // regulation class in the V3 setup either.
        register(-1, EmptyQuestionView::class.java)
    }

}
