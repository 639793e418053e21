package almetix.haze.itsme.data.db;

import java.io.Serializable;

/**
 * Row of budget_table. A budgetId of 0 marks a budget not yet stored, and insert gives it a new
 * id.
 */
public class Budget implements Serializable {

    private int budgetId;

    private String budgetName;

    /**
     * Saved as one TEXT column through Converters.joinValues and split back by
     * Converters.splitValues.
     */
    private String[] tags; //Can be both a tag or a category.

    private double maxValue;//The max funds

    private double currentValue; //Current value

    private BudgetPeriod type; //The period of this budget

    private String currencyCode; //The currency this budget operates in

    private boolean includeEverything; //Dictates if all transactions are included in the budget or just the tags & categories

    public int getBudgetId() {
        return budgetId;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setBudgetId(int budgetId) {
        this.budgetId = budgetId;
    }

    public void setType(BudgetPeriod type) {
        this.type = type;
    }

    public void setBudgetName(String budgetName) {
        this.budgetName = budgetName;
    }

    public void setIncludeEverything(boolean includeEverything) {
        this.includeEverything = includeEverything;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getBudgetName() {
        return budgetName;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String[] getTags() {
        return tags;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public BudgetPeriod getType() {
        return type;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean getIncludeEverything() {
        return includeEverything;
    }

    /**
     * Stored as text in the type column through Converters.enumToString and read back with
     * stringToEnum.
     */
    public enum BudgetPeriod
    {
        YEARLY, MONTHLY, WEEKLY, DAILY, NO_LIMITS;
    }
}
