package com.cytavel.publicbundle.utils;

/** Checks of user-entered numbers. */
public final class UUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private UUtils() {
    }

    /**
     * A mainland resident ID number: 17 digits and a check character (digit or X, either case)
     * that matches the GB 11643 checksum of the 17 digits.
     */
    public static boolean isIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
