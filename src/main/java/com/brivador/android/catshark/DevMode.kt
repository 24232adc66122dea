/*
 * Shows a non-cancelable dialog where a developer types a server name and picks a server kind,
 * then reports the resulting URL through completion. A local holder type pairs each row's strings
 * with the TextViews found in that row, and an ArrayAdapter inflates or reuses rows and fills them
 * from a fixed three-entry list. The custom title carries the text input, and the tapped row index
 * decides what completion receives.
 */
package com.brivador.android.catshark

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView

fun showDevMode(context: Context, view: View, inflater: LayoutInflater, completion: (String) -> Unit) {
    // Each item keeps its display strings and, once getView has bound it, the TextViews of the row
    // currently showing it.
    class DevModeItemViewHolder(context: Context, var formalName: String, var secondLevelDomain: String) {
        var formalNameView = TextView(context)
        var secondLevelDomainView = TextView(context)
        var cancelView = TextView(context)
    }

    val items = arrayOf(
            DevModeItemViewHolder(context, "Dev Server", "(.dev-server)"),
            DevModeItemViewHolder(context, "App Server", "(.app-server)"),
            DevModeItemViewHolder(context, "Cancel", "Cancel")
    )

    val adapter =
            @SuppressLint("SetTextI18n")
            object : ArrayAdapter<DevModeItemViewHolder>(context, R.layout.dev_mode_dialog_list_item, items) {
                // Overwritten on every getView call, so it only ever refers to the item of the
                // position bound last.
                lateinit var holder: DevModeItemViewHolder
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // The passed-in view is only a fallback, because a null convertView always
                    // leads to a freshly inflated row just below.
                    var rowView = convertView ?: view
                    holder = items[position]

                    if (convertView == null) {
                        rowView = inflater.inflate(R.layout.dev_mode_dialog_list_item, null)
                    }

                    // A recycled row is bound again, so it shows this position's item.
                    holder.formalNameView = rowView.findViewById(R.id.devModeFormalNameId)
                    holder.secondLevelDomainView = rowView.findViewById(R.id.devModeSecondLevelDomainId)
                    holder.cancelView = rowView.findViewById(R.id.cancelDevMode)

                    rowView.tag = holder

                    // Chosen by formalName: the Cancel item shows only the cancel label and hides
                    // both name views, while the other items do the reverse.
                    if (holder.formalName == "Cancel") {
                        holder.cancelView.text = "Cancel"
                        holder.formalNameView.visibility = View.GONE
                        holder.secondLevelDomainView.visibility = View.GONE
                        holder.cancelView.visibility = View.VISIBLE
                    } else {
                        holder.formalNameView.text = items[position].formalName
                        holder.secondLevelDomainView.text = items[position].secondLevelDomain
                        holder.formalNameView.visibility = View.VISIBLE
                        holder.secondLevelDomainView.visibility = View.VISIBLE
                        holder.cancelView.visibility = View.GONE
                    }

                    return if (convertView == null) rowView else convertView
                }
            }

    val titleView = inflater.inflate(R.layout.dev_mode_dialog_title_view, null)
    val serverNameInput = titleView.findViewById<EditText>(R.id.devModeInput)

    val dialog = AlertDialog.Builder(context)
            .setCustomTitle(titleView)
            .setAdapter(adapter) { _, i ->
                when (i) {
                    0 -> completion("https://" + serverNameInput.text?.toString() + ".dev-server.example")
                    1 -> completion("https://" + serverNameInput.text?.toString() + ".app-server.example")
                    2 -> completion("")
                }
            }.create()

    // Back presses and outside taps do not close the dialog, so it ends only through a row tap.
    dialog.setCancelable(false)
    dialog.show()

    dialog.window?.let {
        // AlertDialog sets these flags when showing a list whose content has no text field, which
        // keeps the keyboard from the title's EditText; clearing them after show() lets the input
        // take focus, and ALWAYS_VISIBLE opens the keyboard.
        it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
}
