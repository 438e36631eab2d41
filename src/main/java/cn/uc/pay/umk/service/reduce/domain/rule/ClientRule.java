/*
 * Holds one client-side reduction and rebate rule as a mutable bean: a privilege id, the rebate
 * type and value, a cap on the rebate, a map of reduction amounts by string key, and the zone,
 * channel and pay-type lists the rule covers, plus two independent boolean flags. Every field is
 * read and written only through plain accessors, with no validation or defaults. The setters store
 * the list and map references they are given, so later changes by the caller show through the
 * getters. toString renders every field for logging.
 */
package cn.uc.pay.umk.service.reduce.domain.rule;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ClientRule {

    /**
     * Boxed, so it reads as null until setPrivilegeId is called, and callers that unbox it must
     * check for that first.
     */
    private Long privilegeId;

    /** 返利类型 */
    private Integer rebateType;

    /** 返利金额 */
    private Integer rebateValue;

    /** 返利区域 */
    private List<String> zone;

    /** 是否为FO上的区域 */
    private boolean isFo;

    /** 直减金额 */
    private Map<String, Long> reduction;

    /** 渠道 */
    private List<String> channelId;

    /** 支付方式 */
    private List<String> payType;

    /**
     * Kept apart from isFo, with its own setter and getter; nothing in this class derives one flag
     * from the other.
     */
    private boolean currentUserFo;

    /**
     * 最多返利数额
     * */
    private BigDecimal rebateMaxValue;

    public Long getPrivilegeId() {
        return privilegeId;
    }

    public void setRebateType(Integer rebateType) {
        this.rebateType = rebateType;
    }

    public void setPrivilegeId(Long privilegeId) {
        this.privilegeId = privilegeId;
    }

    public void setRebateMaxValue(BigDecimal rebateMaxValue) {
        this.rebateMaxValue = rebateMaxValue;
    }

    public void setZone(List<String> zone) {
        this.zone = zone;
    }

    public void setReduction(Map<String, Long> reduction) {
        this.reduction = reduction;
    }

    /**
     * Writes the field isFo; together with isFo() this exposes a bean property named "fo".
     */
    public void setFo(boolean fo) {
        isFo = fo;
    }

    public Integer getRebateType() {
        return rebateType;
    }

    public void setRebateValue(Integer rebateValue) {
        this.rebateValue = rebateValue;
    }

    public void setChannelId(List<String> channelId) {
        this.channelId = channelId;
    }

    public void setCurrentUserFo(boolean currentUserFo) {
        this.currentUserFo = currentUserFo;
    }

    public Integer getRebateValue() {
        return rebateValue;
    }

    public void setPayType(List<String> payType) {
        this.payType = payType;
    }

    public List<String> getZone() {
        return zone;
    }

    public boolean isFo() {
        return isFo;
    }

    public Map<String, Long> getReduction() {
        return reduction;
    }

    public List<String> getChannelId() {
        return channelId;
    }

    public List<String> getPayType() {
        return payType;
    }

    public boolean isCurrentUserFo() {
        return currentUserFo;
    }

    public BigDecimal getRebateMaxValue() {
        return rebateMaxValue;
    }

    @Override
    public String toString() {

        // Prints fields in declaration order after a fixed prefix; null fields print as "null",
        // and the lists and map use their own toString.
        return "ClientRulePojo :" + "privilegeId=" + privilegeId + ", rebateType=" + rebateType + ", rebateValue="
                + rebateValue + ", zone=" + zone + ", isFo=" + isFo + ", reduction=" + reduction + ", channelId="
                + channelId + ", payType=" + payType + ", currentUserFo=" + currentUserFo + ", rebateMaxValue="
                + rebateMaxValue;
    }

}
