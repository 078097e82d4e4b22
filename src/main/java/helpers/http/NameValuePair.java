package helpers.http;

/**
 * One form field for WebRequest: name and value, posted as a multipart form part.
 */
public class NameValuePair
{
    public String name;
    public String value;

    /**
     * Both values are stored as given, with no null check. The fields are public, so the getters
     * return whatever was last assigned.
     */
    public NameValuePair (String nameA, String valueA)
    {
        name = nameA;
        value = valueA;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
