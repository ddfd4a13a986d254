package filter;

import java.util.HashSet;
import java.util.Set;

/**
 * The emoji code points a message's text may not carry to the watch, which has no glyphs for
 * them: the pictographic blocks, dingbats, the regional indicators and the variation selector.
 */
public final class EmojiFilterHolder {
    // Inclusive ranges: symbols and pictographs, emoticons, transport and map symbols, supplemental
    // and extended pictographs, regional indicators, miscellaneous symbols, dingbats, variation selector 16.
    private static final int[][] RANGES = {
            {0x1F300, 0x1F5FF}, {0x1F600, 0x1F64F}, {0x1F680, 0x1F6FF}, {0x1F900, 0x1F9FF},
            {0x1FA70, 0x1FAFF}, {0x1F1E6, 0x1F1FF}, {0x2600, 0x26FF}, {0x2700, 0x27BF}, {0xFE0F, 0xFE0F},
    };

    public static final EmojiFilterHolder instance = new EmojiFilterHolder();

    public final Set<Integer> emojiSet = new HashSet<>();

    private EmojiFilterHolder() {
        for (int[] range : RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emojiSet.add(codePoint);
            }
        }
    }
}
