/*
 * Turns one device data object into the rows of a settings or info list and posts them through
 * LiveData. setup picks a builder from the DetailsStyle, casts the data to that builder's type and
 * gets back an array of rows. It then gives the shared title row status 1 and the last row status
 * 2, and publishes the array. Six builders start with the shared spacer and title rows, followed
 * by editable value rows. Each value row carries an Adders category code, a value type, a min/max
 * range and the password read from the data. The two static rows are shared by every instance, so
 * changing their data or status affects every list that holds them.
 */
package com.obvilor.app.ui.other;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvilor.app.DetailsStyle;
import com.obvilor.app.R;
import com.obvilor.app.UIApplication;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.ui.controller.ControlItem;
import com.obvilor.app.ui.my.data.BatteryInfoData;
import com.obvilor.app.ui.my.data.FirmwareData;
import com.obvilor.app.ui.my.data.PassInfoData;
import com.obvilor.app.ui.options.data.ControlItemData;
import com.obvilor.app.ui.options.data.CurrentInfoData;
import com.obvilor.app.ui.options.data.EquilibriumData;
import com.obvilor.app.ui.options.data.QuickInfoData;
import com.obvilor.app.ui.options.data.SystemData;
import com.obvilor.app.ui.options.data.TemperatureInfoData;
import com.obvilor.app.ui.options.data.VoltageInfoData;
import com.obvilor.app.ui.other.data.BluetoothValueItem;
import com.obvilor.app.utils.SourceProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Being a ViewModel, it keeps the last posted rows across configuration changes of the screen that
 * owns it.
 */
public class OtherViewModel extends ViewModel {

    /**
     * Blank spacer row using the plain list_item layout. It is static, so the same instance is
     * placed at the head of every list built by the simple builders.
     */
    private final static SourceProxy.IItems EMPTY_ITEM = SourceProxy.SimpleItem.setup("",R.layout.list_item);
    /**
     * Shared header row with three column labels. setup overwrites these labels with the item_name
     * string array on every call, so the inline labels only show if the row is drawn before the
     * first setup.
     */
    private final static SourceProxy.SimpleItem TITLE_ITEM = SourceProxy.SimpleItem.setup(R.layout.list_item_tab_title, new String[]{"项目", "参数", "设置"});

    /**
     * Holds the current row array. It stays unset until the first setup call, so observers receive
     * nothing before then.
     */
    private final MutableLiveData<SourceProxy.IItems[]> items;
    /**
     * Exposes the rows as read-only LiveData, so only this class can replace them.
     */
    public LiveData<SourceProxy.IItems[]> getItems(){
        return this.items;
    }

    public OtherViewModel(){
        this.items = new MutableLiveData<>();
    }


    /**
     * Rebuilds and posts the row list for one screen. data must be the type that matches style, or
     * the cast throws ClassCastException. A null data passes the cast but fails in the builder's
     * first getter call. Because it ends with LiveData.setValue, it must run on the main thread.
     */
    public void setup(DetailsStyle style, IDetailsData data){

        // The labels are reloaded from resources on every call and written into the static
        // TITLE_ITEM. Every list sharing that row then shows the latest labels.
        final String[] arrays = UIApplication.getApplication().getResources().getStringArray(R.array.item_name);
        TITLE_ITEM.setData(arrays);

        SourceProxy.IItems[] array;
        switch (style){
            case QuickSetup:
                array = this.setupQuick((QuickInfoData) data);
                break;
            case Voltage:
                array = this.setupVoltage((VoltageInfoData) data);
                break;
            case Temperature:
                array = this.setupTemp((TemperatureInfoData) data);
                break;
            case Current:
                array = this.setupCurrent((CurrentInfoData) data);
                break;
            case Equilibrium:
                array = this.setupEquilibrium((EquilibriumData) data);
                break;
            case System:
                array = this.setupSystem((SystemData) data);
                break;
            case Battery:
                array = this.setupBattery((BatteryInfoData) data);
                break;
            case PASSWORD:
                array = this.setupPassword((PassInfoData) data);
                break;
            case Control:
                array = this.setupControl((ControlItemData)data);
                break;
            case FirmwareUpdate:
                array = this.setupFirmware((FirmwareData)data);
                break;
            // SERVICE needs no builder: data is handed unchanged to a single service_adder_list
            // row, which also becomes the last row and gets status 2.
            case SERVICE:{
                final SourceProxy.IItems item = SourceProxy.SimpleItem.setup("", R.layout.service_adder_list, data);
                array = new SourceProxy.IItems[]{item};
                break;
            }
            // Unlisted styles produce an empty array, so an empty list is posted.
            default:
                array = new SourceProxy.IItems[]{};
                break;
        }

        // The check compares identity, not content, so only the shared TITLE_ITEM instance is
        // marked. The separate header that setupBattery creates is left as it is.
        for(SourceProxy.IItems item: array){
            if(item == TITLE_ITEM){
                item.setStatus(1);
            }
        }

        // The guard covers the empty arrays from the default case and from an empty battery
        // record. For a filled list, the last row gets status 2. For example, setupVoltage returns
        // six rows, and index 5, the over-discharge recovery row, is the one marked.
        if(array.length > 0) {
            array[array.length - 1].setStatus(2);
        }

        // setValue updates observers synchronously on the main thread.
        this.items.setValue(array);
    }

