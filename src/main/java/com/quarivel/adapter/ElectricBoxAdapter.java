/*
 * Lists the devices in ElectricBoxActivity.electricDevices, one cell each, and reads that list
 * directly for the count, the items and the binding. A cell whose login id matches
 * StaticDatas.deviceData, ignoring case, is highlighted, marked selected and given a
 * connection-status suffix after its login id. Every other cell gets the plain background. The
 * item view and edit button carry the row position as tags.
 */
package com.quarivel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivel.activity.ElectricBoxActivity;
import com.quarivel.activity.R;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;

public class ElectricBoxAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ElectricBoxActivity activity;

    public ElectricBoxAdapter(ElectricBoxActivity activity) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // Count and items come straight from the activity's list, so the adapter must be notified
        // after that list changes.
        return activity.electricDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.electricDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell looks up its child views once and keeps them in a ViewHolder stored as its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.electricbox_cell, null);
            holder.itemView = (LinearLayout) convertView.findViewById(R.id.elebox_itemselect);
            holder.checkView = (ImageView) convertView.findViewById(R.id.elebox_check);
            holder.editButton = (ImageButton) convertView.findViewById(R.id.elebox_edit);
            holder.nameView = (TextView) convertView.findViewById(R.id.elebox_name);
            holder.textView = (TextView) convertView.findViewById(R.id.elebox_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Exceptions while binding are ignored, and the cell is still returned.
        try {
            // With an empty list or a null entry the cell is returned unbound, so a recycled cell
            // keeps its earlier content.
            if (activity.electricDevices == null || activity.electricDevices.size() <= 0)
                return convertView;
            DeviceData deviceData = activity.electricDevices.get(position);
            if (deviceData == null)
                return convertView;
            // 当前选择的
            String checkName = deviceData.getLoginId();
            boolean selected = false;
            // Selection upper-cases both login ids before comparing them, and needs a non-empty id
            // on this device and a non-null id on the current device.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null && checkName != null &&
                    checkName.length() > 0 && checkName.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase()))
                selected = true;
            if (selected) {
                holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.cell_bg2));
                holder.checkView.setSelected(true);
                String msg = "";
                // Status comes from the current device. An offline device with a non-empty fail
                // message gets the suffix of the first keyword found, in the order checked, or the
                // plain connection-failed suffix when none match. An offline device with an empty
                // message gets no suffix, and an online device gets the online suffix.
                if(StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline()){
                    String pings = StaticDatas.deviceData.getFailMessage();
                    if (pings != null && pings.length() > 0) {
                        if(pings.indexOf("密码错误") != -1)
                            msg = "(连接失败，密码有误)";
                        else if(pings.indexOf("网络") != -1)
                            msg = "(连接失败，无网络)";
                        else if(pings.indexOf("未注册") != -1)
                            msg = "(连接失败，设备未注册)";
                        else if(pings.indexOf("不在线") != -1)
                            msg = "(不在线)";
                        else if(pings.indexOf("局域网在线") != -1)
                            msg = "(局域网在线)";
                        else
                            msg = "(连接失败)";
                        // When the activity's own device data reports UDP, the LAN-online suffix
                        // overrides the one picked from the message, but only inside the
                        // non-empty-message branch.
                        if(activity._deviceData != null && activity._deviceData.isUDP())
                            msg = "(局域网在线)";
                    }
                }else if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()){
                    msg = "(在线)";
                }
                // The suffix is added to the login id, which is what the text view shows, while
                // the name view shows the device name.
                checkName += msg;
            } else {
                holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.cell_bg1));
                holder.checkView.setSelected(false);
            }
            holder.nameView.setText(deviceData.getName());
            holder.textView.setText(checkName);
            holder.itemView.setTag(position);
            holder.editButton.setTag(position);
        } catch (Exception ex) {

        }

        return convertView;
    }

    class ViewHolder {
        private LinearLayout itemView;
        private ImageView checkView;
        private ImageButton editButton;
        private TextView nameView;
        private TextView textView;
    }
}
