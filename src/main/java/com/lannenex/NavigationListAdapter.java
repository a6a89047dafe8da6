/*
 * Feeds the navigation list from a JSON array of menu items and mirrors the summed counts onto
 * MainActivity's badge. Each item holds name, icon and notificationCount strings. The activity
 * field must be set before setMenuData or getView is called, since both reach into it for the
 * badge, the inflater and the assets. getItem and getView read menuData by position, so a call to
 * setMenuData changes what every later row shows.
 */
package com.lannenex;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationListAdapter implements ListAdapter {
    public MainActivity activity;
    public JSONArray menuData = new JSONArray();

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setMenuData(JSONArray data) {
        menuData = data;

        // Sums the notificationCount of every item and skips an item whose count is missing or not
        // numeric. For example, the counts "2", "x" and "3" give 5.
        int allNotifications = 0;
        for (int i = 0; i < menuData.length(); i++) {
            try {
                allNotifications = allNotifications +
                    Integer.parseInt(menuData.getJSONObject(i).getString("notificationCount"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // A sum of zero or less hides the badge entirely instead of showing 0.
        if (allNotifications > 0) {
            activity.notificationCount.setVisibility(View.VISIBLE);
            activity.notificationCount.setText(allNotifications + "");
        } else {
            activity.notificationCount.setVisibility(View.GONE);
        }
    }

    public int getCount() {
        return menuData.length();
    }

    public Object getItem(int position) {
        JSONObject item = null;
        try {
            item = menuData.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The id is just the position, which is why hasStableIds reports false.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject data = (JSONObject)getItem(position);

        // Each call inflates a fresh navigationmenucell, and convertView is not reused.
        ViewGroup itemView = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.navigationmenucell, null);

        // Each field has its own try block, so a missing key leaves only that part of the cell
        // blank.
        try {
            TextView label = itemView.findViewById(R.id.menuItemLabel);
            label.setText(data.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            TextView icon = itemView.findViewById(R.id.menuItemIcon);
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf" );
            icon.setTypeface(font);
            String fontValue = data.getString("icon");
            // The icon value is a hexadecimal code point that becomes one character in the icon
            // font. For example, "41" parses to 65, which is the character 'A'.
            char[] chars = new char[]{(char) Integer.parseInt(fontValue, 16)};
            icon.setText(new String(chars));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            TextView count = itemView.findViewById(R.id.menuItemCount);
            // A count of exactly "0" shows as empty. Any other value is shown in orange exactly as
            // given.
            if (data.getString("notificationCount").equals("0")) {
                count.setText("");
            } else {
                count.setText(data.getString("notificationCount"));
                count.setTextColor(Color.parseColor("#ff861f"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemView;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public int getItemViewType(int position) {
        return 1;
    }
}
