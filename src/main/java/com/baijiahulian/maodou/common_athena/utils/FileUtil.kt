package com.baijiahulian.maodou.common_athena.utils

import java.io.File

object FileUtil {

    /**
     * The file at [path], created empty (with its missing folders) when it does not exist yet, so
     * a camera app can write into it.
     */
    fun createFile(path: String): File {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.createNewFile()
        return file
    }
}
