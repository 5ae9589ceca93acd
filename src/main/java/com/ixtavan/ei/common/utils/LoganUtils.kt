/*
 * Single entry point for app logging. It writes to Logan files and, when logcatEnabled is set,
 * also to logcat. init must run before configure, since configure builds paths from the stored
 * context. Every log method writes the line "TAG: tag, content: text" with a type code from 1
 * (verbose) to 5 (error). uploadLogs sends each stored log file with the identity values captured
 * by init or setUserId.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.util.Log
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import java.io.File

object LoganUtils {
    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: LoganUtils
        get() = this

    private var appContext : Context? = null
    private var isDebug = false
    private var logcatEnabled = false
    private var fileLogEnabled = true

    private var uploadUrl = "https://logs.example/logan/upload.json"
    private var appId = ""
    private var userId = ""
    private var deviceId = ""
    private var buildVersion = ""
    private var appVersion = ""

    /**
     * This only stores values and does not start Logan. configure does that.
     */
    fun init(context: Context, isDebug:Boolean, appId:String, userId:String, deviceId:String, buildVersion:String, appVersion:String){
        this.appContext = context
        this.isDebug = isDebug
        this.appId = appId
        this.userId = userId
        this.deviceId = deviceId
        this.buildVersion = buildVersion
        this.appVersion = appVersion
    }

    // Sets up Logan file logging under filesDir/logan; skipped when there is no external cache dir
    fun configure(mode:Int){
        fileLogEnabled = true
        // The log directory is created even when the method returns early below for lack of an
        // external cache.
        val mainPath = "${appContext?.filesDir?.absolutePath}${File.separator}logan";
        val file = File(mainPath).apply {
            if(!exists()){
                mkdirs()
            }
        }
        val cache = appContext?.externalCacheDir?.absolutePath
        if(cache.isNullOrEmpty()) return
        var realMode = mode
        // A mode of 0 becomes 7, so Logan is set up with setDay(7). Any other value is passed
        // through unchanged, for example 3 gives setDay(3).
        if (mode == 0){
            realMode = 7;
        }
        Logan.init(
            LoganConfig.Builder()
                .setCachePath(appContext?.externalCacheDir?.absolutePath)
                .setPath(file.absolutePath)
                .setEncryptKey16("0123456789012345".toByteArray())
                .setEncryptIV16("0123456789012345".toByteArray())
                .setDay(realMode.toLong())
                .setMaxFile(10)
                .build()
        )
        Logan.setDebug(isDebug)
    }

    fun logInfo(tag:String, content: String){
        if(logcatEnabled) Log.i(tag, content)
        if(fileLogEnabled) try {
            // Logan failures, such as writing before Logan.init has run, are caught and printed so
            // that logging never throws to the caller.
            Logan.w("TAG: $tag, content: $content", 3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logVerbose(tag:String, content: String){
        if(logcatEnabled) Log.v(tag, content)
        if(fileLogEnabled) try {
            Logan.w("TAG: $tag, content: $content", 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logDebug(tag:String, content: String){
        if(logcatEnabled) Log.d(tag, content)
        if(fileLogEnabled) try {
            Logan.w("TAG: $tag, content: $content", 2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Short names for logDebug. */
    fun d(tag: String, content: String) = logDebug(tag, content)

    fun debug(tag: String, content: String) = logDebug(tag, content)

    fun logDebugMessage(content: String){
        // Uses a fixed tag for callers that pass only a message.
        logDebug("maodou", content)
    }

    fun logWarn(tag:String, content: String){
        if(logcatEnabled) Log.w(tag, content)
        if(fileLogEnabled) try {
            Logan.w("TAG: $tag, content: $content", 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logError(tag:String, content: String){
        if(logcatEnabled) Log.e(tag, content)
        if(fileLogEnabled) try {
            Logan.w("TAG: $tag, content: $content", 5)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logErrorMessage(content: String){
        logError("maodou", content)
    }

    fun setUserId(userId:String){
        this.userId = userId
    }

    fun uploadLogs(){
        // Each key reported by getAllFilesInfo gets its own upload call. Results go to
        // NoopLoganCallback and are ignored. A null map sends nothing.
        Logan.getAllFilesInfo()?.forEach {
            Logan.s(uploadUrl, it.key, appId, userId, deviceId, buildVersion, appVersion, NoopLoganCallback)
        }
    }



}
