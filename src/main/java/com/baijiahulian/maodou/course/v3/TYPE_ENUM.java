/*
 * Each constant holds the camel-case key that an entry's typeEnum carries, so code matches an
 * entry by comparing that key with getTypeNameStr(); the constant names are the same keys
 * upper-cased, with no separators.
 */
package com.baijiahulian.maodou.course.v3;

/**
 * The typeEnum keys of a v3 question's qBody/qExtend/qSelection entries (QBaseContent.typeEnum).
 * Written in Java so Kotlin callers may read it as getTypeNameStr() or as typeNameStr.
 */
public enum TYPE_ENUM {
    TIMESTAMP("timeStamp"),
    READYTIMESTAMP("readyTimeStamp"),
    STARTTIMESTAMP("startTimeStamp"),
    STOPTIMESTAMP("stopTimeStamp"),
    PRODUCTTIMESTAMP("productTimeStamp"),
    SKIPTIMESTAMP("skipTimeStamp"),
    SUBTITLEREADYTIMESTAMP("subtitleReadyTimeStamp"),
    SUBTITLESTARTTIMESTAMP("subtitleStartTimeStamp"),
    TOTALDURATION("totalDuration"),
    VIDEOSTATE("videoState"),
    QAUDIO("qAudio"),
    QTEXT("qText"),
    QIMAGE("qImage"),
    QJSON("qJson"),
    QVOICE("qVoice"),
    QMASK("qMask"),
    QSUBJECT("qSubject"),
    QWRONGANSWER("qWrongAnswer"),
    QVIDEOPAUSE("qVideoPause"),
    QSOUNDRECORDINGAUTO("qSoundRecordingAuto"),
    QLOTTIEREADY("qLottieReady"),
    QLOTTIELOOP("qLottieLoop"),
    QLOTTIEFINISH("qLottieFinish"),
    QPOSITIONX("qPositionX"),
    QPOSITIONY("qPositionY"),
    QPOSITIONW("qPositionW"),
    QPOSITIONH("qPositionH"),
    SELECTAUDIO("selectAudio"),
    SELECTTEXT("selectText"),
    SELECTIMAGE("selectImage"),
    UNSELECTIMAGE("unselectImage");

    /**
     * Set once in the constructor and never changed, so each constant always returns the same key:
     * QLOTTIELOOP gives "qLottieLoop".
     */
    private final String typeNameStr;

    TYPE_ENUM(String typeNameStr) {
        this.typeNameStr = typeNameStr;
    }

    public String getTypeNameStr() {
        return typeNameStr;
    }
}
