package xt.crm.mobi.pinyin.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PinyinConverterTest {

    @Test
    public void initialsOfGbkTextWithAsciiLowerCased() {
        assertEquals("zgbj", PinyinConverter.toPinyinInitials("中国北京"));
        // Each Han character becomes one lower-case initial; ASCII letters are lower-cased, and
        // spaces and punctuation pass through unchanged.
        assertEquals("hello sj abc!", PinyinConverter.toPinyinInitials("Hello 世界 ABC!"));
        // first character of each initial's block in GB2312 level 1, and the end of level 1
        assertEquals("abcdefghjklmnopqrstwxyzz", PinyinConverter.toPinyinInitials("啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座"));
        // last character of the block before each
        assertEquals("lmnoqrstwxy", PinyinConverter.toPinyinInitials("络穆诺沤群弱所唾误迅孕"));
        // level 2 (by radical) and the GBK extension areas
        assertEquals("cjwq", PinyinConverter.toPinyinInitials("亍丌兀亓"));
        assertEquals("lqtc", PinyinConverter.toPinyinInitials("両丠燙燦"));
        assertEquals("lxbq", PinyinConverter.toPinyinInitials("癆癇鱉齊"));
        // Null gives an empty string, the same as empty input.
        assertEquals("", PinyinConverter.toPinyinInitials(null));
        assertEquals("", PinyinConverter.toPinyinInitials(""));
    }
}
