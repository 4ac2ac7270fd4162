/*
 * Checks two utility classes under Robolectric: BitFlags reports set bits as their mask values,
 * and ValidateUtils judges phone numbers, passwords and QQ numbers and masks strings.
 */
package com.ixnetro.lot.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void bitFlagsReportMasksNotIndexes() {
        // 10 is binary 1010, so the expected list holds the masks 2 and 8 rather than the bit
        // indexes 1 and 3.
        assertEquals(Arrays.asList(2, 8), BitFlags.getSetBits(10, 4));
        assertTrue(BitFlags.hasBit4(4 | 1));
        assertFalse(BitFlags.hasBit8(4 | 16));
        assertTrue(BitFlags.hasBit64(64));
    }

    @Test
    public void validateUtilsRules() {
        assertTrue(ValidateUtils.isValidPhone("13812345678"));
        assertFalse(ValidateUtils.isValidPhone("12812345678"));
        assertFalse(ValidateUtils.isValidPassword("12345"));
        assertTrue(ValidateUtils.isValidQq("10001"));
        assertFalse(ValidateUtils.isValidQq("01234"));
        // Two characters are kept at each end of "abcdef", and the middle two become stars; a null
        // input gives an empty string.
        assertEquals("ab**ef", ValidateUtils.maskString("abcdef", 2, 2));
        assertEquals("", ValidateUtils.maskString(null, 2, 2));
    }
}
