/*
 * Pairs a rule id with a BigDecimal amount and prints both in map form for logging.
 */
package cn.uc.pay.umk.service.reduce.domain.rule;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RuleAmount {
    private Long id;
    private BigDecimal amount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // Goes through a HashMap, so the output looks like {amount=..., id=...}, with key order
        // set by hashing rather than insertion; null values print as "null".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("amount", amount);
        return map.toString();
    }
}
