package app.support;

import android.text.TextUtils;

import matching.MatchState;
import matching.Matcher;

import text.TextAppender;

public final class LiteralMatcher implements Matcher {
    public final int flags;
    public final String literal;

    public LiteralMatcher(String str, int flags) {
        this.flags = flags;
        this.literal = str;
    }

    @Override
    public final Object getResult() {
        return this;
    }

    /**
     * Answers whether the caller should go on looking: true past a range that is not the literal,
     * false once the literal is found and marked in the state.
     */
    @Override
    public final boolean matches(CharSequence input, int startOffset, int endOffset, MatchState context) {
        if (!TextUtils.equals(input.subSequence(startOffset, endOffset), this.literal)) {
            return true;
        }
        // On an exact match, keeps only the low two bits of the state flags and adds the bit worth
        // 4; every higher bit is cleared.
        context.flags = (context.flags & 3) | 4;
        return false;
    }

    @Override
    public final String toString() {
        // Only flags 0 gets the bracketed form, e.g. <abc>; any other value uses Object's default.
        switch (this.flags) {
            case 0:
                return TextAppender.append(new StringBuilder("<"), this.literal, '>');
            default:
                return super.toString();
        }
    }
}
