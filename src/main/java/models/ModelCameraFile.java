/*
 * A camera file with its path, plus a CopyProfilePicture flag that the constructor turns on.
 */
package models;

import java.io.File;

public class ModelCameraFile {
    public File CameraFile;
    public boolean CopyProfilePicture;
    public String CameraFilePath;

    public ModelCameraFile() {
        CopyProfilePicture = true;
    }
}
