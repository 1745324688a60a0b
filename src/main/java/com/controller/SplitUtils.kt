/*
 * Breaks a string into the text between delimiters and the delimiters themselves. split records a
 * MatchRange for every occurrence of each delimiter, sorts them by start with StartComparator,
 * then walks them with a cursor. For each range it emits the gap before it and the range itself,
 * skipping ranges that begin inside text already emitted. A null input gives an empty list; if an
 * exception occurs it is logged and the entries added so far are returned.
 */
package com.controller

public class SplitUtils {
    companion object Splitter {

        /**
         * Splits [s] at every occurrence of the given delimiters. The delimiters are kept as
         * entries of their own, and all entries follow the order in which they appear in [s].
         */
        fun split(s: String?, vararg args: String?): List<String> {
            return mutableListOf<String>().apply {
                if (s != null) {
                    try {
                        val list =  mutableListOf<MatchRange>()
                        args.forEach {
                            // an empty delimiter would match at the same index forever
                            if (it != null && it.isNotEmpty()) {
                                var ptr = 0
                                while (true) {
                                    // Searching resumes past the previous match, so one
                                    // delimiter's occurrences never overlap: "aaa" split by "aa"
                                    // yields a single range, 0..2. A miss sets ptr to -1, which
                                    // ends the loop.
                                    ptr = s.indexOf(it, ptr, ignoreCase = false)
                                    if (-1 != ptr) {
                                        ptr += it.length
                                        list.add(MatchRange(ptr - it.length, ptr))
                                    }
                                    if (ptr < 0) {
                                        break
                                    }
                                }
                            }
                        }
                        // The sort is stable, so ranges with the same start keep the order of
                        // args. With s = "a<=b" and args "<=", "<", the range 1..3 comes before
                        // 1..2, so "<=" is emitted and "<" is skipped, giving "a", "<=", "b".
                        list.sortWith(StartComparator)
                        var pos = 0
                        val iterator = list.iterator()
                        while (iterator.hasNext()) {
                            val range = iterator.next()
                            if (range.start < pos) continue // overlaps a delimiter already taken
                            if (pos != range.start) {
                                add(s.substring(pos, range.start))
                            }
                            if (range.start != range.end) {
                                add(s.substring(range.start, range.end))
                            }
                            pos = range.end
                        }
                        // Adds the text after the last delimiter, or the whole string when no
                        // delimiter occurs.
                        if (s.length > pos) {
                            add(s.substring(pos))
                        }
                    } catch (e: Throwable) {
                        Log.i(e)
                    }
                }
            }
        }

        class Pair<K, V>(val key: K, val value: V) {

            override fun toString(): String {
                return javaClass.simpleName +"{"+ "k="+ key + ", "+ "v="+ value+ "}"
            }
        }

        class MatchRange(val start: Int, val end: Int) {

            override fun toString(): String {
                return javaClass.simpleName +"{"+ "start="+ start + ", "+ "end="+ end+ "}"
            }
        }

        private object StartComparator: java.util.Comparator<MatchRange> {

            /**
             * Compares start only, so equal starts return 0 and keep their order in the list.
             */
            override fun compare(o1: MatchRange, o2: MatchRange):  Int {
                return if (o1.start > o2.start) 1 else if (o1.start < o2.start) -1 else 0
            }

        }
    }
}
