/*
 * Lists the devices in DataStore.inventoryQ whose owned flag is not TRUE; a null flag counts as
 * not owned. devices and names are filled in the same order, so a list position indexes both. A
 * tap moves the device from DataStore.currentList into DataStore.rightSelectedList. It then asks
 * the hosting DrPowerLauncher to set that device's quantity to 1 with the user's "Userauth" token,
 * and goes back. The host activity must be a DrPowerLauncher, because of the cast.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;

import java.util.ArrayList;
import java.util.List;

/*
Lists the inventory's devices the user does not own yet; tapping one adds it to the power hogs.
 */
public class AddNewDeviceFragment extends Fragment {
    private FragmentActivity mActivity = null;
    private final List<Device> devices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.add_device_layout, container, false);

        // The same fragment instance can build its view again, for example when it returns from
        // the back stack; clearing keeps positions aligned with names.
        devices.clear();
        List<String> names = new ArrayList<>();
        for (Device device : DataStore.inventoryQ.getQ()) {
            // Boolean.TRUE.equals is false for a null owned flag, so unknown ownership is listed.
            if (!Boolean.TRUE.equals(device.getOwned())) {
                devices.add(device);
                names.add(device.getName());
            }
        }
        ListView list = (ListView) view.findViewById(R.id.add_device_list);
        list.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Device device = devices.get(position);
                // remove goes by Device.equals, which compares only ids, so it drops a copy with
                // the same id even if it is a different object.
                DataStore.currentList.remove(device);
                DataStore.rightSelectedList.add(device);
                ((DrPowerLauncher) mActivity).updateDeviceQuantity(CommonUtil.getStringPreference("Userauth", mActivity), String.valueOf(device.getId()), 1);
                mActivity.onBackPressed();
            }
        });
        view.findViewById(R.id.add_device_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
        return view;
    }
}
