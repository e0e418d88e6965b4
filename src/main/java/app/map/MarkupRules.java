/*
 * Lists the formatter's rewrite rules in the order they run, mapping newlines and backtick,
 * asterisk and underscore spans to HTML tags.
 */
package app.map;

import java.util.ArrayList;

class MarkupRules extends ArrayList<MarkupFormatter.PatternRule> {
    final MarkupFormatter owner;

    MarkupRules(MarkupFormatter owner){
        this.owner = owner;
        this.add(owner.new PatternRule("\\n", "<br>"));
        this.add(owner.new PatternRule("(\\`)(.*?)\\1", "<tt>$2</tt>"));
        // Triple asterisks run before double and single; otherwise ***a*** would become bold with
        // stray asterisks.
        this.add(owner.new PatternRule("(\\*{3})(.*?)\\1", "<b><i>$2</i></b>"));
        this.add(owner.new PatternRule("(\\*\\*)(.*?)\\1", "<b>$2</b>"));
        this.add(owner.new PatternRule("(\\*)(.*?)\\1", "<i>$2</i>"));
        this.add(owner.new PatternRule("(_)(.*?)\\1", "<u>$2</u>"));
    }
}
