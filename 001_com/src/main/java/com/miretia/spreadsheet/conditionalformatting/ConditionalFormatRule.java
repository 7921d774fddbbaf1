package com.miretia.spreadsheet.conditionalformatting;

import com.miretia.spreadsheet.CellStyle;
import com.miretia.spreadsheet.internal.styles.CellStyleData;

/**
 * A conditional format rule: a condition, the style it applies and the ranges it applies to.
 */
public final class ConditionalFormatRule {
    private final Condition condition;
    private final CellStyleData style;
    private String appliesTo;

    /** Rule over the ranges ("A1:B5 D3"). */
    public ConditionalFormatRule(String appliesTo, Condition condition) {
        this(appliesTo, condition, new CellStyleData());
    }

    private ConditionalFormatRule(String appliesTo, Condition condition, CellStyleData style) {
        this.appliesTo = appliesTo;
        this.condition = condition;
        this.style = style;
    }

    /** Copy of the rule for another worksheet's collection (not added). */
    public static ConditionalFormatRule copyOf(ConditionalFormatRuleCollection collection, ConditionalFormatRule rule) {
        return new ConditionalFormatRule(rule.appliesTo, rule.condition.copy(), rule.style.copy());
    }

    public Condition getCondition() {
        return condition;
    }

    public String getAppliesTo() {
        return appliesTo;
    }

    public void setAppliesTo(String value) {
        appliesTo = value;
    }

    /** The style applied where the condition is met. */
    public CellStyle getStyle() {
        return new CellStyle(style, null);
    }
}
