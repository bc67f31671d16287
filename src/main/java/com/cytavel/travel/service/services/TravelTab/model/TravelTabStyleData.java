/*
 * Holds a tab style as an integer type plus an optional theme, with chainable setters and equality
 * and hashing that compare both fields.
 */
package com.cytavel.travel.service.services.TravelTab.model;

public class TravelTabStyleData {
    private int type;
    private TravelTabThemeStyleEnum themeStyle;

    /**
     * equals calls this on the other object, so a subclass that overrides it to return false can
     * refuse comparison with the base class while keeping equality symmetric.
     */
    public boolean canEqual(final Object other) {
        return other instanceof TravelTabStyleData;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TravelTabStyleData)) return false;
        final TravelTabStyleData other = (TravelTabStyleData) o;
        if (!other.canEqual(this)) return false;
        if (this.getType() != other.getType()) return false;
        final Object this$themeStyle = this.getThemeStyle();
        final Object other$themeStyle = other.getThemeStyle();
        // A null theme matches only another null theme.
        if (this$themeStyle == null ? other$themeStyle != null : !this$themeStyle.equals(other$themeStyle))
            return false;
        return true;
    }

    public TravelTabThemeStyleEnum getThemeStyle() {
        return this.themeStyle;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // Example: type 2 with a null theme gives (1 * 59 + 2) * 59 + 0 = 3599.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getType();
        final Object $themeStyle = this.getThemeStyle();
        result = result * PRIME + ($themeStyle == null ? 0 : $themeStyle.hashCode());
        return result;
    }

    /**
     * Returns this so calls chain, e.g. new TravelTabStyleData().setType(1).setThemeStyle(BLUE).
     */
    public TravelTabStyleData setThemeStyle(final TravelTabThemeStyleEnum themeStyle) {
        this.themeStyle = themeStyle;
        return this;
    }

    public TravelTabStyleData setType(final int type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return "TravelTabStyleData(type=" + this.getType() + ", themeStyle=" + this.getThemeStyle() + ")";
    }
}
