package com.jalbetia.intelligentarbagecollection.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

    /** The orderBy codes of the shop sort picker (R.array.orderByOne), by position. */
    public static List<String> getOnetList() {
        return Arrays.asList("1", "2", "3");
    }

    /** Rounds half up to 2 decimals. */
    public static double formatTwo(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
