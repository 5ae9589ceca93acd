/*
 * Starts a file upload and exposes the integer id of that upload.
 */
package com.baijiahulian.maodou.course.question.interfaces

interface IUploadListener {

    fun uploadFile()

    fun getOssUploadId(): Int
}
