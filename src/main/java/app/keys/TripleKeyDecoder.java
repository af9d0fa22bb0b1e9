package app.keys;

public class TripleKeyDecoder extends TwoArgDecoder {
    // Shifts each code point by three times the key plus its position in the string.
    @Override
    public String decode(String str, char c) {
        int i = 0;
        int[] iArr = new int[str.length()];
        CodeIterator codeIterator = new CodeIterator(str);
        int i2 = 0;
        while (codeIterator.hasNext()) {
            int next = codeIterator.next();
            CharCodec of = CharCodec.of(next);
            i = i2 + 1;
            iArr[i2] = of.toChar((((c + c) + c) + i2) + of.keyOf(next));
            i2 = i;
        }
        return new String(iArr, 0, i2);
    }
}
