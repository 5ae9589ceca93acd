/*
 * Keeps a per-user list of upload items as one JSON string in the held model's uploadFilesList
 * field. getItems decodes that string for the current user id. addItem and removeByOpusId each
 * read the list through getItems, change it, and encode it back with the same user id, so every
 * write replaces the whole string.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.storage.ModelHolder
import com.ixtavan.ei.user.AuthManager
import com.google.gson.Gson

class FileUploadStore : ModelHolder<FileUploadModel>(FileUploadModel::class.java){
    companion object{
        private val instanceLazy = lazy { FileUploadStore() }
         fun getInstance() = instanceLazy.value
    }
    /**
     * Drops every item whose opusId matches; when no items are stored it returns before writing
     * anything back.
     */
    fun removeByOpusId(opusId:Int){
        val filesList = getItems()
        if(filesList.isEmpty()){
            return
        }
        val iterator = filesList.iterator()
        while (iterator.hasNext()){
            val item = iterator.next()
            if(item.opusId == opusId){
                iterator.remove()
            }
        }
        val oldModel = FileUploadListModel(filesList, AuthManager.instance.userId)
        model.uploadFilesList = Gson().toJson(oldModel,FileUploadListModel::class.java)
    }
    fun addItem(item:FileUploadItemModel){
        val filesList = getItems()
        // When six or more items are held, the oldest at index 0 is removed first, so a list of 6
        // is still 6 after the add.
        if(filesList.size > 5){
            filesList.removeAt(0)
            filesList.add(item)
        }else{
            filesList.add(item)
        }
        val oldModel = FileUploadListModel(filesList, AuthManager.instance.userId)
        model.uploadFilesList = Gson().toJson(oldModel, FileUploadListModel::class.java)
    }
    fun getItems(): ArrayList<FileUploadItemModel> {
        val filesList = ArrayList<FileUploadItemModel>()
       // This local model shadows the property, and the is-check below skips any loaded value that
       // is not a FileUploadModel.
       val model = model.load(AuthManager.instance.userId)
        if(model is FileUploadModel){
            model.uploadFilesList?.let {
                if(it.isNotEmpty()){
                    try {
                        val fileUploadModel = Gson().fromJson(it, FileUploadListModel::class.java)
                        if(fileUploadModel != null){
                            // Items saved under another user id are ignored, so the result is
                            // empty for that user; a parse error is printed and also yields an
                            // empty list.
                            if(fileUploadModel.userId == AuthManager.instance.userId){
                                val listModel = fileUploadModel.list
                                filesList.addAll(listModel)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return filesList
    }

}
