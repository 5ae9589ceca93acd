/*
 * Checks AesCipher and ZipUtils. The cipher test decrypts AesCipher's Base64 output independently
 * with AES/CBC/PKCS5Padding, the same key and a fixed IV, so a change to mode, padding, IV or
 * encoding breaks it, and a 9-byte key must be refused with InvalidKeyException. The zip test
 * stores the prebuilt pack uncompressed as assets/pack.zip inside a temporary archive, adds that
 * archive to the application's AssetManager by reflection and unzips pack.zip into a temporary
 * folder, expecting files and nested folders recreated there.
 */
package com.baijiahulian.maodou.utils

import android.content.res.AssetManager
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.security.InvalidKeyException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AesCipherZipTest {

    /**
     * 16 ASCII characters give a 16-byte key, a valid AES-128 length.
     */
    private val key = "k3y-of-16-bytes!"

    @Test
    fun encryptedTextDecryptsWithTheSameKeyAndTheFixedIv() {
        val sealed = AesCipher.encryptToBase64("{\"oaid\":\"设备\"}", key)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"),
            IvParameterSpec("0f90023fc9ae101e".toByteArray()))
        assertEquals("{\"oaid\":\"设备\"}", String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT))))
    }

    @Test(expected = InvalidKeyException::class)
    fun aKeyThatIsNotAnAesLengthIsRefused() {
        // short-key is 9 bytes, not 16, 24 or 32, so the cipher rejects it.
        AesCipher.encryptToBase64("text", "short-key")
    }

    @Test
    fun anAssetZipIsExtractedWithItsFoldersUnderTheTarget() {
        val apk = File.createTempFile("assets", ".zip")
        ZipOutputStream(apk.outputStream()).use { outer ->
            outer.putNextEntry(ZipEntry("assets/pack.zip").apply { method = ZipEntry.STORED; setSizeAndCrc(this) })
            outer.write(pack)
        }
        val assets = RuntimeEnvironment.getApplication().assets
        // addAssetPath is not public API, so it is called by reflection to make the temporary
        // archive's assets/ folder readable.
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        val target = Files.createTempDirectory("unzip").toFile()

        ZipUtils.unzip(RuntimeEnvironment.getApplication(), "pack.zip", target.path)

        assertEquals("first", File(target, "a.txt").readText())
        assertEquals("nested", File(target, "dir/sub/b.txt").readText())
        assertFalse(File(target, "dir/sub/b.txt").isDirectory)
    }

    /**
     * pack is built when the test instance is constructed, before any test reads it through
     * setSizeAndCrc or write.
     */
    private val pack: ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("a.txt")); zip.write("first".toByteArray())
            // A directory entry ends with a slash; b.txt sits two folders deep, so the extraction
            // must create dir/sub before writing it.
            zip.putNextEntry(ZipEntry("dir/"))
            zip.putNextEntry(ZipEntry("dir/sub/b.txt")); zip.write("nested".toByteArray())
        }
    }.toByteArray()

    /**
     * Sets the entry's size to pack's byte count and its CRC-32 over the same bytes.
     */
    private fun setSizeAndCrc(entry: ZipEntry) {
        entry.size = pack.size.toLong()
        entry.crc = java.util.zip.CRC32().apply { update(pack) }.value
    }
}
