/*
 * Copies a zip file from the app assets into targetPath, reading one entry at a time from a
 * ZipInputStream. Directory entries become folders. File entries are streamed in 1024-byte chunks
 * into files under the target path.
 */
package com.baijiahulian.maodou.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static void unzip(Context context, String fileName,String targetPath) throws Exception {
        ZipInputStream zipFile = new ZipInputStream(context.getAssets().open(fileName));
        try {
        while (true) {
            ZipEntry zipEntry = zipFile.getNextEntry();
            if(zipEntry == null){
                break;
            }
            String szName = zipEntry.getName();

            if(zipEntry.isDirectory()) {
                // Removes the trailing slash from directory names, so "img/" becomes "img".
                szName = szName.substring(0, szName.length() - 1);
                new File(targetPath + File.separator + szName).mkdirs();
            }else{
                Log.e("ZIP",targetPath + File.separator + szName);
                File file = new File(targetPath + File.separator + szName);
                if(!file.exists()) {
                    Log.e("ZIP","Create the file:" + targetPath + File.separator + szName);
                    // Creates the parent folders for files whose directory entry has not appeared
                    // yet.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // Opening the stream truncates any existing file, so running the method again
                // overwrites earlier output.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                int len;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, not at the end of the archive,
                // and the outer loop then moves on.
                while((len = zipFile.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                    fos.flush();
                }
                } finally {
                    fos.close();
                }
            }
        }
        } finally {
            zipFile.close();
        }
    }

    public ZipUtils() {
    }
}
