/*
 * Turns a course Question into a filled-in BaseRegulation and reads one timestamp back out of it.
 * parseRegulation takes the regulation it is given, or gets a new one from QuestionFactory, and
 * copies the question's id, type id and names onto it. It then asks the factory for the regulation
 * class that belongs to the type id and hands the object to the matching fill method, which reads
 * the question's body, extend and selection entries by their typeEnum strings. getTimeStamp2 picks
 * a timestamp field according to the rTypeId that parseRegulation set, so it must run after it;
 * parseQuestionTimeStamp chains the two calls. The object holds no state of its own: all results
 * live in the regulation, and fillVideoReadPoem also writes back into the question.
 */
package com.baijiahulian.maodou.course.manager

import android.text.TextUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.TYPE_ENUM

/**
 * Each call works only on the Question and BaseRegulation passed in. When the same regulation
 * object is parsed twice, its fields are overwritten one by one rather than rebuilt, so any field
 * the second question does not touch keeps its old value.
 */
object QuestionRegulationManager {

    /**
     * The branch is chosen from the factory's class for qTypeId, and most branches also check the
     * instance itself. If the object passed in is of another class, only the four common fields
     * are set and rTypeId stays as it was. For example, an RVoice passed for a type id that the
     * factory maps to RBubble gets the new ids but keeps its old voice fields.
     */
    fun parseRegulation(question: Question, regulation: BaseRegulation?): BaseRegulation {
        // The factory is asked for a new instance, built from questionId and qTypeId, only when
        // regulation is null. A non-null argument is used as it is, even when its class does not
        // match the type id.
        val _regulation = regulation?: QuestionFactory.getInstance().getBaseQuestionRegulation(question.getQuestionId(), question.getQTypeId())//如果为空新建
        _regulation.qTypeId = question.getQTypeId()
        _regulation.questionId = question.getQuestionId()
        _regulation.qTypeName = question.getQTypeName()
        _regulation.qName = question.getQname()
        // clazz is compared by equality with each Class object listed below. A type id whose class
        // is not listed falls through the when, and only the common fields above are set.
        val clazz = QuestionFactory.getInstance().getRegulationClass(question.getQTypeId())
        when (clazz) {
            BaseRegulation.RReadOnSmallStage::class.java -> {
                if (_regulation is BaseRegulation.RReadOnSmallStage) {
                    fillReadOnSmallStage(question, _regulation as BaseRegulation.RReadOnSmallStage)
                }
            }
            BaseRegulation.RReadPoem::class.java -> {
                if (_regulation is BaseRegulation.RReadPoem) {
                    // rTypeId is set before the fill call so that getTimeStamp2 can later choose
                    // which field to read. It is written only when the instance check passes.
                    _regulation.rTypeId = REGULATION_TYPE.READ_POEM
                    fillReadPoem(question, _regulation as BaseRegulation.RReadPoem)
                }
            }
            BaseRegulation.RVoice::class.java -> {
                if (_regulation is BaseRegulation.RVoice) {
                    _regulation.rTypeId = REGULATION_TYPE.TYPE_VOICE
                    fillVoice(question, _regulation as BaseRegulation.RVoice)
                }
            }
            BaseRegulation.RChoiceHasBoard::class.java -> {
                if (_regulation is BaseRegulation.RChoiceHasBoard) {
                    _regulation.rTypeId = REGULATION_TYPE.CHOICE_HAS_BOARD
                    fillChoiceHasBoard(question, _regulation as BaseRegulation.RChoiceHasBoard)
                }
            }
            BaseRegulation.RChoiceNoBoard::class.java -> {
                if (_regulation is BaseRegulation.RChoiceNoBoard) {
                    _regulation.rTypeId = REGULATION_TYPE.CHOICE_NO_BOARD
                    fillChoiceNoBoard(question, _regulation as BaseRegulation.RChoiceNoBoard)
                }
            }
            BaseRegulation.RReadWord::class.java -> {
                if (_regulation is BaseRegulation.RReadWord) {
                    _regulation.rTypeId = REGULATION_TYPE.READ_WORD
                    fillReadWord(question, _regulation as BaseRegulation.RReadWord)
                }
            }
            BaseRegulation.RLearnWord::class.java -> {
                if (_regulation is BaseRegulation.RLearnWord) {
                    _regulation.rTypeId = REGULATION_TYPE.LEARN_WORD
                    fillLearnWord(question, _regulation as BaseRegulation.RLearnWord)
                }
            }
            BaseRegulation.RWriteWord::class.java -> {
                if (_regulation is BaseRegulation.RWriteWord) {
                    _regulation.rTypeId = REGULATION_TYPE.WRITE_WORD
                    fillWriteWord(question, _regulation as BaseRegulation.RWriteWord)
                }
            }
            BaseRegulation.RHitHand::class.java -> {
                if (_regulation is BaseRegulation.RHitHand) {
                    _regulation.rTypeId = REGULATION_TYPE.HITHANDS
                    fillHitHand(question, _regulation as BaseRegulation.RHitHand)
                }
            }
            BaseRegulation.RBubble::class.java -> {
                if (_regulation is BaseRegulation.RBubble) {
                    _regulation.rTypeId = REGULATION_TYPE.BUBBLE
                    fillBubble(question, _regulation as BaseRegulation.RBubble)
                }
            }
            BaseRegulation.RVideoReadContainer::class.java -> {
                if (_regulation is BaseRegulation.RVideoReadContainer) {
                    _regulation.rTypeId = REGULATION_TYPE.VIDEO_CONTAINER
                    fillVideoReadContainer(question, _regulation as BaseRegulation.RVideoReadContainer)
                }
            }
            BaseRegulation.RVideoReadPoem::class.java -> {
                if (_regulation is BaseRegulation.RVideoReadPoem) {
                    _regulation.rTypeId = REGULATION_TYPE.VIDEO_READ_POEM
                    fillVideoReadPoem(question, _regulation as  BaseRegulation.RVideoReadPoem)
                }
            }
            BaseRegulation.RLightInter::class.java -> {
                if (_regulation is BaseRegulation.RLightInter) {
                    _regulation.rTypeId = REGULATION_TYPE.LIGHT
                    fillLightInter(question, _regulation as  BaseRegulation.RLightInter)
                }
            }
            BaseRegulation.RLanteLorPictureStage::class.java -> {
                if (_regulation is BaseRegulation.RLanteLorPictureStage) {
                    _regulation.rTypeId = REGULATION_TYPE.LANTELOR_PICTURE
                    fillLanteLorPictureStage(question, _regulation as  BaseRegulation.RLanteLorPictureStage)
                }
            }
            // All the lantern-style classes and RSceneSelect share one branch with no instance
            // check. setRegulationType touches only commonTimeStamp and rTypeId, which exist on
            // any BaseRegulation.
            BaseRegulation.RLanteLorFindDifference::class.java, BaseRegulation.RLanteLorFightMonsters::class.java,
            BaseRegulation.RLanteLorFindCC::class.java,BaseRegulation.RLanteLorHanZi::class.java, BaseRegulation.RLanteLorHanZiPinYin::class.java,
            BaseRegulation.RLanteLorJigsaw::class.java,BaseRegulation.RLanteLorEatFruit::class.java,BaseRegulation.RLanteLorBubbleJab::class.java, BaseRegulation.RLanteLorClassify::class.java,
            BaseRegulation.RLanteLorArchery::class.java,BaseRegulation.RLanteLorParkourLearn::class.java,BaseRegulation.RLanteLorCableCar::class.java,BaseRegulation.RLanteLorRailRepair::class.java,
            BaseRegulation.RSceneSelect::class.java->{
                setRegulationType(question, _regulation)
            }


        }
        // This is the same object that was passed in, or the one the factory created, now filled
        // in.
        return _regulation
    }


