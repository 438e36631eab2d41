/*
 * Carries a reduction result made of two string ids, a tips text and a nested Privilege that pairs
 * a string id with a double value. Only plain getters and setters exist, and privilege stays null
 * until setPrivilege is called.
 */
package cn.uc.pay.umk.service.reduce.domain.rule;

public class ReduceBeanForJyApp {
    private String main_pays;

    private String event_id;

    private Privilege privilege;

    private String tips;

    /**
     * Static nested class, so it can be built without an enclosing instance; its fields are
     * package-private, so code in this package can also reach them directly.
     */
    public static class Privilege{
        String id;
        /**
         * Held as a double, so the amount carries binary floating-point rounding; 0.1, for
         * example, is not stored exactly.
         */
        double value;
        public String getId() {
            return id;
        }
        public double getValue() {
            return value;
        }

        public void setId(String id) {
            this.id = id;
        }


        public void setValue(double value) {
            this.value = value;
        }

    }

    public String getEvent_id() {
        return event_id;
    }

    public String getMain_pays() {
        return main_pays;
    }

    public Privilege getPrivilege() {
        return privilege;
    }

    public String getTips() {
        return tips;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setMain_pays(String main_pays) {
        this.main_pays = main_pays;
    }

    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
