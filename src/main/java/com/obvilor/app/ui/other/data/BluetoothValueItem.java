/*
 * Holds one Bluetooth setting row for a list: the title and view type inherited from
 * SourceProxy.SimpleItem, the value name, the action and cmd used when a reply is parsed, the
 * current text value, a Serializable type class that picks a numeric range, and a float min/max
 * window. Items are built through the static setup overloads, which write the fields directly.
 * checkValue tests a candidate string against the range chosen by the type class. checkInputValue
 * tests the stored value against minLength and maxLength.
 */
package com.obvilor.app.ui.other.data;

import com.obvilor.app.utils.SourceProxy;

import java.io.Serializable;

public class BluetoothValueItem extends SourceProxy.SimpleItem{

    private String value_name;//对应值
    private String password;
    /**
     * Every setup overload replaces this default, so it only matters for an instance created with
     * the implicit constructor.
     */
    private Class<? extends Serializable> max_value = Character.class.getClass();
    private String value;
    private String action;//解析时对应的接口
    private short cmd=0;//字段对应cmd
    /**
     * Both default to 0. An item from the first two setup overloads therefore passes
     * checkInputValue only for a value equal to 0, unless setMinLength and setMaxLength widen the
     * window.
     */
    private float minLength=0,maxLength=0;

    /**
     * 构建实体类
     */
    public static BluetoothValueItem setup(int viewType,String title,String value_name,String action,short cmd){
        BluetoothValueItem valueItem=new BluetoothValueItem();
        valueItem.title=title;
        valueItem.viewType=viewType;
        valueItem.value_name=value_name;
        valueItem.value="";
        valueItem.action=action;
        valueItem.cmd=cmd;
        // The short overload always starts with an empty value and the Short range of -32768 to
        // 32767 for checkValue.
        valueItem.max_value=Short.class;
        return valueItem;
    }
    public static BluetoothValueItem setup(int viewType, String title, String value_name, String action, String value, short cmd, Class<? extends Serializable> max_value) {
        BluetoothValueItem valueItem=new BluetoothValueItem();
        valueItem.title=title;
        valueItem.viewType=viewType;
        valueItem.value_name=value_name;
        valueItem.value=value;
        valueItem.action=action;
        valueItem.cmd=cmd;
        valueItem.max_value=max_value;
        return valueItem;
    }

    public static BluetoothValueItem setup(int viewType, String title, String value_name, String action, String value, short cmd, Class<? extends Serializable> max_value,float minLength,float maxLength, String password) {
        BluetoothValueItem valueItem=new BluetoothValueItem();
        valueItem.title=title;
        valueItem.viewType=viewType;
        valueItem.value_name=value_name;
        valueItem.value=value;
        valueItem.action=action;
        valueItem.cmd=cmd;
        valueItem.max_value=max_value;
        valueItem.minLength=minLength;
        valueItem.maxLength=maxLength;
        valueItem.password=password;
        return valueItem;
    }

    public float getMinLength() {
        return minLength;
    }

    public void setMinLength(float minLength) {
        this.minLength = minLength;
    }

    public String getPassword() {
        return password;
    }

    public Class<? extends Serializable> getMaxValue(){
        return max_value;
    }

    public String getValue() {
        return value;
    }


    public void setValue(String s) {
        this.value=s;
    }
    public boolean checkValue(String my_value) {
        try {
            // strTransInt turns a minus sign into a negative int, so "-100" becomes -100 before
            // the range test.
            int value=strTransInt(my_value);
            int h_value = Integer.MAX_VALUE;
            int l_value = 0;
            // Example: with Short.class, "40000" is above 32767 and returns false, while "-5"
            // passes. Character allows 0 to 65535, Long and Float accept every int, and any other
            // class accepts only non-negative ints.
            if (max_value.equals(Character.class)){
                h_value=65535;
                l_value=0;
            }else if (max_value.equals(Short.class)){
                h_value=32767;
                l_value=-32768;
            }else if(max_value.equals(Long.class)||max_value.equals(Float.class)){
                h_value=Integer.MAX_VALUE;
                l_value=Integer.MIN_VALUE;
            }else{
                h_value= Integer.MAX_VALUE;
                l_value=0;
            }
            return value >= l_value && value <= h_value;
        } catch (Exception e) {
            toString();
            return true;
        }

    }
    public boolean checkInputValue(){

        try {
            float minLength=this.minLength,maxLength=this.maxLength,value;

            // Short and Float are parsed as floats, so "2.5" with bounds 0 to 10 passes. Every
            // other type needs an integer string, so "2.5" throws and the catch returns false.
            if (max_value.equals(Short.class)||max_value.equals(Float.class)){
                value=Float.parseFloat(getValue());
            }else{
                value=Integer.parseInt(getValue());
            }

            return value <= maxLength && value >= minLength;
        } catch (Exception e) {
            toString();
            return false;
        }
    }

    /**
     * Removes every '-' and negates the remaining number. A string with no minus goes straight to
     * Integer.parseInt, which throws NumberFormatException on non-digits or on values beyond the
     * int range.
     */
    public static int strTransInt(String my_string){
        if (my_string.contains("-")){
            return -Integer.parseInt(my_string.replace("-",""));
        }
        return Integer.parseInt(my_string);
    }

    public String getAction() {
        return action;
    }

    public short getCmd() {
        return cmd;
    }

    public String getValueName() {
        return value_name;
    }

    public float getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(float maxLength) {
        this.maxLength = maxLength;
    }
}
