/*
 * Shows junk entries as an expandable list of checkable groups, each with an optional list of
 * child items, using mItems as its only data source. The adapter reads mItems on every call and
 * never changes it itself. Group and child rows are inflated once and then reused, with a holder
 * object kept in the view tag to cache their widgets. Every bind attaches new click listeners that
 * carry the current item, holder, adapter and positions, so a reused row never points at stale
 * data.
 */
package com.privetro.easyclean.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetro.easyclean.JiYiApplication
import com.privetro.easyclean.R
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.entity.GroupListItem
import java.text.DecimalFormat
import listener.ChildClickListener
import listener.GroupCheckListener
import listener.GroupClickListener

class JunkListAdapter : BaseExpandableListAdapter() {
    /**
     * Caches a group row's widgets so findViewById runs only when the row is inflated.
     */
    class GroupHolder {
        var checkBox: CheckBox? = null
        var title: TextView? = null
        var size: TextView? = null
    }

    /**
     * Caches a child row's widgets, filled once at inflation and read back from the view tag on
     * reuse.
     */
    class ChildHolder {
        var checkBox: CheckBox? = null
        var icon: ImageView? = null
        var name: TextView? = null
        var size: TextView? = null
    }

    interface ItemCheckListener {
        /**
         * 子类点击事件
         */
        fun onChildCheckChanged(groupPosition: Int, childPosition: Int, isChecked: Boolean)

        /**
         * 分组点击事件
         */
        fun onGroupCheckChanged(groupPosition: Int, isChecked: Boolean)


        /**
         * 组布局事件
         */
        fun onGroupClick(groupPosition: Int)
    }

    var listener: ItemCheckListener? = null

    /**
     * Positions from the list view index straight into this list, so an out-of-range position
     * throws rather than returning null.
     */
    val mItems: MutableList<GroupListItem> by lazy {
        ArrayList<GroupListItem>()
    }


    /**
     * The id is the position within the group alone, so the same id appears in every group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view = convertView
        val holder: ChildHolder
        // This is null only when the group has no child list, and getChildrenCount reports zero
        // for such groups.
        val item = getChild(groupPosition, childPosition)
        if (view == null) {
            holder = ChildHolder()
            view = LayoutInflater.from(parent?.context).inflate(
                R.layout.item_junk_list_child, parent, false
            )
            holder.checkBox = view?.findViewById(R.id.ckItem)
            holder.name = view?.findViewById(R.id.tvName)
            holder.size = view?.findViewById(R.id.tvSize)
            holder.icon = view?.findViewById(R.id.imgIconApp)
            view?.tag = holder
        } else {
            holder = view.tag as ChildHolder
        }
        // A new listener is set on every bind because a reused checkbox would otherwise act on the
        // item it showed before.
        holder.checkBox?.setOnClickListener(
            ChildClickListener(
                item,
                holder,
                this,
                groupPosition,
                childPosition
            )
        )
        // Asserts the child exists, which throws NullPointerException if it is null.
        item!!
        holder.name?.text = item.applicationName
        holder.size?.let { sizeView ->
            val cacheSize = item.cacheSize
            // A size of zero or less shows a fixed text. Otherwise, 1,572,864 bytes gives log1024
            // equal to 2.0, so digitGroups is 2, and 1572864 / 1024² = 1.5 is shown as "1.5MB". A
            // size of 500 bytes gives digitGroups 0 and shows "500B".
            sizeView.text = if (cacheSize <= 0L) {
                "0.0MB"
            } else {
                // Scale the byte count to the largest fitting unit
                val units = arrayOf("B", "KB", "MB", "GB", "TB")
                val size = cacheSize.toDouble()
                val digitGroups = (Math.log10(size) / Math.log10(1024.0)).toInt()
                DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + units[digitGroups]
            }
        }
        holder.checkBox?.isChecked = (item.isCheck)

        // The type picks the icon: 0, 2 and 3 use bundled images, and 1 uses the drawable stored
        // on the item.
        when (item.type) {
            0 -> holder.icon!!.setImageDrawable(
                ContextCompat.getDrawable(
                    JiYiApplication.myApplication.context,
                    R.mipmap.icon_apk
                )
            )
            3 -> holder.icon!!.setImageDrawable(
                ContextCompat.getDrawable(
                    JiYiApplication.myApplication.context,
                    R.mipmap.icon_junk
                )
            )
            1 -> holder.icon!!.setImageDrawable(
                item.applicationIcon
            )
            2 -> holder.icon!!.setImageDrawable(ContextCompat.getDrawable(
                JiYiApplication.myApplication.context,
                R.mipmap.icon_download_file
            ))
        }

        return view!!
    }



    /**
     * A missing child list counts as zero children, so the list view never asks getChildView for
     * rows in that group.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (mItems[groupPosition].mChildItem == null) {
            return 0
        }
        return mItems[groupPosition].mChildItem!!.size
    }

    fun getGroupItem(groupPosition: Int): GroupListItem? {
        return mItems[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): ChildItem? {
        return mItems[groupPosition].mChildItem?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroup(groupPosition: Int): Any {

        return mItems[groupPosition]
    }

    /** Gets the number of groups.  */
    override fun getGroupCount(): Int {
        return mItems.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view = convertView
        val holder: GroupHolder
        // The group row reuses its view the same way child rows do, through the holder in the tag.
        val groupItem: GroupListItem? = mItems[groupPosition]
        if (view == null) {
            holder = GroupHolder()
            view = LayoutInflater.from(parent?.context).inflate(
                R.layout.item_junk_list_head, parent, false
            )
            holder.checkBox = view?.findViewById(R.id.ckHeader)
            holder.title = view?.findViewById(R.id.item_header_name)
            holder.size = view?.findViewById(R.id.tvHeaderSize)
            view?.tag = holder
        } else {
            holder = view.tag as GroupHolder
        }
        if (groupItem == null) {
            return view!!
        }

        holder.title?.text = groupItem.mTitle
        // Uses the same scaling as child rows, applied to the group total. For example, 2048 bytes
        // gives digitGroups 1 and 2.0, which the "#,##0.#" pattern prints as "2KB".
        holder.size?.let { sizeView ->
            val total = groupItem.mTotal
            sizeView.text = if (total <= 0L) {
                "0.0MB"
            } else {
                // Scale the byte count to the largest fitting unit
                val units = arrayOf("B", "KB", "MB", "GB", "TB")
                val size = total.toDouble()
                val digitGroups = (Math.log10(size) / Math.log10(1024.0)).toInt()
                DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + units[digitGroups]
            }
        }

        holder.checkBox?.isChecked = groupItem.isCheck
        // A tap on the row and a tap on its checkbox go to separate listeners, and both are
        // rebuilt on each bind for the current position.
        view?.setOnClickListener(
            GroupClickListener(
                this,
                groupPosition
            )
        )
        holder.checkBox?.setOnClickListener(
            GroupCheckListener(
                holder,
                groupItem,
                this,
                groupPosition
            )
        )

        return view!!
    }

    /**
     * 设置chilItem是否可以被点击响应
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Returning true lets the list view deliver clicks on child rows.
        return true
    }


    /** Indicates whether the child and group IDs are stable across changes to the underlying data.  */
    override fun hasStableIds(): Boolean {
        // The ids reported here are plain positions, as returned by getGroupId and getChildId.
        return true
    }
}
