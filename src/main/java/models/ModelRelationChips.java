/*
 * Holds one relation chip's values (chip type, id, name, company name, type, title, edit-mode
 * flag, input text and entity-note flag) and moves them between Android components as a Parcelable
 * or through Java serialization. Callers build it with one of two public constructors, may then
 * set the edit-mode and entity-note flags, and read values back through getters. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order, because Parcel data
 * carries no field names. equals and hashCode use all nine fields, so two chips of this class are
 * equal only when every value matches.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ModelRelationChips implements Parcelable, Serializable {

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the private Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ModelRelationChips> CREATOR = new Creator<ModelRelationChips>() {
        public ModelRelationChips createFromParcel(Parcel in) {
            return new ModelRelationChips(in);
        }

        public ModelRelationChips[] newArray(int size) {
            return new ModelRelationChips[size];
        }
    };
    /**
     * Fixed version for Java serialization; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1;
    private String _inputtext;
    /**
     * Neither public constructor sets this, so it starts false until setIsEntityNote is called or
     * it is read from a Parcel.
     */
    private boolean isEntityNote;
    private String chipType;
    private int id;
    private String name;
    private String companyName;
    private String type;
    private String title;
    /**
     * Boxed Boolean, so it holds null when a caller passes null; equals and hashCode treat null as
     * its own value.
     */
    private Boolean isEditModeAdd;

    /**
     * Leaves _inputtext null and isEntityNote false.
     */
    public ModelRelationChips(Boolean isEditModeAdd, String chipType, int id, String name, String companyName, String type, String title) {
        this.chipType = chipType;
        this.id = id;
        this.name = name;
        this.companyName = companyName;
        this.type = type;
        this.title = title;
        this.isEditModeAdd = isEditModeAdd;
    }


    public ModelRelationChips(Boolean isEditModeAdd, String chipType, int id, String name, String companyName, String type, String title, String inputtext) {
        this.chipType = chipType;
        this.id = id;
        this.name = name;
        this.companyName = companyName;
        this.type = type;
        this.title = title;
        this.isEditModeAdd = isEditModeAdd;
        this._inputtext = inputtext;
    }

    /**
     * Reads in exactly the order writeToParcel writes: chipType, id, name, companyName, type,
     * title, edit-mode byte, input text, entity-note byte. Any non-zero byte becomes true, so
     * isEditModeAdd read here is never null.
     */
    private ModelRelationChips(Parcel in) {
        this.chipType = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
        this.companyName = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.isEditModeAdd = in.readByte() != 0;
        this._inputtext = in.readString();
        this.isEntityNote = in.readByte() != 0;
    }

    public String getChipType() {
        return chipType;
    }

    public Boolean getIsEditModeAdd() {
        return isEditModeAdd;
    }

    /**
     * Changing this or the entity-note flag changes equals and hashCode, so don't change it while
     * the chip is a key in a hash-based set or map.
     */
    public void setIsEditModeAdd(Boolean isEditModeAdd) {
        this.isEditModeAdd = isEditModeAdd;
    }

    public void setIsEntityNote(boolean isNote) {
        this.isEntityNote = isNote;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getInputText() {
        return _inputtext;
    }

    public Boolean getIsEntityNote() {
        return isEntityNote;
    }

    /**
     * Returns only the name, or null when name is null.
     */
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModelRelationChips that = (ModelRelationChips) o;

        if (id != that.id) return false;
        if (isEntityNote != that.isEntityNote) return false;
        if (chipType != null ? !chipType.equals(that.chipType) : that.chipType != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (companyName != null ? !companyName.equals(that.companyName) : that.companyName != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        // Compares the boxed flag with equals, so a null flag matches only another null.
        if (isEditModeAdd != null ? !isEditModeAdd.equals(that.isEditModeAdd) : that.isEditModeAdd != null)
            return false;
        return _inputtext != null ? _inputtext.equals(that._inputtext) : that._inputtext == null;
    }

    @Override
    public int hashCode() {
        int result = chipType != null ? chipType.hashCode() : 0;
        // Each step multiplies the running hash by 31 and adds the next field's hash, using 0 for
        // a null field; for example a null chipType and id 5 give 31*0+5 = 5 after this line.
        result = 31 * result + id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (companyName != null ? companyName.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (isEditModeAdd != null ? isEditModeAdd.hashCode() : 0);
        result = 31 * result + (_inputtext != null ? _inputtext.hashCode() : 0);
        // true adds 1 and false adds 0, so the hash agrees with equals' comparison of
        // isEntityNote.
        result = 31 * result + (isEntityNote ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chipType);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.companyName);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.isEditModeAdd ? 1 : 0));
        dest.writeString(this._inputtext);
        dest.writeByte((byte) (isEntityNote ? 1 : 0));
    }
}
