/*
 * Holds one promotion: a percentage off one product between two dates. The dates are kept raw and
 * converted by Utils.dateFromServer when read.
 */
package elsalor.autotrac.mobile.elsalor.model;

import elsalor.autotrac.mobile.elsalor.util.Utils;

/**
 * A promotion of one product; dates travel as "yyyy-M-dT03:00:00".
 */
public class Sale {
    public int code;
    public int productCode;
    public double percentOff;
    public String initialDate = "";
    public String finalDate = "";
    public Product product;

    public int getCode() {
        return code;
    }

    public Product getProduct() {
        return product;
    }

    public double getPercentOff() {
        return percentOff;
    }

    /**
     * Both getters convert on each call, so the raw server strings stay as they came.
     */
    public String getInitialDate() {
        return Utils.dateFromServer(initialDate);
    }

    public String getFinalDate() {
        return Utils.dateFromServer(finalDate);
    }
}
