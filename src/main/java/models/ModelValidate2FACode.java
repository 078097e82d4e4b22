/*
 * Reports as a primitive flag whether a two-factor code was verified; it reads false if unset.
 */
package models;

public class ModelValidate2FACode {
    public boolean Verified;
}
