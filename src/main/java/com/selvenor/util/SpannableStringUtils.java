package com.selvenor.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: append a piece, then style it.
 */
public class SpannableStringUtils {

    public static Builder getBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int start;

        /** Adds a piece; the style setters that follow apply to it. */
        public Builder append(CharSequence piece) {
            start = text.length();
            text.append(piece == null ? "" : piece);
            return this;
        }

        /** Text colour of the last piece. */
        public Builder setForegroundColor(int color) {
            return span(new ForegroundColorSpan(color));
        }

        /** Text size of the last piece, in px. */
        public Builder setFontSize(int px) {
            return span(new AbsoluteSizeSpan(px));
        }

        private Builder span(Object span) {
            text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder create() {
            return text;
        }
    }
}
