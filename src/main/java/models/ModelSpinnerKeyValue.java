/*
 * Pairs an int key id with a string value, set together by the constructor and changeable through
 * setters.
 */
package models;

public class ModelSpinnerKeyValue {
    private String Value;
    private int KeyId;

    /**
     * Takes the key first and the value second.
     */
    public ModelSpinnerKeyValue(int KeyId, String Value) {
        this.KeyId = KeyId;
        this.Value = Value;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    public int getKeyId() {
        return KeyId;
    }

    public void setKeyId(int keyId) {
        this.KeyId = keyId;
    }
}
