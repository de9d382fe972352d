/*
 * Pairs a ResolveInfo with a float weight so a list of them can be sorted by weight. Ordering,
 * equality and hashing look only at the weight, and toString prints the weight's exact binary
 * value.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Wrapper class for holding a "ResolveInfo" and its weight
 * Implements "Comparable" to simplify sorting
 */
public final class WeightedResolveInfo implements Comparable {

    /**
     * Public and mutable, so a wrapper's sort key can change after it is placed in a sorted or
     * hashed collection.
     */
    public float weight;
    final ActivityHistoryModel chooser;
    public final ResolveInfo resolveInfo;
    
    public WeightedResolveInfo(ActivityHistoryModel chooser, ResolveInfo resolveInfo) {
        this.chooser = chooser;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(Object another) {
        // Subtracts this weight's bits from the other's, so for weights of 0 or more a higher
        // weight sorts first, since larger such floats have larger bit patterns. Example: this 2.0
        // and another 1.0 give a negative result, so 2.0 comes first.
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        // Two wrappers with the same weight are equal even when their ResolveInfo or chooser
        // differ.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal of a float shows its exact binary value; 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
    
}
