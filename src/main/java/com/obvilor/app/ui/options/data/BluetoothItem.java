/*
 * A settings row that adds an icon resource and one section's parsed details to the inherited
 * SimpleItem fields. The DetailsStyle is kept in the inherited data field and read back through
 * getStyle.
 */
package com.obvilor.app.ui.options.data;

import com.obvilor.app.DetailsStyle;
import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.utils.SourceProxy;

public class BluetoothItem extends SourceProxy.SimpleItem {
    private int icons;

    private IDetailsData detailsData;

    public int getIcons() {
        return icons;
    }

    /**
     * Returns null when data holds anything other than a DetailsStyle, including when null was
     * passed to setup.
     */
    public DetailsStyle getStyle() {
        if (data instanceof DetailsStyle) {

            return (DetailsStyle) data;
        }
        return null;
    }

    public IDetailsData getDetailsData() {
        return detailsData;
    }

    /**
     * SetOptionViewModel passes the row background drawable as status.
     */
    public static BluetoothItem setup(String title, int viewType, int icons, int status, DetailsStyle data, IDetailsData detailsData) {
        var item = new BluetoothItem();
        item.icons = icons;
        item.title = title;
        item.data = data;
        item.status = status;
        item.viewType = viewType;
        item.detailsData = detailsData;
        return item;
    }

    /**
     * Same as the other setup but leaves detailsData null, so getDetailsData returns null for such
     * rows.
     */
    public static BluetoothItem setup(String title, int viewType, int icons, int status, DetailsStyle data) {
        var item = new BluetoothItem();
        item.icons = icons;
        item.title = title;
        item.data = data;
        item.status = status;
        item.viewType = viewType;
        return item;
    }
}
