/*
 * Supplies rows for a spinner of subscription plans, reusing each row view through an ItemHolder
 * kept in the view's tag. The shown text depends on subscriptionType, and getItem returns the plan
 * name rather than that text.
 */
package com.zalvevik.app713744883.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalvevik.app713744883.R
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel

class SubscriptionSpinnerAdapter(
    private val context: Context,
    private var dataSource: List<SubscriptionPlanModel>,
    private val subscriptionType: String
) :BaseAdapter() {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(i: Int, view: View?, parent: ViewGroup?): View {
        val layoutView: View
        val itemHolder: ItemHolder
        // A new row is inflated only when there is no view to reuse; a reused view already carries
        // its ItemHolder in the tag.
        if (view == null) {
            layoutView = inflater.inflate(R.layout.list_item_spinner, parent, false)
            itemHolder = ItemHolder(layoutView)
            layoutView.tag = itemHolder
        } else {
            layoutView = view
            itemHolder = layoutView.tag as ItemHolder
        }
        // The type check ignores case; native plans show option name, a space, then plan value,
        // while recharge and any other type show the plan value alone.
        val planValueName=if(subscriptionType.equals("recharge", ignoreCase = true))
            dataSource[i].getPlanValue()
        else if(subscriptionType.equals("native", ignoreCase = true))
            dataSource[i].getOptionName()+" "+dataSource[i].getPlanValue()
        else
            dataSource[i].getPlanValue()

        itemHolder.titleView.setText(planValueName)
        return layoutView
    }

    override fun getItem(i: Int): Any {
        return dataSource[i].getPlanName()
    }

    /**
     * Ids are simply the positions.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    private class ItemHolder(row: View?) {
        val titleView: TextView

        init {
            titleView = row?.findViewById<View>(R.id.tvSpinnerTitle) as TextView
        }
    }


}
