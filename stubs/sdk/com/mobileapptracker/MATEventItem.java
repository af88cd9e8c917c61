package com.mobileapptracker;

/**
 * Stand-in for the MobileAppTracker SDK's event item: one purchased item of a measured action.
 */
public class MATEventItem {
    public final String item;
    public final int quantity;
    public final double unitPrice;
    public final double revenue;

    public MATEventItem(String item, int quantity, double unitPrice, double revenue) {
        this.item = item;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.revenue = revenue;
    }
}
