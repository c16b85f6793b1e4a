/*
 * Turns raw cell voltages into numbered, colored entries and marks the lowest and highest cells.
 */
package com.obvilor.app.data.type;

import android.graphics.Color;

import java.io.Serializable;

public  interface ISingleVoltage extends Serializable {

    int getIndex();
    int getColor();
    int getValue();

    /**
     * Returns an empty array when buffer holds fewer than count values; otherwise it builds one
     * entry per cell, indexed from 1. The highlight pass runs only when rawMin and rawMax differ,
     * but it compares cells against the min and max found in the first count values. For buffer
     * {3300, 3350, 3300}, cells 1 and 3 get 0xff009a98 and cell 2 gets red.
     */
    static ISingleVoltage[] getBattery(int count, int[] buffer,int rawMin, int rawMax){
        if (buffer.length<count) return new ISingleVoltage[0];
        SingleVoltage[] result = new SingleVoltage[count];
        int max = 0;
        int min = (int) 4e8 ;
        for (int index=0;index<count; index++){
            int item = buffer[index];
            min = Math.min(min,item);
            max = Math.max(max,item);
            result[index] =  new SingleVoltage(index+1,Color.BLACK,buffer[index]);
        }

        // highlight the lowest and highest cell voltages
        if (rawMin!=rawMax){
            for (int index=0;index<count;index++){
                SingleVoltage item =
                        result[index];
                // Min is tested first, so a value equal to both min and max gets the min color.
                if (item.getValue() == min){
                    item.setColor(0xff009a98);
                }else if(item.getValue() == max){
                    item.setColor(Color.RED);
                }
                else{
                    item.setColor(Color.BLACK);
                }
            }
        }
        return result;
    }

    class SingleVoltage implements ISingleVoltage{

        private final int index ;
        private int color ;
        private final int value;

        public SingleVoltage(int index,int color,int value){
            this.index = index;
            this.color = color;
            this.value = value;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public int getColor() {
            return color;
        }

        public void setColor(int color){
            this.color = color ;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

}
