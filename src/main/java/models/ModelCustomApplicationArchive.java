/*
 * Two primitive flags, both false until set, reporting success and archived state.
 */
package models;

public class ModelCustomApplicationArchive {
    public boolean IsArchived;
    public boolean Success;
}
