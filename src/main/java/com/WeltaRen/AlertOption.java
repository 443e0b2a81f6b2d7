/*
 * Serializable holder for two integer options, ckwurao and ckVioce, both starting at 0; toString
 * prints both values.
 */
package com.WeltaRen;

import java.io.Serializable;

public class AlertOption implements Serializable {
    private static final long serialVersionUID = -2300987978907601836L;
    public int ckwurao = 0;
    public int ckVioce = 0;
    @Override
    public String toString() {
        return "AlertOption [ckwurao=" + ckwurao + ", ckVioce=" + ckVioce
                + "]";
    }
    
    
}
