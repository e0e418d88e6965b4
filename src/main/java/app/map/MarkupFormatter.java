/*
 * Turns lightweight markup into styled text: each rule's regex replaces its matches in the working
 * text in list order, then the resulting HTML is parsed into spans. format rewrites the stored
 * text in place, so a second call starts from the first call's HTML output.
 */
package app.map;

import android.text.Html;
import android.text.SpannableString;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupFormatter {
    private List<PatternRule> rules = new MarkupRules(this);

    private String text;
    private SpannableString result;

    public MarkupFormatter(String text) {
        this.text = text;
    }

    private void applyRule(PatternRule patternRule) {
        Pattern pattern = Pattern.compile(patternRule.getPattern(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(this.text);
        // Replacements are regex replacement strings, so $2 inserts the span's inner text.
        this.text = matcher.replaceAll(patternRule.getReplacement());
    }

    public SpannableString format() {
        for (PatternRule patternRule : rules
        ) {
            applyRule(patternRule);
        }
        // Html.fromHtml turns the tags the rules produced, such as br, b and tt, into spans.
        result = new SpannableString(Html.fromHtml(text));

        return result;
    }

     class PatternRule {
        private String pattern;
        private String replacement;

        public PatternRule(String pattern, String replacement) {
            this.pattern = pattern;
            this.replacement = replacement;
        }

        public String getPattern() {
            return pattern;
        }

        public String getReplacement() {
            return replacement;
        }
    }
}
