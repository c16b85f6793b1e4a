/*
 * Describes a battery-management device for display: its name, connection status, device and
 * battery type versions, battery count, a count read under FOR_COUNT, and a clock reading. Empty
 * stands for no device. It uses the not-connected string as the name, "-" for texts, zeros for
 * counts and status -1. DeviceImp can be built from a name and status alone, which leaves
 * placeholder values. It can also be built from a map of register codes to raw values, which it
 * decodes once in the constructor through BufferDataParser and the battery_type string array.
 * Setters let callers overwrite some fields afterwards.
 */
package com.obvilor.app.data.type;

import com.obvilor.app.R;
import com.obvilor.app.UIApplication;
import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.BufferUtils;
import com.obvilor.app.data.DataConvert;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Map;

public interface IDeviceInfo extends Serializable {

    /**
     * The name is looked up from string resources on every call, and status -1 marks that no
     * device is present.
     */
    IDeviceInfo Empty = new IDeviceInfo() {
        @Override
        public String getName() {
            return UIApplication.getApplication().getString(R.string.device_not_connected);
        }

        @Override
        public String getDeviceVersion() {
            return "-";
        }

        @Override
        public String getSoftVersion() {
            return "-";
        }

        @Override
        public String getBatteryVersion() {
            return "-";
        }

        @Override
        public String getTime() {
            return "-";
        }

        @Override
        public int getBatteryCount() {
            return 0;
        }

        @Override
        public int getBatteryForCount() {
            return 0;
        }

        @Override
        public int getStatus() {
            return -1;
        }
    };

    String getName();
    int getStatus();
    String getDeviceVersion();
    String getSoftVersion();
    String getBatteryVersion();
    int getBatteryCount();
    String getTime();

    int getBatteryForCount();

    class DeviceImp implements IDeviceInfo{

        private  String name ;
        private   String device_ver = "-";
        private   String soft_ver = "-";
        private   String battery_ver = "-";
        /**
         * The constructors here set status to the caller's value, to 1 or to 3; battery_cont stays
         * 0 unless it is decoded or set.
         */
        private int status, battery_cont = 0;
        private String time = "-";

        private int for_count = 0;

        @Override
        public int getBatteryForCount() {
            return for_count;
        }

        @Override
        public String getTime() {
            return time;
        }

        /**
         * Placeholder form: only name and status are set, and every other field keeps its "-" or 0
         * default. IDeviceItem.getReConnect uses this form with status -1.
         */
        public DeviceImp(String name,int status){
            String null_ = UIApplication.getApplication().getString(R.string.device_not_connected);
            this.name = name;
            this.status = status;
        }


        /**
         * Decoding form. An empty map gives status 1 and leaves all defaults. Any entry at all
         * gives status 3 and decodes every field, even when some keys are absent from the map.
         */
        public  DeviceImp(Map<Short, Serializable> buffer,String name){
            String null_ = UIApplication.getApplication().getString(R.string.device_not_connected);
            this.name = name ;
            status = 1;
            if (!buffer.isEmpty()){
                status = 3;
                byte[] bb = (byte[])buffer.get(Adders.Category.DEVICE_VERSION.getCode());
                device_ver = BufferDataParser.DataParserInfo.getVersion(bb);
                int pos = BufferDataParser.getIntValue(buffer,Adders.Category.READ_WRITE_BATTERY_TYPE.getCode());
                // The battery_type resource is indexed only when pos is below
                // DataConvert.BATTERY_TYPE.length; otherwise battery_ver stays "-". For example,
                // pos 2 picks the third string of the resource array.
                if (pos < DataConvert.BATTERY_TYPE.length)
                    battery_ver = UIApplication.getApplication().getResources().getStringArray(R.array.battery_type)[pos];

                battery_cont = BufferDataParser.getIntValue(buffer,Adders.Category.READ_WRITE_BATTERY_COUNT.getCode());
                for_count = BufferDataParser.getIntValue(buffer,Adders.Category.FOR_COUNT.getCode());
                // Turns the three RTC entries into text, or "-" when they cannot be read.
                time = getCheckTime(buffer);
            }
        }

        /**
         * Builds text shaped "year-b-b b:b:b" from three RTC entries. It returns "-" if any entry
         * is missing or is not a byte array. Each array needs at least two bytes, or indexing (and
         * ByteBuffer.getChar) throws.
         */
        private  String getCheckTime(Map<Short, Serializable> data) {
            Serializable serializable_date = data.get(Adders.Category.RTC_YEAR_MOUTH.getCode());
            Serializable serializable_time =  data.get(Adders.Category.RTC_DAY_HOUR.getCode());
            Serializable serializable_time2 =  data.get(Adders.Category.RTC_MINUTE_SECOND.getCode());
            if(serializable_date instanceof byte[] && serializable_time instanceof byte[] && serializable_time2 instanceof byte[]){
                byte[]  date = (byte[])serializable_date;
                byte[] time = (byte[])serializable_time;
                byte[] time2 = (byte[])serializable_time2;
                // The year is a byte offset added to 2022. Bytes are signed, so a stored 0xC8
                // reads as -56 here and in the fields below.
                String year = "" + (2022+date[0]);
                // %02d zero-pads a value, so 5 becomes "05".
                String day = String.format("%02d",(int)date[1]);
                String hour = String.format("%02d",(int)time[0]);
                String minute = String.format("%02d",(int)time[1]);
                // Reads the first two bytes of time2 as one big-endian char and passes it to
                // BufferUtils.charToByte. The first two bytes of that result become the last two
                // fields.
                time2 = BufferUtils.charToByte(
                        ByteBuffer.wrap(time2).getChar()
                );
                String second = String.format("%02d",(int)time2[0]);
                String millsec = String.format("%02d",(int)time2[1]);
                return year+"-"+day+"-"+hour+" "+minute+":"+second+":"+millsec;
            }
            return "-";
        }

        /**
         * Stores the first byte as the battery count and returns the second byte; null or empty
         * input returns 0 and leaves the count alone.
         */
        private int setupBattery(byte [] bb){
            if (bb!= null && bb.length>0){
                battery_cont = bb[0];
                return bb[1];
            }
            return 0;
        }

        /**
         * Splits a char into its high byte and then its low byte, so 0x0A1E gives {0x0A, 0x1E}.
         */
        public static byte[] charToByte(char c){
            byte h = (byte) ((c & 0xff00) >> 8);
            byte l = (byte) (c & 0xff);
            return new byte[]{h,l};
        }

        /**
         * These setters overwrite values decoded by the constructor. There are none for soft_ver,
         * time or for_count.
         */
        public void setStatus(int status){
            this.status = status ;
        }

        public void setBatteryCont(int battery_cont){
            this.battery_cont = battery_cont ;
        }

        public  void setBatteryVer(String ver){
            battery_ver = ver ;
        }

        public void setDeviceVer(String ver){
            device_ver = ver ;
        }

        public void setName(String name){
            this.name = name ;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public String getDeviceVersion() {
            return device_ver;
        }

        /**
         * For DeviceImp this is always "-", because no code here assigns soft_ver.
         */
        @Override
        public String getSoftVersion() {
            return soft_ver;
        }

        @Override
        public String getBatteryVersion() {
            return battery_ver;
        }

        @Override
        public int getBatteryCount() {
            return battery_cont;
        }
    }

}
