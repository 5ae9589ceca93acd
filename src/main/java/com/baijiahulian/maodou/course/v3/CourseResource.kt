/*
 * Loads one unpacked course directory. It reads course.json and filelist.json with Gson into the
 * two lateinit models, registers the file list with ResourceManager, and then checks the MD5 of
 * each listed file, unpacking matching zips in place. All of this runs from the constructor, so
 * construction returns only after both models are set and every file that was found has passed its
 * check. Any failure instead throws out of the constructor.
 */
package com.baijiahulian.maodou.course.v3

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.Md5Util
import com.baijiahulian.maodou.course.data.FileModel
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.utils.FileUtils
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

class CourseResource(private val basePath: String) {

    /**
     * Set in prepare during construction, so they are readable on any constructed instance.
     */
    lateinit var courseModel: CourseModelV3
    lateinit var fileModel: FileModel

    private val logTag = "CourseResourceV3"

    init {
        prepare()
    }

    private fun prepare() {
        LoganUtils.logDebug(logTag, "prepare")
        LoganUtils.logDebug(logTag, "this $this prepare called basePath:$basePath")

        // Only a missing file is caught here and rethrown as a RuntimeException with the path;
        // Gson parse errors pass through unwrapped.
        try {
            FileInputStream("$basePath/course.json").use { courseInputStream ->
                courseModel = Gson().fromJson(InputStreamReader(courseInputStream), CourseModelV3::class.java)
            }
            FileInputStream("$basePath/filelist.json").use { fileListInputStream ->
                fileModel = Gson().fromJson(InputStreamReader(fileListInputStream), FileModel::class.java)
            }

        } catch (e: FileNotFoundException) {
            LoganUtils.logDebug(logTag, "prepare error ${e.message}")
            throw RuntimeException("\"$basePath\u6587\u4ef6\u635f\u574f e.messag\uff1a${e.message}")
        }

        // Must run before checkMd5, which resolves each entry's uuid to a file through
        // ResourceManager.
        ResourceManager.register(basePath, fileModel)

        checkMd5()

    }

    private fun checkMd5() {
        LoganUtils.logDebug(logTag, "md5Check")
        val t1 = System.currentTimeMillis()
        fileModel.fileList.forEach {
            val file = ResourceManager.getFile(it.uuid)
            // An entry that ResourceManager cannot resolve is skipped, not treated as corrupt.
            file?.let { f ->
                val md5 = Md5Util.md5(f)
                if (it.md5 == md5) {
                    if (f.absolutePath.endsWith(".zip")) {
                        LoganUtils.logDebug(logTag, "解压zip文件")
                        // Unpacks next to the archive with ".zip" removed, e.g. /c/a.zip into
                        // /c/a, then deletes the archive.
                        FileUtils.unzip(f, f.absolutePath.replace(".zip", ""))
                        f.delete()
                        LoganUtils.logDebug(logTag, "删除zip文件")
                    }
                } else {
                    // One mismatch aborts the whole load; zips checked earlier in the loop may
                    // already be unpacked and deleted.
                    throw RuntimeException(it.url + " 文件损坏")
                }
            }
        }
        LoganUtils.logDebug(logTag, "md5Check: ${System.currentTimeMillis() - t1}")
    }
}
