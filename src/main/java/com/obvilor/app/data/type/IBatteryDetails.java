/*
 * Declares read-only battery detail accessors, with a shared Empty instance that returns fixed
 * placeholders when no details exist.
 */
package com.obvilor.app.data.type;

/**
 * battery details interface
 *
 */
public interface IBatteryDetails {


    /**
     * Every text getter returns the literal "none" and every numeric getter returns 0, so callers
     * of this instance always receive a non-null value.
     */
    IBatteryDetails Empty = new IBatteryDetails() {
        @Override
        public String getSerialNumber() {
            return "none";
        }

        @Override
        public String getManufacture() {
            return "none";
        }

        @Override
        public String getModel() {
            return "none";
        }

        @Override
        public String getCustomerName() {
            return "none";
        }

        @Override
        public String getCustomerModel() {
            return "none";
        }

        @Override
        public String getProductionDate() {
            return "none";
        }

        @Override
        public int getChargeTime() {
            return 0;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public int getDC() {
            return 0;
        }

        @Override
        public int getDesignCount() {
            return 0;
        }

        @Override
        public int getFCC() {
            return 0;
        }

        @Override
        public int getLastChargeTime() {
            return 0;
        }
    };
    String getSerialNumber();

    String getManufacture();

    String getModel();

    String getCustomerName();

    String getCustomerModel();

    String getProductionDate();

    /**
     * In Empty the int accessors all return 0, so 0 is the value to expect when details are
     * absent.
     */
    int getChargeTime();

    int getCount();

    int getDC();

    int getDesignCount();

    int getFCC();

    int getLastChargeTime();
}
