/*
 * Holds one account's name, description, currency, current balance, initial balance and sort order
 * as a serializable object with getters and setters.
 */
package almetix.haze.itsme.data.db;

import java.io.Serializable;

public class Account implements Serializable {

    private long id;

    private String name;

    private String description;

    private String currency;

    private double balance;

    private double initialBalance;

    /**
     * Unlike the other fields, sortOrder has a getter but no setter in this class, so code here
     * leaves it at its default of 0.
     */
    private int sortOrder;
    // Room Setters
    public void setBalance(double balance) {
        this.balance = balance;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setInitialBalance(double initialBalance) {
        this.initialBalance = initialBalance;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }
    public long getId() {
        return id;
    }
    public String getCurrency() {
        return currency;
    }
    public double getBalance() {
        return balance;
    }
    public double getInitialBalance() {
        return initialBalance;
    }
    public String getDescription() {
        return description;
    }
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Builds a short debug string: name "Cash", id 3 and balance 12.5 give "Cash id: 3$ 12.5". The
     * dollar sign is literal text and is not taken from currency.
     */
    @Override
    public String toString() {
        return getName() + " id: " + getId() + "$ " + getBalance();
    }
}
