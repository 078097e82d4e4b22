package models;

/**
 * One row of the owner spinner: a user, a department, or a header ("individualheader",
 * "orgboxheader") that can't be selected. Type tells which id the filter sends.
 */
public class ModelSpinnerOwner {
    private boolean Header;
    private int Id;
    private String Name;
    private String Type;

    /**
     * All fields are set once here and there are no setters, so a row never changes after it is
     * created.
     */
    public ModelSpinnerOwner(boolean Header, int Id, String Name, String Type) {
        this.Header = Header;
        this.Id = Id;
        this.Name = Name;
        this.Type = Type;
    }

    public boolean isHeader() {
        return Header;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }
}
