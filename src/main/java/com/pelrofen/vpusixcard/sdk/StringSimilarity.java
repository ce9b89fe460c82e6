/*
 * Scores how alike two strings are as 1 minus the edit distance over the longer length, rounded to
 * three decimals. Characters are compared with a rule that ignores ASCII case. For example, "abc"
 * against "abd" has distance 1 and length 3, which gives 0.667.
 */
package com.pelrofen.vpusixcard.sdk;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringSimilarity {

    private static int min(int one, int two, int three) {
        // min(one, two) is stored back into one, which is then compared with three.
        return (one = one < two ? one : two) < three ? one : three;
    }

    private static int editDistance(String str1, String str2) {
        //该算法的主要思路是：首先初始化字符串str1长度加1为行，字符串str2长度加1为列的操作距离的二维数组dif[i][j]，
        //其中的值代表着将第一个字符串的前i个字符转化为第二个字符串的前j个字符时的操作数。
        //然后通过一个字符间的比较，逐步获取当前轨迹下的操作数，并选取其中最小的值。
        int len1 = str1.length();
        int len2 = str2.length();
        if (len1 == 0) {
            return len2;
        }
        if (len2 == 0) {
            return len1;
        }
        int[][] dif = new int[len1 + 1][len2 + 1];
        //first operation,addition
        for (int a = 0; a <= len1; a++) {
            dif[a][0] = a;
        }
        //second operation,addition
        for (int a = 0; a <= len2; a++) {
            dif[0][a] = a;
        }
        //current operation
        for (int i = 1; i <= len1; i++) {
            for (int j = 1; j <= len2; j++) {
                char char1 = str1.charAt(i - 1);
                char char2 = str2.charAt(j - 1);

                int mintemp;
                // Any two chars 32 apart count as equal. That covers ASCII case pairs such as 'a'
                // and 'A', and also pairs such as '@' and '`'.
                if ((char1 == char2)
                        || (char1 == char2 + 32) //一个大写，一个小写
                        || (char2 == char1 + 32)) {
                    mintemp = 0;
                } else {
                    mintemp = 1;
                }
                // The three choices are deletion, insertion, and substitution (free when the chars
                // match).
                dif[i][j] = min(dif[i - 1][j] + 1, dif[i][j - 1] + 1, dif[i - 1][j - 1] + mintemp);
            }
        }
        return dif[len1][len2];
    }

    public static double similarity(String str1, String str2) {
        int len;
        //聚集两个String长度的最大值
        len = str1.length() > str2.length() ? str1.length() : str2.length();
        int etDistance = editDistance(str1, str2);
        Double temp = 1 - (double) etDistance / len;
        return roundToThreeDecimals(temp);
    }

    public static double roundToThreeDecimals(double d) {
        // Locale.US keeps '.' as the decimal separator so Double.valueOf can parse the text. For
        // example, 0.6666 formats to ".667" and parses to 0.667.
        DecimalFormat decimalFormat = new DecimalFormat("#.000", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(decimalFormat.format(d));
    }

    /**
     * Prints one sample score to standard output.
     */
    public static void main(String args[]) {
        System.out.println("相似度："+similarity("aStddeel", "Steel Pipe"));
    }
}
