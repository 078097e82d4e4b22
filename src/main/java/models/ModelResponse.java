/*
 * Carries a result string, HTTP code, nullable lockout flag and a 2FA flag.
 */
package models;

public class ModelResponse {

    public String Result;
    public int HttpCode;
    public Boolean IsLockedout;
    public boolean Has2FA;

}
