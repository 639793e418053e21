/*
 * Represents a named category with an integer color and a numeric id, kept serializable.
 */
package almetix.haze.itsme.data.db;

import java.io.Serializable;

public class Category implements Serializable {

    private long id;

    private String name;

    private int color;

    /**
     * Sets only name and color. The id stays 0 until setId is called, which the DAO does after
     * reading a row.
     */
    public Category(String name, int color)
    {
        setName(name);
        setColor(color);
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public int getColor() {
        return color;
    }
}
