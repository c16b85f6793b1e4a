/*
 * Builds the current and the next serial number from one whose last four characters are digits.
 * The prefix before those digits is kept, and the number is formatted as four digits and
 * incremented, wrapping from 9999 to 0. Both strings are then padded with spaces or cut to exactly
 * 24 characters. Bad input returns null, except null input, which throws from Pattern.matcher
 * before the try.
 */
package com.obvilor.app.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerialNumberProcessor {

    /**
     * 处理序列号
     *
     * @param serialNumber 序列号，末尾4位为数字
     * @return SerialNumberResult 包含当前序列号和下一个序列号
     */
    public static SerialNumberResult processSerialNumber(String serialNumber) {
        // 正则表达式匹配末尾4位数字
        Pattern pattern = Pattern.compile("\\d{4}$");
        Matcher matcher = pattern.matcher(serialNumber);

        // Needs four trailing digits and at least one character before them; for example "1234"
        // and "AB12" both return null.
        if (!matcher.find() || serialNumber.length() < 5) {
            System.out.println("格式错误，修改失败");
            return null;
        }

        try {
            // 提取前缀和最后4位数字
            String prefix = serialNumber.substring(0, serialNumber.length() - 4);
            String lastFourStr = serialNumber.substring(serialNumber.length() - 4);
            // The regex guarantees digits here, so parsing gives 0 to 9999.
            int lastFourNum;

            // 处理非数字情况（极端情况）
            try {
                lastFourNum = Integer.parseInt(lastFourStr);
            } catch (NumberFormatException e) {
                lastFourNum = 1;
            }

            // 生成当前序列号（统一格式化）
            String currentSerial = String.format("%s%04d", prefix, lastFourNum).trim();
            // 用空格填充至24位
            String formattedCurrentSerial = String.format("%-24s", currentSerial);

            // 生成下一个序列号（超过9999归零）
            lastFourNum = (lastFourNum + 1 > 9999) ? 0 : lastFourNum + 1;
            // Example: "AB-0042" gives next "AB-0043", and "X9999" wraps to "X0000".
            String nextSerial = String.format("%s%04d", prefix, lastFourNum).trim();
            // 用空格填充至24位（与当前序列号格式一致）
            String formattedNextSerial = String.format("%-24s",nextSerial);

            // 超过24位则截断
            formattedNextSerial = formattedNextSerial.length() > 24 ?  formattedNextSerial.substring(0, 24) :  formattedNextSerial;
            // A 30-character serial has a 26-character prefix, so the cut to 24 drops the four
            // digits entirely.
            formattedCurrentSerial = formattedCurrentSerial.length() > 24 ? formattedCurrentSerial.substring(0, 24) : formattedCurrentSerial;

            return new SerialNumberResult(formattedCurrentSerial, formattedNextSerial);

        } catch (Exception e) {
            System.out.println("处理序列号时出错");
            return null;
        }
    }

    /**
     * 封装结果的类
     */
    public static class SerialNumberResult {
        /**
         * Both fields are always exactly 24 characters long.
         */
        public final String current;
        public final String next;

        public SerialNumberResult(String current, String next) {
            this.current = current;
            this.next = next;
        }
    }

}
