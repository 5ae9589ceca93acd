/*
 * Gson fills these classes from the service's JSON. A field whose key is missing keeps its initial
 * value, so the base info, the word list and the poetry lists start as empty objects and lists,
 * while contentInfo starts as null and the numbers as 0. Each word, and each title, dynasty or
 * author word of a poem, is a WordInfo wrapping a BaseInfo with its text, score and FrameRange.
 */
package com.ixtavan.lib.speech.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's scores for the text read so far: overall, fluency and integrity (0-100), and per
 * word its text, score and frame range (frames of 10 ms from the start of the audio).
 */
public class SpeechResult {
    /**
     * final is a Java keyword, so the field takes another name and SerializedName maps the JSON
     * key to it.
     */
    @SerializedName("final")
    private boolean finalResult;
    @SerializedName("overall")
    private int overall;
    @SerializedName("fluency")
    private int fluency;
    @SerializedName("integrity")
    private int integrity;
    /**
     * Starts non-null so getBaseInfo().getTextContent() works even when the message carries no
     * base_info.
     */
    @SerializedName("base_info")
    private BaseInfo baseInfo = new BaseInfo();
    @SerializedName("word_infos")
    private List<WordInfo> wordInfos = new ArrayList<>();
    @SerializedName("content_info")
    private ContentInfo contentInfo;

    public boolean isFinal() {
        return finalResult;
    }

    public int getOverall() {
        return overall;
    }

    public int getFluency() {
        return fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this result.
     */
    public List<WordInfo> getWordInfos() {
        return wordInfos;
    }

    /** The poem's title, dynasty and author words when a whole poem was read; null otherwise. */
    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public static class WordInfo {
        @SerializedName("base_info")
        private BaseInfo baseInfo = new BaseInfo();

        public BaseInfo getBaseInfo() {
            return baseInfo;
        }
    }

    public static class BaseInfo {
        @SerializedName("text_content")
        private String textContent = "";
        @SerializedName("score")
        private int score;
        @SerializedName("frame_range")
        private FrameRange frameRange = new FrameRange();

        public String getTextContent() {
            return textContent;
        }

        public int getScore() {
            return score;
        }

        public FrameRange getFrameRange() {
            return frameRange;
        }
    }

    /**
     * At 10 ms a frame, start 150 and end 230 place a word between 1.5 s and 2.3 s of audio.
     */
    public static class FrameRange {
        @SerializedName("start")
        private int start;
        @SerializedName("end")
        private int end;

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    public static class ContentInfo {
        @SerializedName("poetry_info")
        private PoetryInfo poetryInfo = new PoetryInfo();

        public PoetryInfo getPoetryInfo() {
            return poetryInfo;
        }
    }

    /**
     * Each list stays empty when its key is absent.
     */
    public static class PoetryInfo {
        @SerializedName("title_infos")
        private List<WordInfo> titleInfos = new ArrayList<>();
        @SerializedName("dynasty_infos")
        private List<WordInfo> dynastyInfos = new ArrayList<>();
        @SerializedName("author_infos")
        private List<WordInfo> authorInfos = new ArrayList<>();

        public List<WordInfo> getTitleInfos() {
            return titleInfos;
        }

        public List<WordInfo> getDynastyInfos() {
            return dynastyInfos;
        }

        public List<WordInfo> getAuthorInfos() {
            return authorInfos;
        }
    }
}
