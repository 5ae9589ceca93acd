/*
 * Models course question and game rules as one abstract base with a nested concrete class for each
 * rule kind. Gson fills instances from JSON through the SerializedName keys, and the objects move
 * between Android components as Parcelables. Each writeToParcel and its CREATOR share a fixed,
 * position-based layout that holds only that subclass's own constructor properties. The base
 * fields are in no parcel layout, so a copy rebuilt from a parcel carries the base constructor
 * defaults. Booleans travel as 1/0 ints, lists as string lists, and the RVoice enum by its name.
 */
package com.baijiahulian.maodou.course.manager

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.valdenix.maodou.poetry.PoetryResources
import java.io.Serializable

/**
 * Only classes nested in this one can call the private constructor, so every regulation type is
 * declared here. Keep the subclass's timeStamp on the "showTimeStamp" key; Gson rejects two fields
 * with the same key in one hierarchy, and "timeStamp" is already taken by commonTimeStamp.
 *
 * Each subtype is both Parcelable and Serializable, so it can be passed either way. Gson maps JSON
 * keys through the SerializedName annotations.
 *
 * Subclasses serialize through Gson names, Parcelable and Serializable. Each one keeps its own
 * parcel layout in writeToParcel and its CREATOR.
 *
 * The single-imageUrl game rules (RLanteLorEatFruit to RXiaoYao*) each hold one imageUrl and
 * parcel it as a single string. Data-class equality checks the class as well as imageUrl, so two different
 * rule types with the same URL are never equal.
 *
 * Every subclass is both Parcelable (for passing through Android bundles) and Java Serializable.
 * Each one carries its own CREATOR, because the parcel mechanism looks it up on the concrete
 * class, not on this base.
 */
