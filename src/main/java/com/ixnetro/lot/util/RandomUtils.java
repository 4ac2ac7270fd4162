/*
 * Draws lists of distinct random integers by rejection: each draw is kept only if it is new and
 * allowed.
 */
package com.ixnetro.lot.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义随机数工具类, 生成无重复数字的整数列表
 */
public class RandomUtils {

    /**
     * Values fall in min to max inclusive. number must not exceed max - min + 1, because the loop
     * ends only once that many distinct values have been found.
     */
    public static List<Integer> randomDistinct(int min, int max, int number) {
        List<Integer> numberArrs = new ArrayList<>();
        Random rad = new Random();
        while (numberArrs.size() < number) {
            int num = rad.nextInt(max - min + 1) + min;
            if (!numberArrs.contains(num)) {
                numberArrs.add(num);
            }
        }
        return numberArrs;
    }

    public static List<Integer> randomExcluding(int max, int number, List<Integer> targetIndexs) {
        List<Integer> numberArrs = new ArrayList<>();
        Random rad = new Random();
        while (numberArrs.size() < number) {
            // Values fall in 0 to max - 1 and must not appear in targetIndexs, so number can be at
            // most the count of values left in that range.
            int num = rad.nextInt(max);
            if (!numberArrs.contains(num) && !targetIndexs.contains(num)) {
                numberArrs.add(num);
            }
        }
        return numberArrs;

    }
}
