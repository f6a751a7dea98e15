/*
 * Holds one priced usage tier, with its sku, unit count, cost and display size, as built by
 * FeatureTiers from plan JSON.
 */
package com.ixderex.dashboard.model.usage;

import java.io.Serializable;

public class UsageTier implements Serializable {
    private String sku = "";
    private int units = 0;
    private double cost = 0.00d;
    private String size = "";

    /**
     * Cost of one unit: a cost of 10.0 over 100 units gives 0.1; with zero or fewer units the
     * whole cost is returned.
     */
    public double getUnitCost() {
        if (units > 0)
            return cost / units;
        return cost;
    }
    public double getCost() {
        return cost;
    }
    public String getSku() {
        return sku;
    }
    public String getSize() { return size; }
    public Integer getUnits() { return units; }

    public void setCost(Double cost) {
        this.cost = cost;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public void setSku(String sku) {
        this.sku = sku;
    }
    public void setUnits(Integer units) {
        this.units = units;
    }

    public String toString() {
        return "Sku: " + getSku() + " :: Size: " + getSize()
               + " :: Units: " + getUnits() + " :: Cost: " + getCost();
    }
}
