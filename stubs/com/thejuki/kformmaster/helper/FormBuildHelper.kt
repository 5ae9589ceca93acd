// Stand-in for KFormMaster (com.thejuki:k-form-master, not served by a registry): builds a form into
// a RecyclerView, one row per element: a header shows its title, a drop-down shows its title and
// value and, when tapped, offers its options in a dialog and sets the chosen one.
package com.thejuki.kformmaster.helper

import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormHeader
import com.thejuki.kformmaster.model.FormPickerDropDownElement

class FormLayouts

class FormBuildHelper(val context: Context, recyclerView: RecyclerView) {
    val elements = mutableListOf<BaseFormElement<*>>()
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun getItemCount() = elements.count { it.visible }

        // Every row is a bare TextView of title and value or hint; displayDivider, clearable and
        // collapsible have no effect here, unlike in KFormMaster.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val element = elements.filter { it.visible }[position]
            val view = holder.itemView as TextView
            view.maxLines = element.maxLines
            element.backgroundColor?.let { view.setBackgroundColor(it) }
            element.titleTextColor?.let { view.setTextColor(it) }
            if (element is FormPickerDropDownElement<*>) {
                view.text = element.title + ": " + (element.value ?: element.hint)
                view.setOnClickListener { if (element.enabled) choose(element) }
            } else {
                view.text = element.title
            }
        }
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun <T> choose(element: FormPickerDropDownElement<T>) {
        val options = element.options ?: return
        AlertDialog.Builder(context)
            .setTitle(element.dialogTitle)
            .setItems(options.map { it.toString() }.toTypedArray()) { _, which ->
                element.value = options[which]
                adapter.notifyDataSetChanged()
            }
            .show()
    }
}

/**
 * The formLayouts argument is ignored and FormLayouts holds nothing; in KFormMaster it names the
 * layouts the rows use.
 */
fun form(context: Context, recyclerView: RecyclerView, formLayouts: FormLayouts = FormLayouts(),
         init: FormBuildHelper.() -> Unit): FormBuildHelper = FormBuildHelper(context, recyclerView).apply(init)

fun FormBuildHelper.header(init: FormHeader.() -> Unit): FormHeader =
    FormHeader().apply(init).also { elements.add(it) }

fun <T> FormBuildHelper.dropDown(tag: Int = -1, init: FormPickerDropDownElement<T>.() -> Unit): FormPickerDropDownElement<T> =
    FormPickerDropDownElement<T>(tag).apply(init).also { elements.add(it) }
