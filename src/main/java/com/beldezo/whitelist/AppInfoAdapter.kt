/*
 * Binds a list of installed apps to RecyclerView rows whose control depends on mode: an arrow for
 * launching, a radio button for single choice, a check box for multi choice. The full list sits in
 * all, while rows bind only to display, so callers filter all and hand the result to setList.
 * Selections are kept by package name, so they survive refiltering and rebinding.
 */
package com.beldezo.whitelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AppInfoAdapter(var mode: Int = AppConstants.MODE_LAUNCH) : RecyclerView.Adapter<AppInfoAdapter.VH>() {

    /**
     * Filled and filtered by the list manager; nothing in this adapter reads it.
     */
    val all = mutableListOf<AppInfo>()
    private val display = mutableListOf<AppInfo>()
    /**
     * Single choice holds at most one package; null means nothing picked yet.
     */
    var selPkg: String? = null
    val selPkgs = HashSet<String>()
    var onClick: ((AppInfo) -> Unit)? = null

    fun setList(list: List<AppInfo>) { display.clear(); display.addAll(list); notifyDataSetChanged() }
    override fun getItemCount() = display.size

    override fun onCreateViewHolder(parent: ViewGroup, vt: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.app_list_item, parent, false))

    override fun onBindViewHolder(h: VH, pos: Int) {
        val app = display[pos]
        h.icon.setImageDrawable(app.icon)
        h.name.text = app.name
        h.pkg.text = app.pkg
        h.rb.visibility    = if (mode == AppConstants.MODE_SINGLE) View.VISIBLE else View.GONE
        h.cb.visibility    = if (mode == AppConstants.MODE_MULTI)  View.VISIBLE else View.GONE
        h.arrow.visibility = if (mode == AppConstants.MODE_LAUNCH) View.VISIBLE else View.GONE
        // Both checked states are reset on every bind because rows are recycled; without this a
        // reused row would show the previous app's mark.
        h.rb.isChecked = app.pkg == selPkg
        h.cb.isChecked = selPkgs.contains(app.pkg)
        h.itemView.setOnClickListener {
            when (mode) {
                // Launch mode does nothing itself; the callback set by the list manager opens the
                // app.
                AppConstants.MODE_LAUNCH -> onClick?.invoke(app)
                // A full refresh is needed to clear the radio on the previously picked row, which
                // may be anywhere in the list.
                AppConstants.MODE_SINGLE -> { selPkg = app.pkg; notifyDataSetChanged() }
                AppConstants.MODE_MULTI  -> {
                    // Tapping toggles membership, so tapping a picked app again unpicks it.
                    if (selPkgs.contains(app.pkg)) selPkgs.remove(app.pkg) else selPkgs.add(app.pkg)
                    notifyDataSetChanged()
                }
            }
        }
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView  = v.findViewById(R.id.iv_icon)
        val name: TextView   = v.findViewById(R.id.tv_name)
        val pkg: TextView    = v.findViewById(R.id.tv_pkg)
        val rb: RadioButton  = v.findViewById(R.id.rb_single)
        val cb: CheckBox     = v.findViewById(R.id.cb_multi)
        val arrow: TextView  = v.findViewById(R.id.tv_arrow)
    }
}
