/*
 * Checks that a model saved through PreferencesStorage comes back through a fresh storage object.
 * It also checks that a change of the model's class version calls onModelUpgrade with the old
 * version, and that the new version is then stored. NoteModel saves on every text assignment and
 * takes its version from a mutable companion field, so the test can bump the version between
 * loads.
 */
package com.ixtavan.ei.common.storage

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class NoteModel : BaseModel() {
    var text = ""
        set(value) {
            field = value
            save()
        }

    /**
     * Marked transient and expected to read back as -1, so only onModelUpgrade sets it.
     */
    @Transient
    var upgradedFrom = -1

    override fun getModelClassVersion() = classVersion

    override fun onModelUpgrade(oldVersion: Int, newVersion: Int) {
        super.onModelUpgrade(oldVersion, newVersion)
        upgradedFrom = oldVersion
    }

    companion object {
        var classVersion = 1
    }
}

@RunWith(RobolectricTestRunner::class)
class PreferencesStorageTest {
    private class NoteStorage : PreferencesStorage("notes", RuntimeEnvironment.getApplication())

    @Test
    fun savedModelIsReadBackAndUpgradedWhenItsVersionChanges() {
        NoteModel.classVersion = 1
        NoteStorage().load(NoteModel::class.java).text = "spring dawn"

        val readBack = NoteStorage().load(NoteModel::class.java)
        assertEquals("spring dawn" to -1, readBack.text to readBack.upgradedFrom)

        NoteModel.classVersion = 2
        val upgraded = NoteStorage().load(NoteModel::class.java)
        assertEquals(Triple("spring dawn", 1, 2), Triple(upgraded.text, upgraded.upgradedFrom, upgraded.getPersistentModelVersion()))

        upgraded.clean()
        assertEquals("" to 2, NoteStorage().load(NoteModel::class.java).let { it.text to it.getPersistentModelVersion() })
    }
}
