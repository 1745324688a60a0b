/*
 * Plain JUnit checks that SplitUtils.Splitter.split returns the text pieces and each matched
 * delimiter in text order, with no empty pieces between adjacent delimiters. It also checks that
 * null or empty delimiters are ignored, that null text gives an empty list, and that overlapping
 * delimiters lose no characters.
 */
package com.controller;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class SplitUtilsTest {

    @Test
    public void keepsDelimitersInTextOrder() {
        String text = "请阅读《服务协议》和《隐私政策》";
        assertEquals(Arrays.asList("请阅读", "《服务协议》", "和", "《隐私政策》"),
                SplitUtils.Splitter.split(text, "《隐私政策》", "《服务协议》"));
        assertEquals(Arrays.asList("a", ",", "b", ",", ",", "c"), SplitUtils.Splitter.split("a,b,,c", ","));
        assertEquals(Collections.singletonList("abc"), SplitUtils.Splitter.split("abc", null, "", "x"));
        assertEquals(Collections.emptyList(), SplitUtils.Splitter.split(null, ","));
    }

    @Test
    public void overlappingDelimiterLosesNoText() {
        assertEquals(Arrays.asList("x", "ab", "c"), SplitUtils.Splitter.split("xabc", "ab", "b"));
    }
}
