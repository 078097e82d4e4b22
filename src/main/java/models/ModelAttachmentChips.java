/*
 * Serializable state for one attachment chip: type, id, file name, content type, a further type
 * string, URL, local path and a mode flag. All are set once in the constructor and read through
 * getters.
 */
package models;

import java.io.Serializable;

public class ModelAttachmentChips implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String chipType;
	private int id;
	private String filename;
	private String contentType;
	private String type;
	private String url;
	private String localPath;
	private Boolean isEditModeAdd; // false: edit mode, true: add mode
	
	public ModelAttachmentChips(Boolean _isEditModeAdd, String _chipType, int _id, String _filename, 
								String _contentType, String _type, String _url, String _localPath) {
		chipType = _chipType;
		id = _id;
		filename = _filename;
		contentType = _contentType;
		type = _type;
		url = _url;
		isEditModeAdd = _isEditModeAdd;
		localPath = _localPath;
	}

    public String getChipType() {
        return chipType;
    }

    public Boolean getIsEditModeAdd() {
        return isEditModeAdd;
    }

    /**
     * isEditModeAdd is the only field that can change after construction.
     */
    public void setIsEditModeAdd(Boolean _isEditModeAdd) { isEditModeAdd = _isEditModeAdd; }

    public int getId() {
        return id;
    }
	
	public String getName() {
		return filename;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	/**
	 * Returns the same file name as getName, which may be null.
	 */
	@Override
	public String toString() {
		return filename;
	}
}
