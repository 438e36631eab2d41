/*
 * Holds lower and upper bounds on a count and on an amount. Nothing here checks that a minimum
 * stays at or below its maximum.
 */
package cn.uc.pay.umk.service.reduce.domain.rule;

import java.math.BigDecimal;

public class RuleLimits {
    /**
     * All four bounds are boxed, so an unset bound reads as null rather than 0, and callers that
     * unbox one must check for null first.
     */
    private Integer minCount;
    private Integer maxCount;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMinCount(Integer minCount) {
        this.minCount = minCount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public Integer getMinCount() {
        return minCount;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

}
