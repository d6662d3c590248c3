/*
 * Holds a single lookup table from level numbers, written as decimal strings, to rising integer
 * thresholds.
 */
package com.zaldeto.dop.Utilities;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * The double-brace block fills an anonymous HashMap subclass once, when the class loads. Keys
     * are Strings, so LEVELS.get("3") returns 63 while LEVELS.get(3) returns null, and keys
     * outside "0" to "50" also give null. Values rise with every key, from 0 at "0" to 2426 at
     * "50".
     */
    public static final Map<String, Integer> LEVELS = new HashMap<String, Integer>() {
        {
            put("0", 0);
            put("1", 15);
            put("2", 37);
            put("3", 63);
            put("4", 91);
            put("5", 122);
            put("6", 155);
            put("7", 189);
            put("8", 224);
            put("9", 261);
            put("10", 300);
            put("11", 339);
            put("12", 380);
            put("13", 421);
            put("14", 464);
            put("15", 508);
            put("16", 552);
            put("17", 597);
            put("18", 643);
            put("19", 690);
            put("20", 737);
            put("21", 786);
            put("22", 835);
            put("23", 884);
            put("24", 935);
            put("25", 985);
            put("26", 1037);
            put("27", 1089);
            put("28", 1142);
            put("29", 1195);
            put("30", 1249);
            put("31", 1303);
            put("32", 1358);
            put("33", 1414);
            put("34", 1469);
            put("35", 1526);
            put("36", 1583);
            put("37", 1640);
            put("38", 1698);
            put("39", 1756);
            put("40", 1815);
            put("41", 1874);
            put("42", 1934);
            put("43", 1994);
            put("44", 2054);
            put("45", 2115);
            put("46", 2177);
            put("47", 2238);
            put("48", 2300);
            put("49", 2363);
            put("50", 2426);
        }
    };
}
