/*
 * Carries one owner id as a primitive int, which reads zero if unset.
 */
package models;

public class ModelSecurityRightsOwner {
    public int OwnerId;
}
