/*
 * Splits a string at the first occurrence of a separator into a trimmed key and value; e.g. " a =
 * b=c " with "=" gives key "a" and value "b=c".
 */
package cn.norvanor.imus.util;

public class Pair {

    public String key;
    public String value;

    public Pair() {
    }

    /**
     * @param pair  key=0_1      key = value
     * @param split "="  , "_"
     */
    public Pair(String pair, String split) {
        if (pair == null || split == null)
            return;

        int pos = pair.indexOf(split);

        // With a null argument or no separator present, both fields stay null.
        if (pos >= 0) {
            this.key = pair.substring(0, pos).trim();
            this.value = pair.substring(pos + split.length()).trim();
        }
    }
}