abstract class BaseRegulation private constructor(
        /**
         * 不定长公用属性
         */
        @SerializedName("timeStamp")
        var commonTimeStamp: Long = 0,//time

        @SerializedName("questionId")
        var questionId: Int = 0,//题目ID

        @SerializedName("qTypeId")
        var qTypeId: Int = 104,//题目类型ID

        @SerializedName("qTypeName")
        var qTypeName: String = "",

        @SerializedName("qName")
        var qName: String = "",//客户端发给服务端 题目名称 qName

        @SerializedName("rTypeId")
        var rTypeId: REGULATION_TYPE = REGULATION_TYPE.EMPTY//类型
) : Parcelable, Serializable {

    /**
     * 识字图+选择题
     */
    public data class RChoiceHasBoard(
            @SerializedName("boardImage")
            var boardImage: String = "",//草书图片地址
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0L,
            @SerializedName("qAudio")
            var qAudio: String = "",//题目音频地址
            @SerializedName("hasSem")
            var hasSem: Boolean = false,//是否有语义题干
            @SerializedName("qSemIsWord")
            var qSemIsWord: Boolean = true,//题干是否是文本(true,false为图片)
            @SerializedName("optionIsWord")
            var optionIsWord: Boolean = false,//选项内容类型若为音频，此字段不使用
            @SerializedName("optionIsImg")
            var optionIsImg: Boolean = false,//选项内容是否为图片 用于题目
            @SerializedName("qText")
            var qText: String = "",//题干文本
            @SerializedName("qImage")
            var qImage: String = "",//题干图片
            @SerializedName("selectAudio")
            var selectAudio: List<String> = ArrayList(),//选项音频集合
            @SerializedName("selectText")
            var selectText: List<String> = ArrayList(),//选项文本集合
            @SerializedName("selectImage")
            var selectImage: List<String> = ArrayList(),//选项图片集合
            @SerializedName("answer")
            var answer: String = "",//答案
            @SerializedName("answerImg")
            var answerImg: String = "" //答案图片
    ) : BaseRegulation() {

        /**
         * Replaces the generated data-class toString. A constructor property shows up in this text
         * only if it is added here by hand, and the inherited base fields such as questionId are
         * never printed.
         */
        override fun toString(): String {
            return "RChoiceHasBoard(boardImage='$boardImage', timeStamp=$timeStamp, qAudio='$qAudio', hasSem=$hasSem, qSemIsWord=$qSemIsWord, optionIsWord=$optionIsWord, qText='$qText', qImage='$qImage', selectAudio=$selectAudio, selectText=$selectText, selectImage=$selectImage, answer='$answer') answerImg=$answerImg"
        }

        /**
         * A companion object named CREATOR makes Kotlin emit a public static field CREATOR on
         * RChoiceHasBoard that points at this object. The Android parcel machinery looks the
         * creator up through that field.
         */
        companion object CREATOR : Parcelable.Creator<RChoiceHasBoard> {
            // Reads the fields in the same order writeToParcel writes them
            override fun createFromParcel(parcel: Parcel): RChoiceHasBoard {
                // Each readInt() != 0 turns a stored 1 or 0 back into true or false, so the four
                // flags return as hasSem, qSemIsWord, optionIsWord, optionIsImg. Every !! fails
                // with a NullPointerException if the parcel holds a null at that position, and
                // each createStringArrayList builds a new ArrayList.
                return RChoiceHasBoard(parcel.readString()!!, parcel.readLong(), parcel.readString()!!,
                        parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0,
                        parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!, parcel.createStringArrayList()!!,
                        parcel.readString()!!, parcel.readString()!!)
            }

            /**
             * Hands the framework an array of size null slots for this type; nothing is read from
             * a parcel here.
             */
            override fun newArray(size: Int): Array<RChoiceHasBoard?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns 0 because no field is a file descriptor; all of them are primitives, strings or
         * string lists.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the fourteen constructor properties in constructor order, which is also the
         * argument order of createFromParcel. Adding, dropping or moving one write without the
         * matching read shifts every later value, for example a text would be read where a list is
         * expected.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(boardImage)
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            // Booleans are stored as ints. hasSem = true writes 1 and the reader's readInt() != 0
            // gives true again, while false writes 0.
            parcel.writeInt(if (hasSem) 1 else 0)
            parcel.writeInt(if (qSemIsWord) 1 else 0)
            parcel.writeInt(if (optionIsWord) 1 else 0)
            // optionIsImg comes right after optionIsWord here and must stay the seventh value
            // read, before qText.
            parcel.writeInt(if (optionIsImg) 1 else 0)
            parcel.writeString(qText)
            parcel.writeString(qImage)
            // writeStringList records the size and then each element. selectAudio = ["a", "b"]
            // writes 2 followed by the two strings, and createStringArrayList reads that back as a
            // two-element list.
            parcel.writeStringList(selectAudio)
            parcel.writeStringList(selectText)
            parcel.writeStringList(selectImage)
            parcel.writeString(answer)
            parcel.writeString(answerImg)
        }

    }



    /**
     * Choice rule with option texts, images, enabled-option images, a ready timestamp, a subject
     * number, a gift flag and a duration. Unlike RChoiceHasBoard, optionIsWord defaults to true,
     * totalDuration to 8, and there is no optionIsImg or answerImg. Its seventeen constructor
     * properties form the whole parcel layout.
     */
    data class RChoiceNoBoard(
            @SerializedName("boardImage")
            var boardImage: String = "",
            @SerializedName("showTimeStamp")
            var showTimeStamp: Long = 0,
            @SerializedName("qAudio")
            var qAudio: String = "",
            @SerializedName("hasSem")
            var hasSem: Boolean = false,
            @SerializedName("qSemIsWord")
            var qSemIsWord: Boolean = true,
            @SerializedName("optionIsWord")
            var optionIsWord: Boolean = true,
            @SerializedName("qText")
            var qText: String = "",
            //qImage题目图片
            @SerializedName("qImage")
            var qImage: String = "",
            // 选项音频
            @SerializedName("selectAudio")
            var selectAudio: MutableList<String> = mutableListOf(),
            // 选项文字
            @SerializedName("selectText")
            var selectText: MutableList<String> = mutableListOf(),
            // 可选图片集
            @SerializedName("selectImage")
            var selectImage: MutableList<String> = mutableListOf(),
            // 可选项的图片
            @SerializedName("selectEnableImage")
            var selectEnableImage: MutableList<String> = mutableListOf(),
            @SerializedName("readyTimeStamp")
            var readyTimeStamp: Long = 0,
            @SerializedName("qSubject")
            var qSubject: Int = 0,
            @SerializedName("isGift")
            var isGift: Boolean = false,
            @SerializedName("totalDuration")
            var totalDuration: Int = 8,
            @SerializedName("answer")
            var answer: String = ""
    ) : BaseRegulation() {


        // with(dest) makes dest the receiver, so each bare write goes to that parcel. The order is
        // three scalars, three flag ints, two strings, four string lists, then readyTimeStamp,
        // qSubject, isGift, totalDuration and answer.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(boardImage)
                writeLong(showTimeStamp)
                writeString(qAudio)
                writeInt(if (hasSem) 1 else 0)
                writeInt(if (qSemIsWord) 1 else 0)
                writeInt(if (optionIsWord) 1 else 0)
                writeString(qText)
                writeString(qImage)
                writeStringList(selectAudio)
                writeStringList(selectText)
                writeStringList(selectImage)
                // selectEnableImage is the fourth list in a row, so the reader must call
                // createStringArrayList exactly four times before it reads readyTimeStamp.
                writeStringList(selectEnableImage)
                writeLong(readyTimeStamp)
                // qSubject and totalDuration are plain Ints and go out unchanged, while isGift is
                // reduced to 1 or 0.
                writeInt(qSubject)
                writeInt(if (isGift) 1 else 0)
                writeInt(totalDuration)
                writeString(answer)
            }
        }

        // No file descriptors among the fields, so the content flags are 0.
        override fun describeContents(): Int = 0

        // Lists all seventeen constructor properties by hand. Because the generated version is
        // replaced, a new property appears in logs only after it is added to this template.
        override fun toString(): String {
            return "RChoiceNoBoard(boardImage='$boardImage', showTimeStamp=$showTimeStamp, qAudio='$qAudio', " +
                    "hasSem=$hasSem, qSemIsWord=$qSemIsWord, optionIsWord=$optionIsWord, qText='$qText', " +
                    "qImage='$qImage', selectAudio=$selectAudio, selectText=$selectText, selectImage=$selectImage, " +
                    "selectEnableImage=$selectEnableImage, readyTimeStamp=$readyTimeStamp, qSubject=$qSubject, " +
                    "isGift=$isGift, totalDuration=$totalDuration, answer='$answer')"
        }

        // The named companion gives the outer class the static CREATOR field the framework reads.
        companion object CREATOR : Parcelable.Creator<RChoiceNoBoard> {
            /**
             * dest.run makes the parcel the receiver, so each bare read takes the next value. The
             * arguments are positional: the fifteenth, readInt() != 0, is isGift, and the
             * sixteenth, a plain readInt(), is totalDuration.
             */
            override fun createFromParcel(dest: Parcel): RChoiceNoBoard = dest.run {
                RChoiceNoBoard(
                        readString()!!,
                        readLong(),
                        readString()!!,
                        readInt() != 0,
                        readInt() != 0,
                        readInt() != 0,
                        readString()!!,
                        readString()!!,
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        readLong(),
                        readInt(),
                        readInt() != 0,
                        readInt(),
                        readString()!!
                )
            }

            /**
             * Returns size empty slots for typed arrays of this rule.
             */
            override fun newArray(size: Int): Array<RChoiceNoBoard?> = arrayOfNulls(size)
        }
    }



    /**
     * Rule with start, ready and show timestamps, a prompt audio, image and text, display flags, a
     * drawable resource id for the default background, a display-mode enum and an auto-record
     * flag. Defaults are videoState 1, totalDuration 8.0, skip 1 and modelType TYPE_BOARD_BG. Gson
     * reads hasBackground from the key spelled exactly as in its annotation, which differs from
     * the property name.
     */
    data class RVoice(
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0L,
            @SerializedName("readyTimeStamp")
            var readyTimeStamp: Long = 0,
            @SerializedName("startTimeStamp")
            var startTimeStamp: Long = 0,
            @SerializedName("videoState")
            var videoState: Int = 1,
            //该过程一共的时长
            @SerializedName("totalDuration")
            var totalDuration: Double = 8.0,
            //音频
            @SerializedName("qAudio")
            var qAudio: String = "",
            //图片信息
            @SerializedName("qImage")
            var qImage: String = "",
            @SerializedName("isNetQImage")
            var isNetQImage: Boolean = false,
            //问题文本
            @SerializedName("qText")
            var qText: String = "",
            //是否可以跳过
            @SerializedName("skip")
            var skip: Int = 1,
            //是否要确认准备
            @SerializedName("needToReady")
            var needToReady: Boolean = false,
            @SerializedName("hasBackgound")
            var hasBackground: Boolean = false,
            @SerializedName("hasDefaultBg")
            var hasDefaultBg: Boolean = true,
            @SerializedName("defaultBgImg")
            var defaultBgImg: Int = PoetryResources.Drawables.voice_question_bg,
            @SerializedName("hasBoard")
            var hasBoard: Boolean = false,
            @SerializedName("hasSmallVoice")
            var hasSmallVoice: Boolean = false,
            @SerializedName("modelType")
            var modelType: VoiceModelType = VoiceModelType.TYPE_BOARD_BG,
            @SerializedName("isAuToRecord")
            var isAuToRecord :Boolean =false
    ) : BaseRegulation(){
        // Writes eighteen values in constructor order: three longs, videoState, the double
        // duration, two strings, a flag, qText, skip, four flags with the resource id after the
        // third, then the enum name and the last flag.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeLong(readyTimeStamp)
            parcel.writeLong(startTimeStamp)
            parcel.writeInt(videoState)
            // totalDuration is a Double and goes out with writeDouble, so the reader must call
            // readDouble at this position. Reading an int there would misalign every later value.
            parcel.writeDouble(totalDuration)
            parcel.writeString(qAudio)
            parcel.writeString(qImage)
            parcel.writeInt((if (isNetQImage) 1 else 0))
            parcel.writeString(qText)
            // skip is an Int and is written as is, not reduced to 1 or 0, so a value such as 2
            // survives the round trip.
            parcel.writeInt(skip)
            parcel.writeInt((if (needToReady) 1 else 0))
            parcel.writeInt((if (hasBackground) 1 else 0))
            parcel.writeInt((if (hasDefaultBg) 1 else 0))
            // defaultBgImg is an Int resource id and travels as a plain int between the
            // hasDefaultBg and hasBoard flags.
            parcel.writeInt(defaultBgImg)
            parcel.writeInt((if (hasBoard) 1 else 0))
            parcel.writeInt((if (hasSmallVoice) 1 else 0))
            // The enum goes out as its name string, so TYPE_BOARD_BG writes "TYPE_BOARD_BG". The
            // reader passes it to VoiceModelType.valueOf, which throws IllegalArgumentException
            // for a name that is not a constant of that enum.
            parcel.writeString(modelType.name)
            parcel.writeInt((if (isAuToRecord) 1 else 0))
        }

        // No descriptors in this layout, so the flags are 0.
        override fun describeContents(): Int {
            return 0
        }

        // The creator lives in a nested class. The companion's @JvmField CREATOR holds one
        // instance of it, which gives RVoice the static CREATOR field the framework looks up.
        class VoiceParcelCreator : Parcelable.Creator<RVoice> {
            /**
             * Delegates to readFromParcel so the read sequence is kept in a single method.
             */
            override fun createFromParcel(parcel: Parcel): RVoice {
                return this.readFromParcel(parcel)
            }

            /**
             * Delegates to createArray.
             */
            override fun newArray(size: Int): Array<RVoice?> {
                return this.createArray(size)
            }

            /**
             * Reads the eighteen values positionally in writeToParcel's order. Flag positions
             * compare the int against 0, the seventeenth value is rebuilt with valueOf, and a null
             * string at any !! position throws.
             */
            fun readFromParcel(parcel: Parcel): RVoice {
                return RVoice(parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readDouble(), parcel.readString()!!, parcel.readString()!!, (parcel.readInt() != 0), parcel.readString()!!, parcel.readInt(), (parcel.readInt() != 0), (parcel.readInt() != 0), (parcel.readInt() != 0), parcel.readInt(), (parcel.readInt() != 0), (parcel.readInt() != 0), VoiceModelType.valueOf(parcel.readString()!!), (parcel.readInt() != 0))
            }

            /**
             * Returns size null slots.
             */
            fun createArray(size: Int): Array<RVoice?> {
                return arrayOfNulls(size)
            }
        }

        // @JvmField puts CREATOR on the outer class as a public static field with no getter, the
        // form the parcel machinery reads by reflection.
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RVoice> = VoiceParcelCreator()
        }
    }


    /**
     * Learn-word rule: a prompt audio, three option lists (audio, text, image), an answer and the
     * answer's audio. The qAudio property is filled from the JSON key qAudioWord, not qAudio.
     */
    data class RLearnWord(
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0,   // 题目在视频中的位置，单位毫秒
            @SerializedName("qAudioWord")
            var qAudio: String = "",
            @SerializedName("selectAudio")
            var selectAudio: MutableList<String> = mutableListOf(), // 选项对应的语音的地址
            @SerializedName("selectText")
            var selectText: MutableList<String> = mutableListOf(), // 选项对应的文字
            @SerializedName("selectImage")
            var selectImage: MutableList<String> = mutableListOf(), // 选项对应的图片
            @SerializedName("answer")
            var answer: String = "",
            @SerializedName("answerAudio")
            var answerAudio: String = "" // 答案对应的语音
    ) : BaseRegulation() {

        /**
         * Writes seven values: the timestamp, qAudio, the three option lists and then the two
         * answer strings, all in constructor order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            parcel.writeStringList(selectAudio)
            parcel.writeStringList(selectText)
            parcel.writeStringList(selectImage)
            parcel.writeString(answer)
            parcel.writeString(answerAudio)
        }

        /**
         * Flags are 0; the layout holds no descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Prints all seven constructor properties but none of the inherited base fields.
         */
        override fun toString(): String {
            return "RLearnWord(timeStamp=$timeStamp, qAudio='$qAudio', selectAudio=$selectAudio, selectText=$selectText, selectImage=$selectImage, answer='$answer', answerAudio='$answerAudio')"
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RLearnWord> {
            /**
             * The three createStringArrayList calls rebuild selectAudio, selectText and
             * selectImage in that order. Each returns a new ArrayList, which satisfies the
             * MutableList parameters.
             */
            override fun createFromParcel(parcel: Parcel): RLearnWord {
                return RLearnWord(
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!,
                        parcel.readString()!!,
                        parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RLearnWord?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * 闪字题
     */
    data class RReadWord(
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0,
            @SerializedName("qAudio")
            var qAudio: String = "",
            @SerializedName("qText")
            var qText: String = "" // 文字
    ) : BaseRegulation() {

        /**
         * The parcel layout is the timestamp, the audio and the text, in that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            parcel.writeString(qText)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The hand-written text covers the three own properties only.
         */
        override fun toString(): String {
            return "RReadWord(timeStamp=$timeStamp, qAudio='$qAudio', qText='$qText')"
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RReadWord> {
            /**
             * Reads a long and then two strings, matching the three writes; a null string makes !!
             * throw.
             */
            override fun createFromParcel(parcel: Parcel): RReadWord {
                return RReadWord(
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RReadWord?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 写字题
     */
    data class RWriteWord(
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0,   // 题目在视频中的位置，单位毫秒
            @SerializedName("qText")
            var qText: String = ""
    ) : BaseRegulation() {

        /**
         * The whole layout is two values: the millisecond timestamp, then the text.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qText)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Prints both own properties; the base fields are not included.
         */
        override fun toString(): String {
            return "RWriteWord(timeStamp=$timeStamp, qText='$qText')"
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RWriteWord> {
            /**
             * Reads the long before the string, the same order as the writes.
             */
            override fun createFromParcel(parcel: Parcel): RWriteWord {
                return RWriteWord(
                        parcel.readLong(),
                        parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RWriteWord?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * 跟读，一段内容
     */
    data class RReadPoem(
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0,   // 题目在视频中的位置，单位毫秒
            @SerializedName("totalDuration")
            var totalDuration: Double = 8.0,
            @SerializedName("qAudio")
            var qAudio: String = "",
            @SerializedName("qJson")
            var qJson: String = "",   // 问题内容
            @SerializedName("qText")
            var qText: String = "",
            @SerializedName("qImage")
            var qImage: String = "",
            @SerializedName("defaultBg")
            var defaultBg: Int = PoetryResources.drawable.read_poem_background //背景


    ) : BaseRegulation() {

        /**
         * Writes seven values: a long, the double totalDuration, four strings, then defaultBg, a
         * drawable resource id, as an int.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeDouble(totalDuration)
            parcel.writeString(qAudio)
            parcel.writeString(qJson)
            parcel.writeString(qText)
            parcel.writeString(qImage)
            parcel.writeInt(defaultBg)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Prints only the properties named in the template. Properties left out of it, such as
         * defaultBg, do not show in logs.
         */
        override fun toString(): String {
            return "RReadPoem(timeStamp=$timeStamp, totalDuration=$totalDuration, qAudio='$qAudio', qJson='$qJson', qText='$qText', qImage='$qImage')"
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RReadPoem> {
            /**
             * readDouble comes second to match writeDouble(totalDuration), and the final readInt
             * restores defaultBg.
             */
            override fun createFromParcel(parcel: Parcel): RReadPoem {
                return RReadPoem(
                        parcel.readLong(),
                        parcel.readDouble(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt())
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RReadPoem?> {
                return arrayOfNulls(size)
            }
        }
    }


    data class RBubble(
        @SerializedName("showTimeStamp")
        var timeStamp: Long = 0L,
        @SerializedName("qAudio")
        var qAudio: String = "",
        @SerializedName("qImage")
        var qImage: String = ""
    ) : BaseRegulation() {
        /**
         * Hand-written text with the three own properties; the base fields are not shown.
         */
        override fun toString(): String {
            return "RBubble(timeStamp=$timeStamp, qAudio='$qAudio', qImage='$qImage')"
        }

        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        /**
         * The layout is three values: the long timestamp, then qAudio, then qImage.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            parcel.writeString(qImage)
        }

        /**
         * Static CREATOR field backed by one BubbleCreator instance.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RBubble> = BubbleCreator()
        }

        class BubbleCreator : Parcelable.Creator<RBubble> {
            /**
             * Return types are inferred from the helpers as RBubble and Array<RBubble?>, which
             * match what Parcelable.Creator requires.
             */
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            /**
             * Reads the long first, then the two strings, mirroring writeToParcel.
             */
            fun readFromParcel(parcel: Parcel): RBubble {
                return RBubble(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            /**
             * Returns size null slots.
             */
            fun newArrayOf(size: Int): Array<RBubble?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rule whose only own property is the show timestamp, so its parcel holds a single long.
     */
    data class RHitHand(
        @SerializedName("showTimeStamp")
        var timeStamp: Long = 0
    ) : BaseRegulation() {
        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        /**
         * Writes the one long that readFromParcel reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
        }

        /**
         * Static CREATOR field backed by a HitHandCreator.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RHitHand> = HitHandCreator()
        }

        /**
         * Both overrides forward to the helper methods below.
         */
        class HitHandCreator : Parcelable.Creator<RHitHand> {
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            /**
             * Rebuilds the rule from the single long.
             */
            fun readFromParcel(parcel: Parcel): RHitHand {
                return RHitHand(
                    parcel.readLong()
                )
            }

            /**
             * Returns size empty slots.
             */
            fun newArrayOf(size: Int): Array<RHitHand?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rule with show and stop timestamps, a width and height, an x and y, three lottie strings
     * (ready, loop, finish), a voice string and two flags: qMask and isStopVideo.
     */
    data class RLightInter(
        @SerializedName("showTimeStamp")
        var timeStamp: Long = 0L,
        @SerializedName("stopTimeStamp")
        var stopTimeStamp: Long = 0L,
        @SerializedName("width")
        var width: Int = 0,
        @SerializedName("height")
        var height: Int = 0,
        @SerializedName("x")
        var x: Int = 0,
        @SerializedName("y")
        var y: Int = 0,
        @SerializedName("lottieReady")
        var lottieReady: String = "",
        @SerializedName("lottieLoop")
        var lottieLoop: String = "",
        @SerializedName("lottieFinish")
        var lottieFinish: String = "",
        @SerializedName("voice")
        var voice: String = "",
        @SerializedName("qMask")
        var qMask: Boolean = false,
        @SerializedName("isStopVideo")
        var isStopVideo: Boolean = false
    ) : BaseRegulation() {
        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        /**
         * Writes twelve values: two longs, the four geometry ints in the order width, height, x,
         * y, four strings, then the two flags as 1/0 ints.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeLong(stopTimeStamp)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeInt(x)
            parcel.writeInt(y)
            parcel.writeString(lottieReady)
            parcel.writeString(lottieLoop)
            parcel.writeString(lottieFinish)
            parcel.writeString(voice)
            parcel.writeInt(if (qMask) 1 else 0)
            parcel.writeInt(if (isStopVideo) 1 else 0)
        }

        /**
         * Static CREATOR field backed by a LightInterCreator.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLightInter> = LightInterCreator()
        }

        class LightInterCreator : Parcelable.Creator<RLightInter> {
            /**
             * Forwards to readFromParcel; the inferred return type is RLightInter.
             */
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            /**
             * The four readInt calls must follow width, height, x, y; swapping two would swap them
             * in the rebuilt object without any error.
             */
            fun readFromParcel(parcel: Parcel): RLightInter {
                return RLightInter(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            /**
             * Returns size empty slots.
             */
            fun newArrayOf(size: Int): Array<RLightInter?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rule with only a show timestamp, parcelled as one long.
     */
    data class RVideoReadContainer(
        @SerializedName("showTimeStamp")
        var timeStamp: Long = 0L
    ) : BaseRegulation() {
        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        /**
         * The single long written here is the only value readFromParcel reads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
        }

        /**
         * Static CREATOR field backed by one creator instance.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RVideoReadContainer> = VideoReadContainerCreator()
        }

        class VideoReadContainerCreator : Parcelable.Creator<RVideoReadContainer> {
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            /**
             * Rebuilds the container from its one long.
             */
            fun readFromParcel(parcel: Parcel): RVideoReadContainer {
                return RVideoReadContainer(
                    parcel.readLong()
                )
            }

            /**
             * Returns size empty slots.
             */
            fun newArrayOf(size: Int): Array<RVideoReadContainer?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
    Regulation  I-D For  Video Read poem
     */
    data class RVideoReadPoem(
            @SerializedName("subtitleReadyTimeStamp")
            var subtitleReadyTimeStamp: Long = 0,
            @SerializedName("subtitleStartTimeStamp")
            var subtitleStartTimeStamp: Long = 0,
            @SerializedName("startTimeStamp")
            var startTimeStamp: Long = 0,
            @SerializedName("stopTimeStamp")
            var stopTimeStamp: Long = 0,
            @SerializedName("totalDuration")
            var totalDuration: Double = 0.toDouble(),
            @SerializedName("jsonPath")
            var jsonPath: String = "",
            @SerializedName("audioPath")
            var audioPath: String = "",
            @SerializedName("text")
            var text: String = "",
            @SerializedName("skipTimeStamp")
            var skipTimeStamp: Long = 600,
            @SerializedName("errorUrl")
            var errorUrl: String = "https://cdn.example/1300413149_ga17s4ni.mp4",
            @SerializedName("productTimeStamp")
            var productTimeStamp: Long = 0):BaseRegulation(){
        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes eleven values. skipTimeStamp defaults to 600 and errorUrl to a non-empty string,
         * but the parcel carries whatever the fields hold at the time of writing.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(subtitleReadyTimeStamp)
            parcel.writeLong(subtitleStartTimeStamp)
            parcel.writeLong(startTimeStamp)
            parcel.writeLong(stopTimeStamp)
            parcel.writeDouble(totalDuration)
            parcel.writeString(jsonPath)
            parcel.writeString(audioPath)
            parcel.writeString(text)
            // skipTimeStamp sits between two strings, text and errorUrl, so the reader's readLong
            // must come at exactly this point.
            parcel.writeLong(skipTimeStamp)
            parcel.writeString(errorUrl)
            parcel.writeLong(productTimeStamp)
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RVideoReadPoem> {
            /**
             * Reads four longs, a double, three strings, a long, a string and a long, the same
             * interleaving as writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): RVideoReadPoem {
                return RVideoReadPoem(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readDouble(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readLong())
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RVideoReadPoem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rule with four timestamps (ready, start, stop, product) and a prompt audio; there is no show
     * timestamp of its own.
     */
    data class RReadOnSmallStage(
            /**
             * Q-audio出现时间戳
             */
            @SerializedName("readyTimeStamp")
            var readyTimeStamp: Long = 0,
            @SerializedName("startTimeStamp")
            var startTimeStamp: Long = 0,
            /**
             * Q-audio结束时间戳
             */
            @SerializedName("stopTimeStamp")
            var stopTimeStamp: Long = 0,
            /**
             * 产品消失时间戳
             */
            @SerializedName("productTimeStamp")
            var productTimeStamp: Long = 0,

            @SerializedName("qAudio")
            var qAudio: String = ""

    ):BaseRegulation(){
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the four longs in declaration order, then the audio string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(readyTimeStamp)
            parcel.writeLong(startTimeStamp)
            parcel.writeLong(stopTimeStamp)
            parcel.writeLong(productTimeStamp)
            parcel.writeString(qAudio)
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RReadOnSmallStage> {
            /**
             * Four readLong calls restore the timestamps in order, and the string goes to qAudio.
             */
            override fun createFromParcel(parcel: Parcel): RReadOnSmallStage {
                return RReadOnSmallStage(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readString()!!
                )
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RReadOnSmallStage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rule with one image and two string lists, audioUrl and title, each parcelled as its own
     * list.
     */
    data class RLanteLorPictureStage(
            @SerializedName("imageUrl")
            var imageUrl: String = "",
            @SerializedName("audioUrl")
            var audioUrl: MutableList<String> = mutableListOf(),
            @SerializedName("title")
            var title: MutableList<String> = mutableListOf()) : BaseRegulation() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the string first, then the two lists; each list carries its own size.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
            parcel.writeStringList(audioUrl)
            parcel.writeStringList(title)
        }

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RLanteLorPictureStage> {
            /**
             * Returns a new rule whose two lists are fresh ArrayLists read from the parcel.
             */
            override fun createFromParcel(parcel: Parcel): RLanteLorPictureStage {
                return RLanteLorPictureStage(
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!
                )
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RLanteLorPictureStage?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Silences Android lint's ParcelCreator check for this class; the named companion below still
     * provides the static CREATOR field.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorEatFruit(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The entire parcel for this type is one string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int = 0

        /**
         * The named companion supplies the static CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<RLanteLorEatFruit> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(parcel: Parcel): RLanteLorEatFruit {
                return RLanteLorEatFruit(parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RLanteLorEatFruit?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same single-string parcel layout as RLanteLorEatFruit. The write and read sides must stay in
     * step, and the companion must keep the name CREATOR.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorBubbleJab(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The entire layout is one string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorBubbleJab> {
            override fun createFromParcel(parcel: Parcel): RLanteLorBubbleJab {
                // Throws NullPointerException if the string read back is null, as in
                // RLanteLorEatFruit.
                return RLanteLorBubbleJab(parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RLanteLorBubbleJab?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed here as well; copy() on this data class calls the primary
     * constructor, so a copy gets base fields at their defaults.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorClassify(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The parcel carries only imageUrl, so any questionId set on the base is left behind.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorClassify> {
            override fun createFromParcel(parcel: Parcel): RLanteLorClassify {
                // Reads the single string back as imageUrl.
                return RLanteLorClassify(parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RLanteLorClassify?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Because every constructor parameter has a default, Kotlin also emits a no-argument
     * constructor; an instance built that way starts with imageUrl empty.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorArchery(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * Writes the one string that createFromParcel reads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorArchery> {
            override fun createFromParcel(parcel: Parcel): RLanteLorArchery {
                // Reads the single string back as imageUrl.
                return RLanteLorArchery(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorArchery?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * hashCode depends on the mutable imageUrl, so changing it while the object is a key in a
     * hash-based collection hides it from lookups.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorParkourLearn(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is the single URL string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorParkourLearn> {
            override fun createFromParcel(parcel: Parcel): RLanteLorParkourLearn {
                // Reads the single string back as imageUrl.
                return RLanteLorParkourLearn(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorParkourLearn?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorCableCar(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorCableCar> {
            override fun createFromParcel(parcel: Parcel): RLanteLorCableCar {
                // Reads the single string back as imageUrl.
                return RLanteLorCableCar(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorCableCar?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorJigsaw(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorJigsaw> {
            override fun createFromParcel(parcel: Parcel): RLanteLorJigsaw {
                // Reads the single string back as imageUrl.
                return RLanteLorJigsaw(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorJigsaw?> {
                return arrayOfNulls(size)
            }
        }
    }



    /**
     * 小牛
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuArrange(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuArrange> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuArrange {
                // Throws NullPointerException if the string read back is null, as in
                // RLanteLorEatFruit.
                return RXiaoNiuArrange(parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RXiaoNiuArrange?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuArcheryOutdoor(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuArcheryOutdoor> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuArcheryOutdoor {
                // Reads the single string back as imageUrl.
                return RXiaoNiuArcheryOutdoor(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuArcheryOutdoor?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuBowling(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuBowling> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuBowling {
                // Reads the single string back as imageUrl.
                return RXiaoNiuBowling(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuBowling?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuAquaticSports(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuAquaticSports> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuAquaticSports {
                // Reads the single string back as imageUrl.
                return RXiaoNiuAquaticSports(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuAquaticSports?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuLearnRadio(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuLearnRadio> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuLearnRadio {
                // Reads the single string back as imageUrl.
                return RXiaoNiuLearnRadio(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuLearnRadio?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuCubAgencyEndorsement(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuCubAgencyEndorsement> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuCubAgencyEndorsement {
                // Reads the single string back as imageUrl.
                return RXiaoNiuCubAgencyEndorsement(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuCubAgencyEndorsement?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 小妖
     */

    @SuppressLint("ParcelCreator")
    data class RXiaoYaoArrange(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        /**
         * No descriptors, so the flags are 0.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoArrange> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoArrange {
                // Throws NullPointerException if the string read back is null, as in
                // RLanteLorEatFruit.
                return RXiaoYaoArrange(parcel.readString()!!)
            }

            /**
             * Returns size empty slots.
             */
            override fun newArray(size: Int): Array<RXiaoYaoArrange?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoYaoArcheryOutdoor(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoArcheryOutdoor> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoArcheryOutdoor {
                // Reads the single string back as imageUrl.
                return RXiaoYaoArcheryOutdoor(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoArcheryOutdoor?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoYaoRadio(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoRadio> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoRadio {
                // Reads the single string back as imageUrl.
                return RXiaoYaoRadio(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoRadio?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoYaoLudashou(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoLudashou> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoLudashou {
                // Reads the single string back as imageUrl.
                return RXiaoYaoLudashou(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoLudashou?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoYaoJump(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoJump> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoJump {
                // Reads the single string back as imageUrl.
                return RXiaoYaoJump(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoJump?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Lint's CREATOR check is suppressed for this single-string rule too.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoYaoCognitiveGame(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The layout is one string, as for the other single-imageUrl rules.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoCognitiveGame> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoCognitiveGame {
                // Reads the single string back as imageUrl.
                return RXiaoYaoCognitiveGame(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoCognitiveGame?> {
                return arrayOfNulls(size)
            }
        }
    }


    data class RLanteLorRailRepair(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        /**
         * Creator class; the companion below holds its one instance.
         */
        class RailRepairCreator : Parcelable.Creator<RLanteLorRailRepair> {
            /**
             * Reads the one string back; a null there makes !! throw.
             */
            override fun createFromParcel(source: Parcel): RLanteLorRailRepair = RLanteLorRailRepair(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorRailRepair?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorRailRepair> = RailRepairCreator()
        }
    }

    data class RLanteLorHanZi(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class HanZiCreator : Parcelable.Creator<RLanteLorHanZi> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(source: Parcel): RLanteLorHanZi = RLanteLorHanZi(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorHanZi?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorHanZi> = HanZiCreator()
        }
    }

    data class RLanteLorHanZiPinYin(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class HanZiPinYinCreator : Parcelable.Creator<RLanteLorHanZiPinYin> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(source: Parcel): RLanteLorHanZiPinYin = RLanteLorHanZiPinYin(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorHanZiPinYin?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorHanZiPinYin> = HanZiPinYinCreator()
        }
    }

    //打怪兽
    data class RLanteLorFightMonsters(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class FightMonstersCreator : Parcelable.Creator<RLanteLorFightMonsters> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(source: Parcel): RLanteLorFightMonsters = RLanteLorFightMonsters(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorFightMonsters?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorFightMonsters> = FightMonstersCreator()
        }
    }

    data class RLanteLorFindCC(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class FindCCCreator : Parcelable.Creator<RLanteLorFindCC> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(source: Parcel): RLanteLorFindCC = RLanteLorFindCC(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorFindCC?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorFindCC> = FindCCCreator()
        }
    }

    //找不同
    data class RLanteLorFindDifference(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class FindDifferenceCreator : Parcelable.Creator<RLanteLorFindDifference> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(source: Parcel): RLanteLorFindDifference = RLanteLorFindDifference(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorFindDifference?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorFindDifference> = FindDifferenceCreator()
        }
    }

    //场景
    data class RSceneSelect(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        /**
         * The layout is the single imageUrl string.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class SceneSelectCreator : Parcelable.Creator<RSceneSelect> {
            /**
             * Reads the one string back as imageUrl.
             */
            override fun createFromParcel(source: Parcel): RSceneSelect = RSceneSelect(source.readString()!!)
            override fun newArray(size: Int): Array<RSceneSelect?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RSceneSelect> = SceneSelectCreator()
        }
    }

    /**
     * Placeholder rule with no properties of its own. As a plain class rather than a data class it
     * keeps identity equality, so two EmptyRegulation instances are never equal to each other.
     */
    class EmptyRegulation : BaseRegulation() {

        override fun describeContents() = 0

        /**
         * Writes one int, 1, as a presence marker; nothing else about the object is parcelled.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            /**
             * Static CREATOR field backed by an EmptyRegulationCreator.
             */
            @JvmField val CREATOR: Parcelable.Creator<EmptyRegulation> = EmptyRegulationCreator()
        }

        class EmptyRegulationCreator : Parcelable.Creator<EmptyRegulation> {
            /**
             * The return type is nullable: an int of 0 at this position yields null, while any
             * other value, such as the 1 writeToParcel writes, yields a fresh EmptyRegulation.
             */
            override fun createFromParcel(parcel: Parcel): EmptyRegulation? {
                if (parcel.readInt() == 0) {
                    return null
                }
                return EmptyRegulation()
            }

            /**
             * Returns size null slots.
             */
            override fun newArray(size: Int): Array<EmptyRegulation?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Error placeholder with no own properties. It keeps identity equality like EmptyRegulation
     * and has the same one-int parcel layout.
     */
    class ErrorRegulation : BaseRegulation() {

        override fun describeContents() = 0

        /**
         * Always writes 1, so an ErrorRegulation parcelled here always comes back as a new
         * instance.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object {
            /**
             * Static CREATOR field backed by an ErrorRegulationCreator.
             */
            @JvmField val CREATOR: Parcelable.Creator<ErrorRegulation> = ErrorRegulationCreator()
        }

        class ErrorRegulationCreator : Parcelable.Creator<ErrorRegulation> {
            /**
             * Reads the marker int: 0 gives null, and any nonzero value gives a new
             * ErrorRegulation with the base defaults.
             */
            override fun createFromParcel(parcel: Parcel): ErrorRegulation? {
                if (parcel.readInt() == 0) {
                    return null
                }
                return ErrorRegulation()
            }

            /**
             * Returns size null slots.
             */
            override fun newArray(size: Int): Array<ErrorRegulation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
