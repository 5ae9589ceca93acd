// Stand-in for KFormMaster (com.thejuki:k-form-master, not served by a registry): the form's header
// and drop-down elements with the settings the app gives them.
package com.thejuki.kformmaster.model

open class BaseFormElement<T>(val tag: Int = -1) {
    var title: String = ""
    var hint: String = ""
    var backgroundColor: Int? = null
    var titleTextColor: Int? = null
    var maxLines: Int = 1
    var displayDivider: Boolean = true
    var enabled: Boolean = true
    var visible: Boolean = true
    var required: Boolean = false
    var rightToLeft: Boolean = false
    var clearable: Boolean = false
    /** Each observer hears the new value and the element. */
    val valueObservers = mutableListOf<(T?, BaseFormElement<T>) -> Unit>()
    var value: T? = null
        set(newValue) {
            field = newValue
            valueObservers.forEach { it(newValue, this) }
        }
}

class FormHeader : BaseFormElement<String>() {
    var collapsible: Boolean = false
}

class FormPickerDropDownElement<T>(tag: Int = -1) : BaseFormElement<T>(tag) {
    var dialogTitle: String = ""
    var options: List<T>? = null
}
