package com.talmevan.calculator.billing;

/** One subscription plan from the remote config. */
public class PlanItem {
    public int id;
    public String name = "";
    public String description = "";
    /** Store product and base plan ids (Play channel only). */
    public String productId = "";
    public String basePlanId = "";
    public int durationDays;
    public double priceBdt;
    /** "price / period", filled by PurchaseHandler.loadPlans. */
    public String priceLabel = "";
}
