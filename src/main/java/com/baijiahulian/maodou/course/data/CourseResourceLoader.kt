/*
 * Loads and verifies a course directory during construction: course.json and filelist.json under
 * basePath are parsed with Gson, the file list is registered with ResourceManager under basePath,
 * and then each listed entry is resolved by uuid through ResourceManager. A null or nonexistent
 * file, or an MD5 that differs from the recorded one, throws RuntimeException, so construction
 * fails rather than yielding a half-checked loader.
 */
package com.baijiahulian.maodou.course.data

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.Md5Util
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

/**
 * 课程资源加载类。主要做校验工作，防止文件损坏引发错误
 */
class CourseResourceLoader(private var basePath : String) {
    lateinit var courseModel: CourseModel
    lateinit var fileModel: FileModel
    private val resourceTag = "CourseResource"

    init {//初始化读取
        loadFiles()
    }

    private fun loadFiles(){
        try{
            FileInputStream("$basePath/course.json").use { fileInputStream ->
                FileInputStream("$basePath/filelist.json").use { fileInputStream2 ->
                    courseModel = Gson().fromJson(InputStreamReader(fileInputStream), CourseModel::class.java)
                    fileModel = Gson().fromJson(InputStreamReader(fileInputStream2), FileModel::class.java)
                }
            }
        }catch (e: FileNotFoundException){
            // Only a missing file is converted here; JSON parse errors and other I/O exceptions
            // propagate unchanged.
            throw RuntimeException("\"${basePath}文件丢失")
        }
        //文件校验
        ResourceManager.register(basePath, fileModel)
        verifyFiles()
    }

    private fun verifyFiles(){
        val startTime = System.currentTimeMillis()
        for (file in fileModel.fileList){
            val sourceFile: File? = ResourceManager.getFile(file.uuid)
            if (sourceFile == null || !sourceFile.exists()){
                throw RuntimeException("${file.url} 文件损坏 uuid不匹配")
            }
            val md5 = Md5Util.md5(sourceFile)
            // Exact, case-sensitive match against the recorded MD5; an empty fileList passes
            // without any checks.
            if (file.md5.equals(md5)){
            }else{
                throw RuntimeException("${file.url} 文件损坏 md5不匹配")
            }
        }
        LoganUtils.logDebug(resourceTag, "md5Check: ${System.currentTimeMillis()-startTime}")
    }
}
