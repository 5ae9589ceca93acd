/*
 * Builds a small course folder on disk and checks how CourseResource loads it: the version is
 * recorded in CourseResourceManager, the verified zip is unpacked, a question's uuid contents
 * become file paths, and a regulation is filled from that question. setUp initialises EiSdk and
 * clears ResourceManager before each test. writeCourse is the shared fixture, and its
 * filelist.json md5 values are computed from the files it has just written. Passing audioMd5 is
 * the only way to make one of them disagree. The second test also checks that the older
 * CourseResourceLoader refuses a listed file that is absent.
 */
package com.baijiahulian.maodou.course.v3

import com.baijiahulian.maodou.course.data.CourseResourceLoader
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.utils.Md5Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class CourseResourceTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        ResourceManager.clear()
    }

    /**
     * courseJson nests one course, one session and one question of qTypeId 103. The qBody contents
     * a1 and z1 match uuids in filelist.json, while the qText content is plain text. qExtend
     * carries readyTimeStamp 5000 and startTimeStamp 6000, which the first test tells apart.
     */
    private val courseJson = """{"courseId":7,"courseInfoList":[{"id":1,"name":"静夜思","sessionList":[
        {"sessionId":11,"questionList":[{"questionId":5,"qTypeId":103,
          "qBody":[{"typeEnum":"qAudio","property":"Audio","content":"a1"},
                   {"typeEnum":"qText","property":"Text","content":"床前明月光"},
                   {"typeEnum":"qJson","property":"ZipFolder","content":"z1"}],
          "qExtend":[{"typeEnum":"readyTimeStamp","content":"5000"},
                     {"typeEnum":"startTimeStamp","content":"6000"}]}]}]}]}"""

    /** Writes a course folder: course.json, an audio file and a zip holding one folder. */
    private fun writeCourse(audioMd5: String? = null): File {
        // TemporaryFolder.newFolder throws if the folder already exists, so writeCourse can run at
        // most once per test.
        val dir = tmp.newFolder("course")
        File(dir, "course.json").writeText(courseJson)
        val audio = File(dir, "res/a1.mp3").apply { parentFile!!.mkdirs(); writeText("voice") }
        val zip = File(dir, "res/pack.zip")
        // The zip holds a directory entry anim/ and one file under it. The first test expects it
        // unpacked into res/pack, next to the zip and named after it without the extension.
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("anim/"))
            it.putNextEntry(ZipEntry("anim/data.json"))
            it.write("{}".toByteArray())
        }
        // Each entry's url is relative to the course folder. Its md5 is taken from the bytes just
        // written unless audioMd5 overrides the audio's.
        File(dir, "filelist.json").writeText("""{"courseId":7,"fileList":[
            {"uuid":"a1","url":"res/a1.mp3","md5":"${audioMd5 ?: Md5Util.md5(audio)}","original":"a1.mp3"},
            {"uuid":"z1","url":"res/pack.zip","md5":"${Md5Util.md5(zip)}","original":"pack.zip"}]}""")
        return dir
    }

    @Test
    fun courseLoadsUnpacksAndGivesAQuestionItsFilesAndRule() {
        val dir = writeCourse()
        // Constructing CourseResource does the loading. By the time it returns, the zip has
        // already been unpacked and deleted, as the next assertions show.
        val resource = CourseResource(dir.absolutePath)
        CourseResourceManager.putResource("poem", resource)
        // A version saved as 3 is up to date only for 3; asking with 4 reports it out of date.
        CourseResourceManager.saveVersion("poem", 3)
        assertTrue(CourseResourceManager.isUpToDate("poem", 3))
        assertFalse(CourseResourceManager.isUpToDate("poem", 4))

        // the verified zip is unpacked next to itself and removed
        assertFalse(File(dir, "res/pack.zip").exists())
        assertTrue(File(dir, "res/pack/anim/data.json").exists())

        val question = CourseResourceManager.getResource("poem")!!.courseModel
            .courseInfoList[0].sessionList[0].questionList[0]
        // resolveQuestion rewrites qBody contents in place. The uuid a1 becomes the audio's
        // absolute path and the text stays as it is. z1 becomes the folder inside the unpacked zip
        // (res/pack/anim), not the unpack root.
        ResourceManager.resolveQuestion(question)
        assertEquals(File(dir, "res/a1.mp3").absolutePath, question.qBody[0].content)
        assertEquals("床前明月光", question.qBody[1].content)
        assertEquals(File(dir, "res/pack/anim").absolutePath, question.qBody[2].content)

        // Code 103 is registered with RVoice as its regulation class, so getBaseQuestionRegulation
        // returns an RVoice that parseRegulation fills from the resolved qBody. needToReady comes
        // out true, and parseQuestionTimeStamp returns 5000, the readyTimeStamp, rather than the
        // startTimeStamp 6000.
        QuestionFactory.instance.register(103, Any::class.java, BaseRegulation.RVoice::class.java)
        val rule = QuestionFactory.getInstance().getBaseQuestionRegulation(5, 103)
        QuestionRegulationManager.parseRegulation(question, rule)
        rule as BaseRegulation.RVoice
        assertEquals(question.qBody[0].content, rule.qAudio)
        assertEquals("床前明月光", rule.qText)
        assertTrue(rule.needToReady)
        assertEquals(5000L, QuestionRegulationManager.parseQuestionTimeStamp(question))
    }

    @Test
    fun aDamagedOrMissingFileStopsTheLoad() {
        try {
            // Thirty-two zeros has the form of an md5 but does not match the audio, so the load
            // must throw with a message naming the file's url.
            CourseResource(writeCourse(audioMd5 = "0".repeat(32)).absolutePath)
            fail("a wrong md5 must fail the load")
        } catch (e: RuntimeException) {
            assertTrue(e.message!!, e.message!!.contains("res/a1.mp3"))
        }
        try {
            // A folder with no course.json must throw, with a message that names the folder.
            CourseResource(tmp.newFolder("empty").absolutePath)
            fail("a folder without course.json must fail the load")
        } catch (e: RuntimeException) {
            assertTrue(e.message!!, e.message!!.contains("empty"))
        }
        // the older loader refuses a listed file that is not on disk
        val old = tmp.newFolder("old")
        File(old, "course.json").writeText("""{"courseId":1}""")
        // The listed url gone.mp3 is never written to disk, and the error message must start with
        // that url.
        File(old, "filelist.json").writeText("""{"fileList":[{"uuid":"x","url":"gone.mp3","md5":"0"}]}""")
        try {
            CourseResourceLoader(old.absolutePath)
            fail("a missing file must fail the load")
        } catch (e: RuntimeException) {
            assertTrue(e.message!!, e.message!!.startsWith("gone.mp3"))
        }
    }
}
