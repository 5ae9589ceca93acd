/*
 * Maps resource uuids found in question content to files on disk. register() must run first for
 * each FileModel, filling in-memory maps from uuid to full path and to checksum; resolvePath() and
 * resolveQuestion() read those maps, and after clear() every lookup misses until register() runs
 * again.
 */
package com.baijiahulian.maodou.course.manager

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.FileModel
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.umeng.umcrash.UMCrash
import java.io.File

object ResourceManager {

    // Callers reach this object as ResourceManager.instance and as ResourceManager.getInstance()
    @get:JvmName("sharedInstance")
    val instance: ResourceManager get() = this

    fun getInstance(): ResourceManager = this

    private val pathByUuid = HashMap<String, String>()

    private val checksumByUuid = HashMap<String, String>()

    fun register(basePath: String, fileModel: FileModel) {
        fileModel.fileList.forEach {
            // A later registration of the same uuid overwrites the earlier one. For example,
            // basePath "/data/c1" and url "img/a.png" give "/data/c1/img/a.png".
            pathByUuid[it.uuid] = basePath + File.separator + it.url
            checksumByUuid[it.uuid] = it.original
        }
    }

    fun getPath(uuid: String): String? {
        return pathByUuid[uuid]
    }

    /**
     * Returns null for a null, empty or unregistered name, and for a registered path whose file is
     * absent.
     */
    fun getFile(name: String?): File? {
        if (name.isNullOrEmpty()) {
            return null
        }
        val path = getPath(name)
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return file
            }
        }
        return null
    }

    fun resolvePath(name: String?): String {
        if (name.isNullOrEmpty()) {
            return ""
        }
        val path = getPath(name)
        if (!path.isNullOrEmpty()) {
            val file = File(path)
            if (file.exists()) {
                return file.absolutePath
            }
            // Missing zip: fall back to the path without the ".zip" extension
            if (path.endsWith("zip", true)) {
                // For example, "/data/c1/pack.zip" becomes "/data/c1/pack", returned without
                // checking that it exists.
                return path.replace(".zip", "")
            }
        }
        // Reached for unregistered names and for missing non-zip files; the custom log records
        // name, path and current course id, and the caller gets an empty string.
        UMCrash.generateCustomLog("resource_error", "$name:$path:" + CourseInfoManager.instance.courseId)
        return ""
    }

    fun getChecksum(uuid: String): String {
        return checksumByUuid[uuid] ?: ""
    }

    /**
     * Rewrites content in place across body, selection bodies, answer bodies and extend, then
     * returns the same object.
     */
    fun resolveQuestion(questionItem: Question): Question {
        questionItem.qBody.forEach {
            resolveContent(it)
        }
        questionItem.qSelection.forEach {
            it.body.forEach {
                resolveContent(it)
            }
        }
        questionItem.qAnswer.forEach {
            it.body.forEach {
                resolveContent(it)
            }
        }
        questionItem.qExtend.forEach {
            resolveContent(it)
        }
        return questionItem
    }

    private fun resolveContent(it: QBaseContent) {
        // Only these five properties hold uuids; other content is left unchanged.
        if (it.property == "Audio"
                || it.property == "Image"
                || it.property == "File"
                || it.property == "Zip"
                || it.property == "ZipFolder") {
            LoganUtils.logDebug("ResourceManager", "uuid:" + it.content)
            if (it.content.isNotEmpty()) {
                val path = resolvePath(it.content)
                LoganUtils.logDebug("ResourceManager", "uuid:" + it.content + "  path:" + path)
                if (path.isNotEmpty()) {
                    // Audio, Image and File content becomes the resolved path; Zip and ZipFolder
                    // content becomes a subdirectory of the resolved folder instead.
                    if (it.property != "ZipFolder" && it.property != "Zip") {
                        it.content = path
                    } else {
                        val file = File(path)
                        if (file.exists() && file.isDirectory) {
                            file.listFiles().forEach {file ->
                                if (file.isDirectory && !file.name.contains("__")) {
                                    it.content = file.absolutePath
                                }
                            }
                        }
                    }
                } else {
                    LoganUtils.logDebug("ResourceManager", "path is null")
                }
            }
        }
    }

    fun clear() {
        pathByUuid.clear()
        checksumByUuid.clear()
    }

}
