/*
 * Click listeners for the junk list's check boxes and group headers. Each reads the state its box
 * has just taken and writes it into the model objects. It then tells adapter.listener, which
 * JunkActivity sets to itself and which redraws; with no listener only the model changes.
 */
package listener

import android.view.View
import com.privetro.easyclean.adapter.JunkListAdapter
import com.privetro.easyclean.entity.ChildItem
import com.privetro.easyclean.entity.GroupListItem

// A child's check box: the item follows the box.
class ChildClickListener(
    private val item: ChildItem?,
    private val holder: JunkListAdapter.ChildHolder,
    private val adapter: JunkListAdapter,
    private val groupPosition: Int,
    private val childPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A CompoundButton toggles before it calls its click listener, so this is the new state.
        val checked = holder.checkBox!!.isChecked
        item?.isCheck = checked
        adapter.listener?.onChildCheckChanged(groupPosition, childPosition, checked)
    }
}

// A group's check box: the group and all its children follow the box.
class GroupCheckListener(
    private val holder: JunkListAdapter.GroupHolder,
    private val groupItem: GroupListItem,
    private val adapter: JunkListAdapter,
    private val groupPosition: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val checked = holder.checkBox!!.isChecked
        groupItem.isCheck = checked
        // For example, unchecking a group of two checked .tmp files unchecks both.
        groupItem.mChildItem?.forEach { it.isCheck = checked }
        adapter.listener?.onGroupCheckChanged(groupPosition, checked)
    }
}

class GroupClickListener(private val adapter: JunkListAdapter, private val groupPosition: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.onGroupClick(groupPosition)
    }
}
