/*
 * Binds tree rows of electricity usage in a RecyclerView on top of BaseTreeRecyclerAdapter, which
 * hands each visible NodeData to onBindViewHolder along with its level, parent id and child
 * counts. For each node the adapter formats the node's own year figure. When the activity's
 * electricityData holds a record for the node's address, it also formats that record's last,
 * current-month and year figures. Root rows with parent id "-1" use the header layout, and deeper
 * rows use the item layout, whose connector views are switched by level and child count. Binding
 * position 0 also posts the year figure to the activity's handler, and the sibling position of
 * level-1 rows is kept in fields that carry from one bind to the next.
 */
package com.quarivel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivel.activity.ElectricityActivity;
import com.quarivel.activity.R;
import com.quarivel.interfaces.OnTreeNodeClickListener;
import com.quarivel.model.ElectricityRecData;
import com.quarivel.model.NodeData;
import com.quarivel.toole.L;
import com.quarivel.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class ElectriAdapter extends BaseTreeRecyclerAdapter {

    private List<NodeData> datas = new ArrayList<>();
    private ElectricityActivity activity;
    private OnTreeNodeClickListener clickListener;
    /**
     * These two fields hold the index of the current level-1 row among its siblings and the parent
     * id of the last level-1 row bound; both last across binds, and a root row bind resets the
     * index.
     */
    private int parentIndex = 0;
    private String parentId = "";

    public ElectriAdapter(RecyclerView recyclerView, Context context, List<NodeData> dataSource, int defaultExpandLevel) {
        super(recyclerView, context, dataSource, defaultExpandLevel);
    }

    /**
     * Only this constructor stores the ElectricityActivity, and binding reads that activity's
     * electricityData and handler.
     */
    public ElectriAdapter(RecyclerView recyclerView, ElectricityActivity activity, List<NodeData> dataSource, int defaultExpandLevel, int layout1, int layout2) {
        super(recyclerView, activity, dataSource, defaultExpandLevel, layout1, layout2);
        this.activity = activity;
        this.datas = dataSource;
    }

    @Override
    public void onBindViewHolder(NodeData node, RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Any exception while binding is caught at the end and ignored, so the row keeps whatever
        // had been set before the exception.
        try {
            // Concatenating with an empty string turns the address into text before it is used as
            // the key into the activity's record data.
            String addr = node.getAddr() + "";
            String name = node.getName() + "";
            int level = node.getLevel();
            // total is the node's child count, which picks the connector layout further down.
            int total = node.getChildren().size();
            L.i(position + "------name：" + name + "---level：：：" + level + "---count：" + node.getChildren().size());
            ElectricityRecData electricityRecData = null;
            // A record is looked up only when the address text is not empty and the activity holds
            // at least one record; otherwise electricityRecData stays null and only the node's own
            // figure is used.
            if (addr != null && addr.length() > 0 && activity.electricityData != null &&
                    activity.electricityData.getDatas().size() > 0)
                electricityRecData = activity.electricityData.getDatas().get(addr);
            //当前年用电
            String curyear_electricity = node.getPower();
            // power starts as the node's raw string, so with no record the year column shows it
            // unrounded, while curyear_electricity is rounded just below.
            String power = curyear_electricity;
            String curmonth_electricity = "0";
            String last_electricity = "0";
            if (curyear_electricity != null && curyear_electricity.length() > 0) {
                // The node figure is made non-negative and cut to one decimal: "-123.456" becomes
                // 1234.56, is floored to 1234 and shows as 123.4; a result of 0.0 shows as "0".
                curyear_electricity = (float) (Math.floor(Math.abs(Float.parseFloat(curyear_electricity)) * 10) / 10) + "";
                if (curyear_electricity.equals("0.0"))
                    curyear_electricity = "0";
                if (electricityRecData != null) {
                    // 最近一个月用电
                    last_electricity = electricityRecData.getLast_electricity();
                    // 本月用电
                    curmonth_electricity = electricityRecData.getCurmonth_electricity();
                    String yearElectricity = electricityRecData.getCuryear_electricity();
                    if (last_electricity == null)
                        last_electricity = "0";
                    // Last-month values that pass Tooles.isNumber are floored to three decimals,
                    // so 12.34567 becomes 12.345; a negative value shows as "0", and a non-numeric
                    // string is kept as it is.
                    if (last_electricity.length() > 0 && Tooles.isNumber(last_electricity)) {
                        float lastPower = Float.parseFloat(last_electricity);
                        if (lastPower < 0)
                            last_electricity = "0";
                        else
                            last_electricity = (float) (Math.floor(Math.abs(lastPower) * 1000) / 1000) + "";
                        if (last_electricity.equals("0.0"))
                            last_electricity = "0";
                    }
                    if (curmonth_electricity == null)
                        curmonth_electricity = "0";
                    if (curmonth_electricity.length() > 0 && Tooles.isNumber(curmonth_electricity)) {
                        float curmonthPower = Float.parseFloat(curmonth_electricity);
                        // A negative current-month value falls back to the rounded node year
                        // figure.
                        if (curmonthPower < 0)
                            curmonth_electricity = curyear_electricity;
                        else
                            curmonth_electricity = (float) (Math.floor(Math.abs(curmonthPower) * 1000) / 1000) + "";
                        if (curmonth_electricity.equals("0.0"))
                            curmonth_electricity = "0";
                    }
                    //今年用电
                    if (yearElectricity == null)
                        yearElectricity = curyear_electricity;
                    // The record's year figure replaces power: a missing one falls back to the
                    // rounded node figure, a negative one to the current-month text, and a
                    // non-numeric one is shown as it is.
                    if (yearElectricity != null && yearElectricity.length() > 0 && Tooles.isNumber(yearElectricity)) {
                        float yearPower = Float.parseFloat(yearElectricity);
                        if (yearPower < 0)
                            power = curmonth_electricity;
                        else
                            power = (float) (Math.floor(Math.abs(yearPower) * 1000) / 1000) + "";
                        if (power.equals("0.0"))
                            power = "0";
                    } else {
                        power = yearElectricity;
                    }
                }
                // Position 0 sends its year figure to the activity handler as message what 1 under
                // the key "number", but only when the node has a non-empty power string.
                if (position == 0) {
                    //总能耗
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("number", power);
                    message.setData(bundle);
                    activity.handler.sendMessage(message);
                }
            }
            // Root rows show the header layout and reset the sibling index, so counting starts
            // again under each root.
            if (node.getPid().equals("-1")) {
                //是根节点
                parentIndex = 0;
                L.i("************************************************************parentId：" + parentId);
                vh.eleItem.setVisibility(View.VISIBLE);
                vh.electricityItem.setVisibility(View.GONE);
                vh.eleTop.setVisibility(View.VISIBLE);
                vh.eleBottom1.setVisibility(View.GONE);
                vh.eleNode.setText(node.getName());
                vh.eleMonth.setText(curmonth_electricity);
                vh.eleYear.setText(power);
                vh.eleLastmonth.setText(last_electricity);
            } else {
                // Child rows first reset every connector to the default of column 1's line, tag
                // and lower segment shown and columns 2 to 4 hidden, because a recycled holder may
                // still hold another row's settings.
                vh.eleItem.setVisibility(View.GONE);
                vh.electricityItem.setVisibility(View.VISIBLE);
                vh.eleTop.setVisibility(View.GONE);
                vh.eleBottom1.setVisibility(View.GONE);
                vh.eleitemNode.setText(node.getName());
                vh.eleitemMonth.setText(curmonth_electricity);
                vh.eleitemYear.setText(power);
                vh.eleitemLastmonth.setText(last_electricity);
                vh.llLine1.setVisibility(View.VISIBLE);
                vh.tag1.setVisibility(View.VISIBLE);
                vh.eleitemWl1.setVisibility(View.VISIBLE);
                vh.llLine2.setVisibility(View.GONE);
                vh.tag2.setVisibility(View.GONE);
                vh.eleitemWl2.setVisibility(View.GONE);
                vh.eleitemTopWl2.setVisibility(View.GONE);
                vh.llLine3.setVisibility(View.GONE);
                vh.tag3.setVisibility(View.GONE);
                vh.eleitemWl3.setVisibility(View.GONE);
                vh.eleitemTopWl3.setVisibility(View.GONE);
                vh.llLine4.setVisibility(View.GONE);
                vh.eleitemWl4.setVisibility(View.GONE);
                vh.eleitemTopWl4.setVisibility(View.GONE);
                // parentIndex counts correctly only while level-1 siblings bind one after another
                // in list order: a row whose parent matches the previous level-1 row's parent
                // advances it, and any other row resets it to 0.
                if (level == 1) {
                    if (node.getParentChildSize() > 0 && node.getPid().equals(parentId))
                        parentIndex++;
                    else
                        parentIndex = 0;
                    parentId = node.getPid();
                    L.i(parentId + "---" + position + "-----size:::" + node.getParentChildSize() + "---parentIndex：" + parentIndex);
                    if (total == 0) {
                        // A leaf whose parentIndex + 1 equals its parent's child count is the last
                        // sibling; with 3 siblings the third binds with parentIndex 2, so its
                        // column 1 lower segment is hidden.
                        if (node.getParentChildSize() == parentIndex + 1) {
                            vh.llLine2.setVisibility(View.GONE);
                            vh.eleitemWl1.setVisibility(View.INVISIBLE);
                        }
                    } else if (total == 1) {
                        vh.llLine2.setVisibility(View.VISIBLE);
                        vh.eleitemTopWl2.setVisibility(View.INVISIBLE);
                        vh.eleitemWl2.setVisibility(View.VISIBLE);
                        vh.eleitemWl1.setVisibility(View.INVISIBLE);
                    } else {
                        vh.llLine2.setVisibility(View.VISIBLE);
                        vh.eleitemTopWl2.setVisibility(View.INVISIBLE);
                        vh.eleitemWl1.setVisibility(View.VISIBLE);
                    }
                } else if (level == 2) {
                    // Level-2 rows always show column 2. With fewer than two children, column 1 is
                    // hidden and column 2 shows only its upper segment; otherwise column 1 and
                    // column 2's lower segment show. Rows deeper than level 2 keep the defaults.
                    vh.llLine2.setVisibility(View.VISIBLE);
                    vh.tag2.setVisibility(View.VISIBLE);
                    if (total < 2) {
                        vh.llLine1.setVisibility(View.INVISIBLE);
                        vh.tag1.setVisibility(View.INVISIBLE);
                        vh.eleitemTopWl2.setVisibility(View.VISIBLE);
                        vh.eleitemWl2.setVisibility(View.INVISIBLE);
                    } else {
                        vh.llLine1.setVisibility(View.VISIBLE);
                        vh.tag1.setVisibility(View.VISIBLE);
                        vh.eleitemWl2.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates ele_cell, which holds both the header and the item layouts, and
        // binding picks one of them by visibility; mContext comes from the base class.
        return new ViewHolder(View.inflate(mContext, R.layout.ele_cell, null));
    }

    /**
     * Caches the text views of both layouts and the four columns of connector views (line
     * container, tag, upper and lower segment), so binding never searches the view tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout eleItem;
        TextView eleNode;
        TextView eleMonth;
        TextView eleLastmonth;
        TextView eleYear;
        ImageView eleIcon;
        View eleBottom1;
        View eleTop;
        LinearLayout llLine1;
        LinearLayout llLine2;
        LinearLayout llLine3;
        LinearLayout llLine4;
        LinearLayout tag1;
        LinearLayout tag2;
        LinearLayout tag3;
        View eleitemWl1;
        View eleitemWl2;
        View eleitemWl3;
        View eleitemWl4;
        View eleitemTopWl2;
        View eleitemTopWl3;
        View eleitemTopWl4;
        RelativeLayout electricityItem;
        TextView eleitemNode;
        TextView eleitemMonth;
        TextView eleitemLastmonth;
        TextView eleitemYear;
        ImageView eleitemIcon;

        public ViewHolder(View inflate) {
            super(inflate);
            eleItem = inflate.findViewById(R.id.ele_item);
            eleNode = inflate.findViewById(R.id.ele_node);
            eleMonth = inflate.findViewById(R.id.ele_month);
            eleLastmonth = inflate.findViewById(R.id.ele_lastmonth);
            eleYear = inflate.findViewById(R.id.ele_year);
            eleIcon = inflate.findViewById(R.id.ele_icon);
            eleBottom1 = inflate.findViewById(R.id.ele_bottom1);
            eleTop = inflate.findViewById(R.id.ele_top);
            electricityItem = inflate.findViewById(R.id.electricity_item);
            eleitemNode = inflate.findViewById(R.id.eleitem_node);
            eleitemMonth = inflate.findViewById(R.id.eleitem_month);
            eleitemLastmonth = inflate.findViewById(R.id.eleitem_lastmonth);
            eleitemYear = inflate.findViewById(R.id.eleitem_year);
            eleitemIcon = inflate.findViewById(R.id.eleitem_icon);
            llLine1 = inflate.findViewById(R.id.ll_line1);
            tag1 = inflate.findViewById(R.id.tag1);
            eleitemWl1 = inflate.findViewById(R.id.eleitem_wl1);
            llLine2 = inflate.findViewById(R.id.ll_line2);
            tag2 = inflate.findViewById(R.id.tag2);
            eleitemTopWl2 = inflate.findViewById(R.id.eleitem_topwl2);
            eleitemWl2 = inflate.findViewById(R.id.eleitem_wl2);
            llLine3 = inflate.findViewById(R.id.ll_line3);
            tag3 = inflate.findViewById(R.id.tag3);
            eleitemTopWl3 = inflate.findViewById(R.id.eleitem_topwl3);
            eleitemWl3 = inflate.findViewById(R.id.eleitem_wl3);
            llLine4 = inflate.findViewById(R.id.ll_line4);
            eleitemTopWl4 = inflate.findViewById(R.id.eleitem_topwl4);
            eleitemWl4 = inflate.findViewById(R.id.eleitem_wl4);
        }
    }

    public void setTreeItemClickListener(OnTreeNodeClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
