/*
 * Builds random strings one character at a time, each an uppercase letter, a lowercase letter or a
 * digit, with an option to lowercase the whole result.
 */
package com.evnotix.selene.utils;

public class FileNameUtils {

    public static String getRandomChar() {
        String str;
        int hightPos;
        int lowPos;
        // Rounding random()*2 picks case 1 about half the time and case 0 or the digit branch
        // about a quarter each, for example 0.6 rounds to 1 and 1.7 rounds to 2.
        switch ((int) Math.round(Math.random() * 2)) {
            case 0:
                hightPos = 65;
                lowPos = 25;
                // 65 plus round(random()*25) spans 65 to 90, the character codes of 'A' to 'Z'.
                str = String.valueOf((char) (hightPos + Math.round(Math.random() * lowPos)));
                break;
            case 1:
                hightPos = 97;
                lowPos = 25;
                // 97 plus round(random()*25) spans 97 to 122, the character codes of 'a' to 'z'.
                str = String.valueOf((char) (hightPos + Math.round(Math.random() * lowPos)));
                break;
            default:
                lowPos = 9;
                str = String.valueOf(Math.round(Math.random() * lowPos));
        }
        return str;
    }

    public static String getRandomNumOrLetterStr(int length, boolean islower) {
        String str = "";
        for (int i = 0; i < length; i++) {
            str = str + getRandomChar();
        }
        if (islower) {
            return str.toLowerCase();
        }
        return str;
    }

    public static String getRandomNumOrLowerCaseStr(int length) {
        return getRandomNumOrLetterStr(length, true);
    }

}
