/*
 * Holds one financial entry as a serializable object: amount, type, category, account, payee,
 * location, time, tags, transfer source, fee and exchange rate. Its string fields start non-null.
 * The type is kept as a string, which getType and setType convert to and from the RecordType enum,
 * while the DAO reads and writes typeString directly. toString formats the timestamp for
 * debugging.
 */
package almetix.haze.itsme.data.db;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FinanceRecord implements Serializable {

    /**
     * The constant names are the exact text stored in typeString, so renaming a constant makes
     * rows saved under the old name fail in getType.
     */
    public enum RecordType
    {
        INCOME, EXPENSE, TRANSFER
    }

    private long id;

    /**
     * Starts at -1 rather than 0, as does accountId below.
     */
    private long categoryId = -1;

    /**
     * note, payedTo and location start empty rather than null, though the setters accept null, and
     * the DAO passes in whatever the cursor returns.
     */
    private String note = "";

    private double price = .0;

    private long accountId = -1;

    /**
     * The default "unknown" is not a RecordType name, so getType on a record whose type was never
     * set throws IllegalArgumentException.
     */
    private String typeString= "unknown";

    private String payedTo = "";
    private String location = "";

    private long timestamp = 0;

    private long activityId;

    // Stored as one joined string
    private String[] tags = {};

    /**
     * The DAO's observeByAccount matches a record when either accountId or this field equals the
     * requested id. This field defaults to -2, not -1 like accountId.
     */
    private long transactionFrom = -2L;

    private double transactionFee = .0;

    private double exchangeRate = 1.;


    public long getId() {
        return id;
    }
    /**
     * Enum.valueOf needs an exact, case-sensitive name: "EXPENSE" gives EXPENSE, "expense" or
     * "unknown" throws IllegalArgumentException, and a null string throws NullPointerException.
     */
    public RecordType getType()
    {
        return RecordType.valueOf(typeString);
    }
    public String getTypeString() {
        return typeString;
    }
    public String getPayedTo() {
        return payedTo;
    }
    public String getLocation() {
        return location;
    }
    public long getCategoryId() {
        return categoryId;
    }
    public long getAccountId() {
        return accountId;
    }
    public double getPrice() { return price; }
    public long getTransactionFrom() { return transactionFrom; }
    public double getTransactionFee() { return transactionFee; }
    public double getExchangeRate() { return exchangeRate; }
    public long getTimestamp() { return timestamp; }
    public long getActivityId() { return activityId; }
    public String getNote() { return note; }
    /**
     * Returns the stored array itself, so changing its elements changes this record. setTags
     * likewise keeps the caller's array.
     */
    public String[] getTags() { return tags; }

    // Room setter methods

    public void setId(long id) {
        this.id = id;
    }
    public void setCategoryId(long categoryId) { this.categoryId = categoryId; }
    public void setNote(String note) { this.note = note; }
    public void setPrice(double price) {
        this.price = price;
    }
    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    // Helper for setType
    public void setType(RecordType type)
    {
        // RecordType does not override toString, so this stores the constant's name, and getType
        // reads it back unchanged.
        setTypeString(type.toString());
    }

    public void setPayedTo(String payedTo) {
        this.payedTo = payedTo;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setTransactionFrom(long transactionFrom) { this.transactionFrom = transactionFrom; }
    public void setActivityId(long activityId) { this.activityId = activityId; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setTransactionFee(double transactionFee) { this.transactionFee = transactionFee; }
    public void setExchangeRate(double exchangeRate) { this.exchangeRate = exchangeRate; }
    public void setTags(String[] tags) {
        this.tags = tags;
    }


    @Override
    @SuppressLint("SimpleDateFormat")
    public String toString() {
        // The timestamp is read as milliseconds since the epoch and shown in the device's default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // Because this calls getType, toString throws for a record whose typeString is not a
        // RecordType name, such as the default "unknown".
        return getType() + " : " + price + " @ " + formatter.format(cal.getTime())  + " - " + categoryId;
    }
}