    /**
     * As in the other fill methods, non-numeric timestamp content is only printed, and that
     * timestamp keeps its value.
     */
    private fun fillReadOnSmallStage(question: Question, regulation: BaseRegulation.RReadOnSmallStage) {
        // Only QAUDIO body entries are read here; when there are several, the last one wins.
        for (content in question.getQBody()) {
            if (content.getTypeEnum() == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                regulation.qAudio = content.getContent()
            }
        }
        // Four kinds of extend entry fill four timestamp fields, and entries of any other type are
        // skipped. When a type repeats, the field holds the last value that parsed.
        val regulationExtendList = question.getQExtend()
        for (extend in regulationExtendList) {
            val type = extend.getTypeEnum()
            try {
                if (type == TYPE_ENUM.READYTIMESTAMP.getTypeNameStr()) {
                    // Long.valueOf parses decimal digits with an optional sign, so "1500" gives
                    // 1500. An empty string or "1.5" throws NumberFormatException and goes to the
                    // catch.
                    regulation.readyTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } else if (type == TYPE_ENUM.STARTTIMESTAMP.getTypeNameStr()) {
                    regulation.startTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } else if (type == TYPE_ENUM.STOPTIMESTAMP.getTypeNameStr()) {
                    regulation.stopTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } else if (type == TYPE_ENUM.PRODUCTTIMESTAMP.getTypeNameStr()) {
                    regulation.productTimeStamp = java.lang.Long.valueOf(extend.getContent())
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    //read poem
    private fun fillReadPoem(question: Question, regulation: BaseRegulation.RReadPoem) {
        // Text, audio, image and JSON body entries are copied as plain strings, empty ones
        // included. Only TOTALDURATION is parsed as a number.
        val regulationBodyList = question.getQBody()
        if (regulationBodyList != null) {
            for (body in regulationBodyList) {
                val type = body.getTypeEnum()
                if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                    regulation.qAudio = body.getContent()
                } else if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                    regulation.qText = body.getContent()
                } else if (type == TYPE_ENUM.QIMAGE.getTypeNameStr()) {
                    regulation.qImage = body.getContent()
                } else if (type == TYPE_ENUM.TOTALDURATION.getTypeNameStr()) {
                    try {
                        // Double.valueOf accepts decimals, so "12.5" gives 12.5. A failed parse
                        // keeps the previous totalDuration.
                        regulation.totalDuration = java.lang.Double.valueOf(body.getContent())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                } else if (type == TYPE_ENUM.QJSON.getTypeNameStr()) {
                    regulation.qJson = body.getContent()
                }
            }
        }
        val regulationExtendList = question.getQExtend()
        if (regulationExtendList != null) {
            for (extend in regulationExtendList) {
                val type = extend.getTypeEnum()
                // Only TIMESTAMP extends are read here. This timeStamp is the value getTimeStamp2
                // returns for READ_POEM.
                if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                    try {
                        regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    //voice
    private fun fillVoice(question: Question, regulation: BaseRegulation.RVoice) {
        // Body entries are walked by index. A QIMAGE entry is what makes this voice regulation
        // count as having a board.
        var body: QBaseContent
        for (i in question.getQBody().indices) {
            body = question.getQBody().get(i)
            val type = body.getTypeEnum()
            if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                regulation.qAudio = body.getContent()
            } else if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                regulation.qText = body.getContent()
            } else if (type == TYPE_ENUM.QIMAGE.getTypeNameStr()) {
                regulation.qImage = body.getContent()
                // hasBoard is only ever raised here and is never cleared by this method.
                regulation.hasBoard = true
            } else if (type == TYPE_ENUM.TOTALDURATION.getTypeNameStr()) {
                try {
                    regulation.totalDuration = java.lang.Double.valueOf(body.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.VIDEOSTATE.getTypeNameStr()) {
                try {
                    regulation.videoState = Integer.valueOf(body.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.QSOUNDRECORDINGAUTO.getTypeNameStr()) {
                try {
                    // Only the exact string "1" turns auto recording on. Any other content,
                    // including an empty string, sets it to false.
                    regulation.isAuToRecord = body.getContent() == "1"
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
            // This runs after each body entry, so once hasBoard is true, hasBackground follows on
            // the same pass. A QIMAGE entry therefore ends in TYPE_BOARD_BG below.
            if (regulation.hasBoard)
                regulation.hasBackground = true
        }
        var extend: QBaseContent
        for (i in question.getQExtend().indices) {
            extend = question.getQExtend().get(i)
            val type = extend.getTypeEnum()
            if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.STARTTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.startTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.READYTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.readyTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

                // This is set outside the try, so needToReady is raised even when the ready value
                // fails to parse; readyTimeStamp then keeps its earlier value.
                regulation.needToReady = true
            }
        }
        if (regulation.needToReady) {
            // Start counts as ready when it is nonzero and either not after the ready point or
            // within 300 of it. With ready 4800 and start 5000, the check 5000 <= 4800 fails but
            // |200| <= 300 holds, so timeStamp becomes 5000 and needToReady is cleared. With start
            // 5400 the gap is 600, so needToReady stays true and timeStamp keeps its TIMESTAMP
            // value.
            if ((regulation.startTimeStamp <= regulation.readyTimeStamp || Math.abs(regulation.startTimeStamp - regulation.readyTimeStamp) <= 300) && regulation.startTimeStamp != 0L) {
                regulation.timeStamp = regulation.startTimeStamp
                regulation.needToReady = false
            }
        }
        // The model type follows from the two flags. In this file hasBackground is raised only
        // together with hasBoard, through the step inside the body loop.
        if (regulation.hasBoard && regulation.hasBackground) {
            regulation.modelType = VoiceModelType.TYPE_BOARD_BG
        } else if (regulation.hasBackground) {
            regulation.modelType = VoiceModelType.TYPE_NOBOARD_BG
        } else if (regulation.hasBoard) {
            regulation.modelType = VoiceModelType.TYPE_BOARD_NOBG
        } else {
            // Only the plain case, with no board and no background, looks at videoState. A value
            // of 1 turns on hasSmallVoice; otherwise hasSmallVoice is left as it was.
            if (regulation.videoState == 1)
                regulation.hasSmallVoice = true
            regulation.modelType = VoiceModelType.TYPE_NOBOARD_NOBG
        }
    }

    //choice has board
    private fun fillChoiceHasBoard(question: Question, regulation: BaseRegulation.RChoiceHasBoard) {
        // The whole question is logged through its string form before parsing starts.
        LoganUtils.logDebug("QRegulationManager", "parseChoiceHasBoardRegulation question:$question")
        for (i in question.getQBody().indices) {
            val body = question.getQBody().get(i)
            val type = body.getTypeEnum()
            // Empty body content is ignored in this method, so an empty entry cannot clear a value
            // set by an earlier entry.
            if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                if (!TextUtils.isEmpty(body.getContent())) {
                    regulation.qAudio = body.getContent()
                }
            } else if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                if (!TextUtils.isEmpty(body.getContent())) {
                    regulation.qText = body.getContent()
                    // Both qText and qImage raise hasSem. qSemIsWord follows whichever of the two
                    // non-empty entries comes last, so text followed by image gives false.
                    regulation.hasSem = true
                    regulation.qSemIsWord = true
                }
            } else if (type == TYPE_ENUM.QIMAGE.getTypeNameStr()) {
                if (!TextUtils.isEmpty(body.getContent())) {
                    regulation.qImage = body.getContent()
                    regulation.hasSem = true
                    regulation.qSemIsWord = false
                }
            }
        }
        for (i in question.getQExtend().indices) {
            val extend = question.getQExtend().get(i)
            val type = extend.getTypeEnum()
            // Only TIMESTAMP is read from the extends. getTimeStamp2 returns this timeStamp for
            // CHOICE_HAS_BOARD.
            if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        // Fresh lists are built here and assigned at the end, so any lists already on the
        // regulation are replaced, not extended.
        val textList = ArrayList<String>()
        val audioList = ArrayList<String>()
        val imageList = ArrayList<String>()
        // Every selection adds its non-empty entries in order. A selection with optionType 1 marks
        // the answer; if several do, the last text answer and the last image answer win.
        for (qSection in question.getQSelection()) {
            for (i in qSection.getBody().indices) {
                val body = qSection.getBody().get(i)
                val type = body.getTypeEnum()
                if (type == TYPE_ENUM.SELECTTEXT.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        textList.add(body.getContent())
                        // optionIsWord and optionIsImg are only ever set to true and never reset,
                        // so both can be true when the options mix text and images.
                        regulation.optionIsWord = true
                        if (qSection.getOptionType() == 1) {
                            regulation.answer = body.getContent()
                        }
                    }
                } else if (type == TYPE_ENUM.SELECTAUDIO.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        audioList.add(body.getContent())
                    }
                } else if (type == TYPE_ENUM.SELECTIMAGE.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        regulation.optionIsImg = true
                        imageList.add(body.getContent())
                        if (qSection.getOptionType() == 1) {
                            regulation.answerImg = body.getContent()
                        }
                    }
                }
            }
        }
        regulation.selectAudio = audioList
        regulation.selectImage = imageList
        regulation.selectText = textList
    }

    private fun fillChoiceNoBoard(question: Question, regulation: BaseRegulation.RChoiceNoBoard) {
        // As in the board variant, the full question is logged before it is parsed.
        LoganUtils.logDebug("QRegulationManager", "parseChoiceNoBoardRegulation question:$question")
        var body: QBaseContent
        for (i in question.getQBody().indices) {
            body = question.getQBody().get(i)
            val type = body.getTypeEnum()
            if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                if (!TextUtils.isEmpty(body.getContent()))
                    regulation.qAudio = body.getContent()
            } else if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                if (!TextUtils.isEmpty(body.getContent())) {
                    regulation.qText = body.getContent()
                    regulation.hasSem = true
                    regulation.qSemIsWord = true
                }
            } else if (type == TYPE_ENUM.QIMAGE.getTypeNameStr()) {
                // A non-empty QIMAGE body becomes boardImage, and continue moves straight on to
                // the next body entry.
                if (!TextUtils.isEmpty(body.getContent()))
                    regulation.boardImage = body.getContent()
                continue
            } else if (type == TYPE_ENUM.QIMAGE.getTypeNameStr()) {
                if (!TextUtils.isEmpty(body.getContent())) {
                    regulation.qImage = body.getContent()
                    regulation.hasSem = true
                    regulation.qSemIsWord = false
                }
            } else if (type == TYPE_ENUM.QSUBJECT.getTypeNameStr()) {
                try {
                    // The content is parsed twice, and isGift is true only for subject 2. "2"
                    // gives qSubject 2 and isGift true, while "3" gives isGift false. If the first
                    // parse fails, neither field is set.
                    regulation.qSubject = java.lang.Integer.valueOf(body.getContent())
                    regulation.isGift = java.lang.Integer.valueOf(body.getContent()) == 2
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.TOTALDURATION.getTypeNameStr()) {
                try {
                    // Here the duration is parsed as an Integer, so a decimal such as "12.5"
                    // throws and totalDuration keeps its value.
                    regulation.totalDuration = java.lang.Integer.valueOf(body.getContent())

                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        for (i in question.getQExtend().indices) {
            val extend = question.getQExtend().get(i)
            val type = extend.getTypeEnum()
            if (type == TYPE_ENUM.STARTTIMESTAMP.getTypeNameStr()) {
                try {
                    // In this regulation STARTTIMESTAMP fills showTimeStamp. getTimeStamp2 reads
                    // readyTimeStamp for CHOICE_NO_BOARD.
                    regulation.showTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.READYTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.readyTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        // Images are split into two lists: SELECTIMAGE entries go to selectEnableImage and
        // UNSELECTIMAGE entries go to selectImage.
        val textList = ArrayList<String>()
        val audioList = ArrayList<String>()
        val enableImageList = ArrayList<String>()
        val imageList = ArrayList<String>()
        for (qSection in question.getQSelection()) {
            for (i in qSection.getBody().indices) {
                val body = qSection.getBody().get(i)
                val type = body.getTypeEnum()
                if (type == TYPE_ENUM.SELECTTEXT.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        textList.add(body.getContent())
                        regulation.optionIsWord = true
                        if (qSection.getOptionType() == 1) {
                            regulation.answer = body.getContent()
                        }
                    }
                } else if (type == TYPE_ENUM.SELECTAUDIO.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        audioList.add(body.getContent())
                    }
                } else if (type == TYPE_ENUM.SELECTIMAGE.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        // optionIsWord follows the last non-empty text or selectable-image entry,
                        // so text, text, image ends as false. Both text and image answers with
                        // optionType 1 write the same answer field, and the last one wins.
                        regulation.optionIsWord = false
                        enableImageList.add(body.getContent())
                        if (qSection.getOptionType() == 1) {
                            regulation.answer = body.getContent()
                        }
                    }
                } else if (type == TYPE_ENUM.UNSELECTIMAGE.getTypeNameStr()) {
                    if (!TextUtils.isEmpty(body.getContent())) {
                        imageList.add(body.getContent())
                    }
                }
            }
        }
        regulation.selectAudio = audioList
        regulation.selectImage = imageList
        regulation.selectText = textList
        regulation.selectEnableImage = enableImageList
    }

    //read word
    private fun fillReadWord(question: Question, regulation: BaseRegulation.RReadWord) {
        // The last QTEXT and the last QAUDIO body entries win. Content is copied as it is, empty
        // strings included.
        var body: QBaseContent
        val regulationBodyList = question.getQBody()
        if (regulationBodyList != null) {
            for (i in regulationBodyList.indices) {
                body = regulationBodyList[i]
                val type = body.getTypeEnum()
                if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                    regulation.qText = body.getContent()
                } else if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                    regulation.qAudio = body.getContent()
                }
            }
        }
        val regulationExtendList = question.getQExtend()
        if (regulationExtendList != null) {
            for (i in regulationExtendList.indices) {
                val extend = regulationExtendList[i]
                val type = extend.getTypeEnum()
                // TIMESTAMP is the value getTimeStamp2 returns for READ_WORD.
                if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                    try {
                        regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    //write word
    private fun fillWriteWord(question: Question, regulation: BaseRegulation.RWriteWord) {
        var body: QBaseContent
        val regulationBodyList = question.getQBody()
        if (regulationBodyList != null) {
            for (i in regulationBodyList.indices) {
                body = regulationBodyList[i]
                val type = body.getTypeEnum()
                // Only QTEXT is read from the body; other body types are skipped.
                if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                    regulation.qText = body.getContent()
                }
            }
        }
        val regulationExtendList = question.getQExtend()
        if (regulationExtendList != null) {
            for (i in regulationExtendList.indices) {
                val extend = regulationExtendList[i]
                val type = extend.getTypeEnum()
                // getTimeStamp2 returns this timeStamp for WRITE_WORD.
                if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                    try {
                        regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    //learn word
    private fun fillLearnWord(question: Question, regulation: BaseRegulation.RLearnWord) {
        var body: QBaseContent
        val regulationBodyList = question.getQBody()
        if (regulationBodyList != null) {
            for (i in regulationBodyList.indices) {
                body = regulationBodyList[i]
                val type = body.getTypeEnum()
                // Only QAUDIO is read from the body here.
                if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                    regulation.qAudio = body.getContent()
                }
            }
        }
        val regulationExtendList = question.getQExtend()
        if (regulationExtendList != null) {
            for (i in regulationExtendList.indices) {
                val extend = regulationExtendList[i]
                val type = extend.getTypeEnum()
                if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                    try {
                        regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        // Unlike the choice methods, entries are added without an empty check, so an empty string
        // becomes a list item.
        val textList = ArrayList<String>()
        val audioList = ArrayList<String>()
        val imageList = ArrayList<String>()
        val qSectionList = question.getQSelection()
        if (qSectionList != null) {
            for (i in qSectionList.indices) {
                val qSection = qSectionList[i]
                val selectBodyList = qSection.getBody()
                if (selectBodyList != null) {
                    for (j in selectBodyList.indices) {
                        val body1 = selectBodyList[j]
                        val type1 = body1.getTypeEnum()
                        if (type1 == TYPE_ENUM.SELECTTEXT.getTypeNameStr()) {
                            textList.add(body1.getContent())
                        } else if (type1 == TYPE_ENUM.SELECTAUDIO.getTypeNameStr()) {
                            audioList.add(body1.getContent())
                        } else if (type1 == TYPE_ENUM.SELECTIMAGE.getTypeNameStr()) {
                            imageList.add(body1.getContent())
                        }
                    }
                }
            }
        }

        regulation.selectAudio = audioList
        regulation.selectImage = imageList
        regulation.selectText = textList

        // The answer comes from getQAnswer, not from the selections. Only answer options with
        // optionType 1 are read, and a later text or audio entry overwrites an earlier one.
        val answerList = question.getQAnswer()
        for (i in answerList.indices) {
            val answer1 = answerList[i]
            if (answer1.getOptionType() == 1) {
                val answerBodyList = answer1.getBody()
                for (j in answerBodyList.indices) {
                    val body1 = answerBodyList[j]
                    val type = body1.getTypeEnum()
                    if (type == TYPE_ENUM.SELECTTEXT.getTypeNameStr()) {
                        regulation.answer = body1.getContent()
                    } else if (type == TYPE_ENUM.SELECTAUDIO.getTypeNameStr()) {
                        regulation.answerAudio = body1.getContent()
                    }
                }
            }
        }
    }

    //bubble
    private fun fillBubble(question: Question, regulation: BaseRegulation.RBubble) {
        // Only QAUDIO body entries are read. No timestamp is parsed here, so getTimeStamp2 returns
        // whatever timeStamp the RBubble already held.
        var body: QBaseContent
        val bodyList = question.getQBody()
        if (bodyList != null) {
            for (i in bodyList.indices) {
                body = bodyList[i]
                val type = body.getTypeEnum()
                if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                    regulation.qAudio = body.getContent()
                }
            }
        }
    }

    //hands
    private fun fillHitHand(question: Question, regulation: BaseRegulation.RHitHand) {
        // Only the extend list is read. Its TIMESTAMP entry is what getTimeStamp2 returns for
        // HITHANDS.
        val regulationExtendList = question.getQExtend()
        if (regulationExtendList != null) {
            for (i in regulationExtendList.indices) {
                val extend = regulationExtendList[i]
                val type = extend.getTypeEnum()
                if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                    try {
                        regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    //light inter
    private fun fillLightInter(question: Question, regulation: BaseRegulation.RLightInter) {
        var extend: QBaseContent
        // The extend loop and the body loop set separate fields, so the order of the two loops
        // does not change the result.
        for (i in question.getQExtend().indices) {
            extend = question.getQExtend().get(i)
            val type = extend.getTypeEnum()
            if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.STOPTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.stopTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
        var body: QBaseContent
        for (i in question.getQBody().indices) {
            body = question.getQBody().get(i)
            val type = body.getTypeEnum()
            // Position and size are parsed as integers, each in its own try. One bad value, such
            // as "10.5", leaves only that one field unchanged.
            if (type == TYPE_ENUM.QPOSITIONX.getTypeNameStr()) {
                try {
                    regulation.x = java.lang.Integer.valueOf(body.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.QPOSITIONY.getTypeNameStr()) {
                try {
                    regulation.y = java.lang.Integer.valueOf(body.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.QPOSITIONW.getTypeNameStr()) {
                try {
                    regulation.width = java.lang.Integer.valueOf(body.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.QPOSITIONH.getTypeNameStr()) {
                try {
                    regulation.height = java.lang.Integer.valueOf(body.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.QLOTTIEREADY.getTypeNameStr()) {
                // The three lottie entries and the voice are copied as strings without any check,
                // empty ones included.
                regulation.lottieReady = body.getContent()
            } else if (type == TYPE_ENUM.QLOTTIELOOP.getTypeNameStr()) {
                regulation.lottieLoop = body.getContent()
            } else if (type == TYPE_ENUM.QLOTTIEFINISH.getTypeNameStr()) {
                regulation.lottieFinish = body.getContent()
            } else if (type == TYPE_ENUM.QVOICE.getTypeNameStr()) {
                regulation.voice = body.getContent()
            } else if (type == TYPE_ENUM.QMASK.getTypeNameStr()) {
                // qMask needs the exact string "true", while isStopVideo below needs "1". Any
                // other text sets them to false.
                regulation.qMask = body.getContent() == "true"
            } else if (type == TYPE_ENUM.QVIDEOPAUSE.getTypeNameStr()) {
                regulation.isStopVideo = body.getContent() == "1"
            }
        }
    }

    /**
     * 小早 看图说话
     */
    private fun fillLanteLorPictureStage(question: Question, regulation: BaseRegulation.RLanteLorPictureStage) {
        var body: QBaseContent
        // When QIMAGE repeats, the last one becomes imageUrl.
        for (i in question.getQBody().indices) {
            body = question.getQBody().get(i)
            if (body.getTypeEnum() == TYPE_ENUM.QIMAGE.getTypeNameStr()) {
                regulation.imageUrl = body.getContent()
            }
        }
        var item: QBaseContent
        // Each selection's QTEXT and QAUDIO entries are appended to title and audioUrl in order.
        // The two lists are filled independently, so their sizes match only when every selection
        // has one of each.
        for (selection in question.getQSelection()) {
            for (i in selection.getBody().indices) {
                item = selection.getBody().get(i)
                val type = item.getTypeEnum()
                if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                    regulation.title.add(item.getContent())
                } else if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                    regulation.audioUrl.add(item.getContent())
                }
            }
        }
    }

    /**
     * 视频阅读 视频容器
     */
    private fun fillVideoReadContainer(question: Question, regulation: BaseRegulation.RVideoReadContainer) {
        var extend: QBaseContent
        // Only TIMESTAMP is read from the extends here.
        for (i in question.getQExtend().indices) {
            extend = question.getQExtend().get(i)
            val type = extend.getTypeEnum()
            if (type == TYPE_ENUM.TIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.timeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 视频阅读 古诗
     */
    private fun fillVideoReadPoem(question: Question, regulation: BaseRegulation.RVideoReadPoem) {
        var body: QBaseContent
        for (i in question.getQBody().indices) {
            body = question.getQBody().get(i)
            val type = body.getTypeEnum()
            // jsonPath, audioPath, text and errorUrl come straight from body content.
            // SKIPTIMESTAMP is read from the body, not from the extend list.
            if (type == TYPE_ENUM.QJSON.getTypeNameStr()) {
                regulation.jsonPath = body.getContent()
            } else if (type == TYPE_ENUM.QAUDIO.getTypeNameStr()) {
                regulation.audioPath = body.getContent()
            } else if (type == TYPE_ENUM.QTEXT.getTypeNameStr()) {
                regulation.text = body.getContent()
            } else if (type == TYPE_ENUM.QWRONGANSWER.getTypeNameStr()) {
                regulation.errorUrl = body.getContent()
            } else if (type == TYPE_ENUM.SKIPTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.skipTimeStamp = java.lang.Long.valueOf(body.getContent())
                } catch (e: Exception) {
                    // This catch takes any Exception, not only NumberFormatException.
                    e.printStackTrace()
                }

            }
        }
        var extend: QBaseContent
        for (i in question.getQExtend().indices) {
            extend = question.getQExtend().get(i)
            val type = extend.getTypeEnum()
            // Each extend type fills its own Long field. When a type repeats, the last value that
            // parsed wins.
            if (type == TYPE_ENUM.SUBTITLEREADYTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.subtitleReadyTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.SUBTITLESTARTTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.subtitleStartTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.STARTTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.startTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.STOPTIMESTAMP.getTypeNameStr()) {
                try {
                    regulation.stopTimeStamp = java.lang.Long.valueOf(extend.getContent())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            } else if (type == TYPE_ENUM.PRODUCTTIMESTAMP.getTypeNameStr()) {
                try {
                    // The product timestamp is also written back to the question as a decimal
                    // string, so "0012000" gives 12000 and then "12000". Parsing therefore changes
                    // the Question. getTimeStamp2 returns productTimeStamp for VIDEO_READ_POEM.
                    regulation.productTimeStamp = java.lang.Long.valueOf(extend.getContent())
                    question.setPositionTime(java.lang.Long.valueOf(extend.getContent()).toString())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 小早
     */
    private fun setRegulationType(question: Question, regulation: BaseRegulation) {
        // Only the first extend entry is checked, and its typeEnum must equal the literal
        // "timeStamp"; a timestamp at a later position is not read. Empty content gives 0.
        if (!question.getQExtend().isEmpty() && question.getQExtend().get(0).getTypeEnum() == "timeStamp") {
            regulation.commonTimeStamp = if (question.getQExtend().get(0).getContent().length > 0) java.lang.Long.valueOf(question.getQExtend().get(0).getContent()) else 0
        }
        // Type ids 203 to 216 each map to one REGULATION_TYPE. Any other id leaves rTypeId
        // unchanged, so 217 keeps whatever value the regulation already had.
        when (question.getQTypeId()) {
            203 -> regulation.rTypeId = REGULATION_TYPE.HANZI_WRITER


            204 -> regulation.rTypeId = REGULATION_TYPE.CLASSIFY

            205 -> regulation.rTypeId = REGULATION_TYPE.PARKOUR_LEARN

            206 -> regulation.rTypeId = REGULATION_TYPE.EAT_FRUIT

            207 -> regulation.rTypeId = REGULATION_TYPE.ARCHERY

            208 -> regulation.rTypeId = REGULATION_TYPE.JIGSAW

            209 -> regulation.rTypeId = REGULATION_TYPE.BUBBLE_JAB

            210 -> regulation.rTypeId = REGULATION_TYPE.CABLE_CAR

            211 -> regulation.rTypeId = REGULATION_TYPE.RAIL_REPAIR

            212 -> regulation.rTypeId = REGULATION_TYPE.FIND_CC

            213 -> regulation.rTypeId = REGULATION_TYPE.HANZI_PINYIN

            214 -> regulation.rTypeId = REGULATION_TYPE.FIGHT_MONSTER

            215 -> regulation.rTypeId = REGULATION_TYPE.FIND_DIFFERENCE

            216 -> regulation.rTypeId = REGULATION_TYPE.SCENE_SELECT
        }
    }

    //by rTypeId
    fun getTimeStamp2(regulation: BaseRegulation?): Long {
        // A null regulation gives -1 at once.
        if (regulation == null) return -1
        // -1 is kept when rTypeId has no branch below or the instance is not of the expected
        // class. VIDEO_CONTAINER, for example, has no branch and gives -1.
        var ts: Long = -1
        when (regulation.rTypeId) {
            // A voice regulation with a board uses the parsed timeStamp; otherwise readyTimeStamp
            // is used. A voice with no board and a ready value of 4800 gives 4800, even if
            // needToReady was cleared.
            REGULATION_TYPE.TYPE_VOICE -> if (regulation is BaseRegulation.RVoice) {
                ts = if (regulation.hasBoard) regulation.timeStamp else regulation.readyTimeStamp
            }

            REGULATION_TYPE.CHOICE_HAS_BOARD -> {
                if (regulation is BaseRegulation.RChoiceHasBoard) {
                    ts = regulation.timeStamp
                }
            }

            REGULATION_TYPE.CHOICE_NO_BOARD -> {
                if (regulation is BaseRegulation.RChoiceNoBoard) ts = regulation.readyTimeStamp
            }
            REGULATION_TYPE.LEARN_WORD -> if (regulation is BaseRegulation.RLearnWord) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.READ_WORD -> if (regulation is BaseRegulation.RReadWord) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.WRITE_WORD -> if (regulation is BaseRegulation.RWriteWord) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.READ_POEM -> if (regulation is BaseRegulation.RReadPoem) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.BUBBLE -> if (regulation is BaseRegulation.RBubble) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.HITHANDS -> if (regulation is BaseRegulation.RHitHand) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.LIGHT -> if (regulation is BaseRegulation.RLightInter) {
                ts = regulation.timeStamp
            }
            REGULATION_TYPE.VIDEO_READ_POEM -> if (regulation is BaseRegulation.RVideoReadPoem) {
                ts = regulation.productTimeStamp
            }
            // Every type set by setRegulationType reads commonTimeStamp. No class check is needed
            // because that field is on BaseRegulation.
            REGULATION_TYPE.HANZI_WRITER, REGULATION_TYPE.CLASSIFY, REGULATION_TYPE.PARKOUR_LEARN, REGULATION_TYPE.EAT_FRUIT,
            REGULATION_TYPE.ARCHERY, REGULATION_TYPE.JIGSAW, REGULATION_TYPE.BUBBLE_JAB, REGULATION_TYPE.CABLE_CAR,
            REGULATION_TYPE.RAIL_REPAIR, REGULATION_TYPE.FIND_CC, REGULATION_TYPE.HANZI_PINYIN, REGULATION_TYPE.FIGHT_MONSTER,
            REGULATION_TYPE.FIND_DIFFERENCE, REGULATION_TYPE.SCENE_SELECT -> ts = regulation.commonTimeStamp
            else -> {}
        }
        return ts
    }

    fun parseQuestionTimeStamp(question: Question): Long {
        // A fresh regulation is always built from the factory, so no earlier state affects the
        // result. The question itself may still be changed by fillVideoReadPoem.
        val regulation = QuestionFactory.getInstance().getBaseQuestionRegulation(question.getQuestionId(), question.getQTypeId())
        // The return value can be ignored because parseRegulation fills the non-null object it is
        // given and returns that same object.
        parseRegulation(question, regulation)
        return getTimeStamp2(regulation)
    }

    // Getter-style reads of the Kotlin properties of Question and QBaseContent used above
    private fun Question.getQuestionId() = questionId
    private fun Question.getQTypeId() = qTypeId
    private fun Question.getQTypeName() = qTypeName
    private fun Question.getQname() = qname
    private fun Question.getQBody() = qBody
    private fun Question.getQExtend() = qExtend
    private fun Question.getQSelection() = qSelection
    private fun Question.getQAnswer() = qAnswer
    /**
     * Only fillVideoReadPoem calls this setter, to store the product timestamp as a string.
     */
    private fun Question.setPositionTime(time: String) {
        positionTime = time
    }
    private fun QBaseContent.getTypeEnum() = typeEnum
    private fun QBaseContent.getContent() = content
    /**
     * Selection and answer options are both read through QOptionContent, so getBody and
     * getOptionType serve both getQSelection and getQAnswer.
     */
    private fun com.baijiahulian.maodou.course.v3.QOptionContent.getBody() = body
    private fun com.baijiahulian.maodou.course.v3.QOptionContent.getOptionType() = optionType
}
