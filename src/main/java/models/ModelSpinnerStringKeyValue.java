/*
 * Works like ModelSpinnerKeyValue but with a string key id, so keys need not be numeric.
 */
package models;

public class ModelSpinnerStringKeyValue {
    private String Value;
    private String KeyId;

    /**
     * The key comes first and the value second; nothing checks either for null.
     */
    public ModelSpinnerStringKeyValue(String KeyId, String Value) {
        this.KeyId = KeyId;
        this.Value = Value;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        this.KeyId = keyId;
    }
}
