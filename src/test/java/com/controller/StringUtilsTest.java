/*
 * Robolectric tests that fix the behaviour of the StringUtils helpers. They cover blank checks
 * that treat the text null as blank, MD5 and hex conversion, padding with an inserted marker,
 * capitalization, removal of substrings, and integer parsing with fallbacks.
 */
package com.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void nullEmptyAndTheTextNullAreBlank() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(""));
        // The four-letter text null counts as blank, and emptyIfNull also maps it to empty text.
        assertTrue(StringUtils.isBlank("null"));
        assertFalse(StringUtils.isBlank("x"));
        assertEquals("", StringUtils.emptyIfNull("null"));
        // The default need not be a string: 5 comes back as "5".
        assertEquals("5", StringUtils.defaultIfEmpty(null, 5));
        assertEquals("a", StringUtils.defaultIfEmpty("a", 5));
        assertTrue(StringUtils.anyBlank("a", null));
        assertFalse(StringUtils.anyBlank("a", "b"));
        assertTrue(StringUtils.equalsNonEmpty("a", "a"));
        // Two equal texts still fail when both are blank by the same rule.
        assertFalse(StringUtils.equalsNonEmpty("null", "null"));
    }

    @Test
    public void md5IsUtf8HexAndShortIsItsMiddle16() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.md5("abc"));
        // This value only matches when the Chinese text is encoded as UTF-8 before hashing.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", StringUtils.md5("中文"));
        // md5Short keeps characters 8 to 23 of the 32-digit hash, which are its middle 16 hex
        // digits.
        assertEquals("3cd24fb0d6963f7d", StringUtils.md5Short("abc"));
    }

    @Test
    public void hexRoundTripsTwoDigitsPerByte() {
        byte[] bytes = {0, 10, (byte) 0xFF, 0x7F, (byte) 0x80};
        // Each byte becomes two lowercase digits, with a leading zero below 16, and negative bytes
        // such as 0x80 are read as unsigned.
        assertEquals("000aff7f80", StringUtils.toHex(bytes));
        assertEquals("", StringUtils.toHex(null));
        assertArrayEquals(bytes, StringUtils.hexToBytes("000aff7f80"));
        assertArrayEquals(new byte[]{0x3F}, StringUtils.hexToBytes("3f"));
        // Uppercase digits are accepted and an odd trailing digit is dropped, so ABC decodes to
        // the single byte 0xAB.
        assertArrayEquals(new byte[]{(byte) 0xAB}, StringUtils.hexToBytes("ABC"));
    }

    @Test
    public void padsWithZerosThenInserts() {
        // 5 is padded with zeros to width 3, and the marker is then appended, giving 005-.
        assertEquals("005-", StringUtils.padLeft("5", 3, "-"));
        assertEquals("00-5", StringUtils.padAndInsert("5", -2, "0", "-"));
        assertEquals("0-05", StringUtils.padAndInsert("5", 0, "0", "-"));
        // With a positive width the pad character fills the text to 4 characters and the marker
        // goes at the end, as padLeft does.
        assertEquals("xx12|", StringUtils.padAndInsert("12", 4, "x", "|"));
    }

    @Test
    public void capitalizeRemoveAllAndParseInt() {
        assertEquals("Hello", StringUtils.capitalize("hello"));
        assertEquals("A", StringUtils.capitalize("a"));
        assertEquals("Hi", StringUtils.capitalize("Hi"));
        assertEquals("", StringUtils.capitalize(""));
        // A null input comes back as null, whereas removeAll turns null into empty text.
        assertNull(StringUtils.capitalize(null));

        assertEquals("abc", StringUtils.removeAll("a-b_c-", "-", "_"));
        // With nothing to remove the text comes back unchanged.
        assertEquals("abc", StringUtils.removeAll("abc"));
        assertEquals("", StringUtils.removeAll(null, "x"));

        assertEquals(42, StringUtils.parseInt("42"));
        assertEquals(-7, StringUtils.parseInt("-7"));
        assertEquals(0, StringUtils.parseInt(null));
        // Text that is only partly numeric, such as 4x, is rejected as a whole and gives 0, not 4.
        assertEquals(0, StringUtils.parseInt("4x"));
        // Empty text takes the supplied default of 9.
        assertEquals(9, StringUtils.parseIntOrDefault("", 9));
    }
}