    /**
     * Button row that always carries the same one-element short array. Only the code argument
     * changes between buttons; setupQuick passes 0, 1 and 3.
     */
    private ControlItem createControlItem(String name, short code){
        return ControlItem.setup(name,  R.layout.list_button_item,new short[]{(short)0x201},code);
    }

    /**
     * Builds an editable row whose button text is the localized "setting" string. The Adders
     * category is reduced to its code here. BluetoothValueItem.setup takes its arguments in this
     * order: layout, name, unit, button text, current value, code, value class, min, max,
     * password.
     */
    private BluetoothValueItem createBluetoothValueItem(String name, String unit, String value, Adders.Category category, Class<? extends Serializable> cls, float min, float max, String pass){
        final Context application = UIApplication.getApplication();
        return BluetoothValueItem.setup(R.layout.list_item_value_button
                ,name
                ,unit
                ,application.getString(R.string.setting)
                ,value
                ,category.getCode()
                ,cls
                ,min
                ,max
                ,pass);
    }

    /**
     * Puts three command buttons above the title row, then two value rows. Battery count is a
     * Character limited to 3–32. Capacity is an Integer in AH limited to 1–10000, and as the last
     * row it gets status 2.
     */
    private SourceProxy.IItems[] setupQuick(QuickInfoData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                EMPTY_ITEM
                ,this.createControlItem(application.getString(R.string.set_lef_value), (short) 0)
                ,this.createControlItem(application.getString(R.string.set_ternary_value), (short) 1)
                ,this.createControlItem(application.getString(R.string.set_sodium_value), (short) 3)
                ,TITLE_ITEM
                ,this.createBluetoothValueItem(application.getString(R.string.battery_count),"", String.valueOf(data.getBatteryCount()), Adders.Category.READ_WRITE_BATTERY_COUNT, Character.class, 3, 32, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.physical_capacity_battery),"AH", String.valueOf(data.getFcc()), Adders.Category.READ_WRITE_FCC, Integer.class, 1, 10000, data.getPassword())
        };
    }

    /**
     * Four voltage thresholds, each a Character in mV kept between 1000 and 5000. They come as
     * protection/recovery pairs for overcharge and then overdischarge.
     */
    private  SourceProxy.IItems[] setupVoltage(VoltageInfoData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                EMPTY_ITEM
                ,TITLE_ITEM
                ,this.createBluetoothValueItem(application.getString(R.string.overcharge_protection_voltage), "mV", String.valueOf(data.getOvVoltage()), Adders.Category.READ_WRITE_OV_VOLTAGE, Character.class, 1000, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.overcharge_recovery_voltage), "mV", String.valueOf(data.getOvrVoltage()), Adders.Category.READ_WRITE_OVR_VOLTAGE, Character.class, 1000, 5000, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.overdischarge_protection_voltage), "mV", String.valueOf(data.getUv()), Adders.Category.READ_WRITE_UV, Character.class, 1000, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.overdischarge_recovery_voltage), "mV", String.valueOf(data.getUvr()), Adders.Category.READ_WRITE_UVR, Character.class, 1000, 5000, data.getPassword())
        };
    }

    /**
     * Temperature rows use Short, a signed type, because the −50 to 110 ℃ range includes negative
     * values, which Character, being unsigned, cannot hold. The last two rows use the READ_MOS_*
     * categories rather than READ_WRITE_* ones.
     */
    private  SourceProxy.IItems[] setupTemp(TemperatureInfoData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                EMPTY_ITEM
                ,TITLE_ITEM
                ,this.createBluetoothValueItem(application.getString(R.string.charging_high_temperature), "℃", String.valueOf(data.getOtc()), Adders.Category.READ_WRITE_OTC, Short.class, -50, 110, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.charging_high_temperature_recovery), "℃", String.valueOf(data.getOtcr()), Adders.Category.READ_WRITE_OTC_R, Short.class, -50, 110, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.low_temperature_protection_charging), "℃", String.valueOf(data.getUtc()), Adders.Category.READ_WRITE_UTC, Short.class, -50, 110, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.low_temperature_charging_recovery), "℃", String.valueOf(data.getUtcr()), Adders.Category.READ_WRITE_UTC_R, Short.class, -50, 110, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.discharge_high_temperature), "℃", String.valueOf(data.getOtd()), Adders.Category.READ_WRITE_OTD, Short.class, -50, 110, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.high_temperature_discharge_recovery), "℃", String.valueOf(data.getOtdr()), Adders.Category.READ_WRITE_OTD_R, Short.class, -50, 110, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.low_temperature_protection_discharge), "℃", String.valueOf(data.getUtd()), Adders.Category.READ_WRITE_UTD, Short.class, -50, 110, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.discharge_low_temperature_recovery), "℃", String.valueOf(data.getUtdr()), Adders.Category.READ_WRITE_UTD_R, Short.class, -50, 110, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.mos_discharge_high_temperature_protection), "℃", String.valueOf(data.getMosD()), Adders.Category.READ_MOS_D_TEMP, Short.class, -50, 110, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.mos_discharge_high_temperature_recovery), "℃", String.valueOf(data.getMosR()), Adders.Category.READ_MOS_R_TEMP, Short.class, -50, 110, data.getPassword())
        };
    }

    /**
     * Adding an int to a String in Java concatenates its digits. So the first discharge protection
     * row reads the label followed directly by "1", while the second delay row appends " 2" with a
     * space. Delays are in ms (100–65535 for the first two), and the short-circuit delay is in us
     * (0–3000).
     */
    private  SourceProxy.IItems[] setupCurrent(CurrentInfoData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                EMPTY_ITEM
                ,TITLE_ITEM
                ,this.createBluetoothValueItem(application.getString(R.string.charging_overcurrent_protection), "A", String.valueOf(data.getOcc()), Adders.Category.READ_WRITE_OCC, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.charging_overcurrent_delay), "ms", String.valueOf(data.getOccDaley()), Adders.Category.READ_WRITE_OCC_DALEY, Character.class, 100, 65535, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.discharge_overcurrent_protection) +1, "A", String.valueOf(data.getOcd1()), Adders.Category.READ_WRITE_OCD1, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.discharge_overcurrent_delay) +1, "ms", String.valueOf(data.getOct1t()), Adders.Category.READ_WRITE_OCD1T, Character.class, 100, 65535, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.discharge_overcurrent_protection) +2, "A", String.valueOf(data.getOcd2()), Adders.Category.READ_WRITE_OCD2, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.discharge_overcurrent_delay) + " 2", "ms", String.valueOf(data.getOcd2t()), Adders.Category.READ_WRITE_OCD2T, Character.class, 0, 5000, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.short_circuit_protection), "A", String.valueOf(data.getCircuit()), Adders.Category.READ_WRITE_SHORT_CIRCUIT, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.short_circuit_delay), "us", String.valueOf(data.getCircuitDaley()), Adders.Category.READ_WRITE_SHORT_CIRCUIT_DALEY, Character.class, 0, 3000, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.sampling_resistance_value), "mΩ", String.format(Locale.getDefault(),"%.4f",data.getSampleValue()), Adders.Category.READ_WRITE_SAMPLE_R_VALUE, Float.class, 0, 500, data.getPassword())
        };
    }
    /**
     * Three balancing rows: start voltage 0–5000 mV, startup threshold 0–1000 mV, and delay
     * 0–10000 ms, all as Character.
     */
    private SourceProxy.IItems[] setupEquilibrium(EquilibriumData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                EMPTY_ITEM
                ,TITLE_ITEM
                ,this.createBluetoothValueItem(application.getString(R.string.equilibrium_start_voltage), "mV", String.valueOf(data.getVobVoltage()), Adders.Category.READ_WRITE_VOB_VOLTAGE, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.balanced_startup_threshold), "mV", String.valueOf(data.getBald()), Adders.Category.READ_WRITE_BALD, Character.class, 0, 1000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.balanced_delay), "ms", String.valueOf(data.getBalt()), Adders.Category.READ_WRITE_BELT, Character.class, 0, 10000, data.getPassword())
        };
    }

    /**
     * Rated voltage and current show "0.1V" and "0.1A" as their unit labels. The raw value is
     * displayed as stored, with a 0–5000 limit. Sleep and shutdown delays allow the full 0–65535
     * seconds.
     */
    private  SourceProxy.IItems[] setupSystem(SystemData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                EMPTY_ITEM
                ,TITLE_ITEM
                ,this.createBluetoothValueItem(application.getString(R.string.rated_voltage), "0.1V", String.valueOf(data.getVoltage()), Adders.Category.READ_WRITE_RATED_VOLTAGE, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.rated_current), "0.1A", String.valueOf(data.getCurrent()), Adders.Category.READ_WRITE_RATED_CURRENT, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.sleep_delay), "s", String.valueOf(data.getSleepDelay()), Adders.Category.READ_WRITE_SLEEP_DELAY, Character.class, 0, 65535, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.shutdown_delay), "s", String.valueOf(data.getShutDelay()), Adders.Category.READ_WRITE_SHUT_DOWN_DELAY, Character.class, 0, 65535, data.getPassword())


                ,this.createBluetoothValueItem(application.getString(R.string.full_latency), "s", String.valueOf(data.getFullDelay()), Adders.Category.READ_WRITE_FULL_DELAY, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.fully_charged), "mV", String.valueOf(data.getFullVoltage()), Adders.Category.READ_WRITE_FULL_VOLTAGE, Character.class, 0, 5000, data.getPassword())
                ,this.createBluetoothValueItem(application.getString(R.string.fully_current), "mA", String.valueOf(data.getFullCurrent()), Adders.Category.READ_WRITE_FULL_CURRENT, Character.class, 0, 5000, data.getPassword())

                ,this.createBluetoothValueItem(application.getString(R.string.current_threshold), "mA", String.valueOf(data.getCurrentThreshold()), Adders.Category.READ_WRITE_CURRENT_THRESHOLD, Character.class, 0, 5000, data.getPassword())
        };
    }

    /**
     * Builds fresh row objects instead of the shared statics, so setup's title loop marks nothing
     * here. When the data is the BatteryInfoData.Empty sentinel, the list stays empty and an empty
     * array is returned.
     */
    private  SourceProxy.IItems[] setupBattery(BatteryInfoData data){
        final List<SourceProxy.IItems> list = new ArrayList<>();
        final Context application = UIApplication.getApplication();
        if(data != BatteryInfoData.Empty){
            list.add(SourceProxy.SimpleItem.setup("",R.layout.list_item));
            // The serial and bt rows pass an extra trailing int (1 and 2) to SimpleItem.setup. The
            // other info rows omit it.
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.battery_sn),R.layout.battery_list_info_item, data.getSerial(),1));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.manufacturer),R.layout.battery_list_info_item, data.getManufacturer()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.manufacturer_model),R.layout.battery_list_info_item, data.getModel()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.customer_name),R.layout.battery_list_info_item, data.getCustomerName()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.customer_model),R.layout.battery_list_info_item, data.getCustomerModel()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.version_date),R.layout.battery_list_info_item, data.getProductionDate()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.design_cycle_times),R.layout.battery_list_info_item, data.getDesignCount()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.cycle_times),R.layout.battery_list_info_item, data.getCount()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.full_capacity),R.layout.battery_list_info_item, data.getMostCapacity()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.design_capacity),R.layout.battery_list_info_item, data.getCapacity()));

            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.max_uncharged_time),R.layout.battery_list_info_item, data.getMostDate()));
            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.recently_uncharged_time),R.layout.battery_list_info_item, data.getLastData()));

            list.add(SourceProxy.SimpleItem.setup(application.getString(R.string.bt),R.layout.battery_list_info_item, data.getBT(),2));

            // Second header, with two columns: time and events. It is a new instance rather than
            // TITLE_ITEM, so it never receives status 1.
            SourceProxy.SimpleItem item = SourceProxy.SimpleItem.setup(R.layout.list_item_tab_title_02, new String[]{application.getString(R.string.time), application.getString(R.string.events)});
            list.add(item);

            // Events are paired with times by index, and the times array decides the row count.
            // For example, with 3 times and 2 events, the third row gets an empty event. Extra
            // events beyond the times length are not shown.
            if(data.getTimes().length > 0) {
            final String[] times = data.getTimes();
               final String[] events = data.getEvents();
               for(int index = 0;index < times.length; index++){
                    item = SourceProxy.SimpleItem.setup(times[index],R.layout.battery_list_event_item, index < events.length ? events[index] : "");
                    list.add(item);
                }
               // After the loop, item refers to the last event row. Marking it with 2 matches what
               // setup later does to the final array element.
               item.setStatus(2);
            }
            else{
               // When no times are recorded, a single blank event row with status 2 keeps the
               // section from ending right at the header.
               list.add(SourceProxy.SimpleItem.setup("",R.layout.battery_list_event_item, "",2));
            }
        }

        // Passing a zero-length array lets toArray allocate a result of the exact list size.
        return list.toArray(new SourceProxy.IItems[0]);
    }
    /**
     * A single password row whose current value is the stored password. It is an Integer with min
     * and max both set to 4, and the row's own password argument is an empty string.
     */
    private  SourceProxy.IItems[] setupPassword(PassInfoData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                BluetoothValueItem.setup(R.layout.list_password_item, application.getString(R.string.password_change), "", application.getString(R.string.setting), data.getPassword(), Adders.Category.BMS_PASSWORD.getCode(), Integer.class, 4, 4, "")
        };
    }

    /**
     * A single file-selection row with empty name, unit, button text and value. It is tied to the
     * READ_WRITE_SN code as a String with min and max of 4.
     */
    private  SourceProxy.IItems[] setupFirmware(FirmwareData data){
        return new SourceProxy.IItems[]{
                BluetoothValueItem.setup(R.layout.file_list_select_button, "", "", "", "", Adders.Category.READ_WRITE_SN.getCode(), String.class, 4, 4, "")
        };
    }


    /**
     * Three rows: the board code as a String limited to 16–32, the version as a Float under the
     * RESERVE2 code with limit 2, and the manufacturer model as a Float limited to 12–24. Only the
     * first row has a visible name.
     */
    private  SourceProxy.IItems[] setupControl(ControlItemData data){
        final Context application = UIApplication.getApplication();
        return new SourceProxy.IItems[]{
                BluetoothValueItem.setup(R.layout.list_production_plate2, application.getString(R.string.production_plate),"", application.getString(R.string.setting), data.getBtCode(), Adders.Category.READ_WRITE_BT_CODE.getCode(), String.class, 16, 32, "")
                ,BluetoothValueItem.setup(R.layout.list_version_item, "","", application.getString(R.string.setting), data.getVersion(), Adders.Category.RESERVE2.getCode(), Float.class, 2, 2, "")
                ,BluetoothValueItem.setup(R.layout.list_manufacture_item, "","", application.getString(R.string.setting), data.getManufacturerModel(), Adders.Category.READ_WRITE_MANUFACTURE_MODEL.getCode(), Float.class, 12, 24, "")
        };
    }

}
