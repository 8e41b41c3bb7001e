package com.jaltatia.mobile.leviathan.parser.json;

import java.util.Date;

/**
 * A {@link Date} that is serialized in the "yyyyMMddHHmmss" format.
 *
 */
public class YYYYDate extends Date {

    private static final long serialVersionUID = -5569760126089598790L;
    
    public YYYYDate() {
        
    }

    /**
     * Takes epoch milliseconds; the yyyyMMddHHmmss form keeps whole seconds only.
     */
    public YYYYDate(long milliseconds) {
        super(milliseconds);
    }

}
