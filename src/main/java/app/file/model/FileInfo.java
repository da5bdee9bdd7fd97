/*
 * Mutable record of one file's listing data: name, path, hidden and selected flags, a modification
 * time, a size, an item count, a summary and an extension. Every field is set through a plain
 * setter with no checks. The defaults keep unset values predictable: index is -1, summary and
 * extension are empty strings, the other numbers are 0, the booleans are false, and name and path
 * are null.
 */
package app.file.model;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so Java derives one from the class shape, and
 * adding or changing fields alters it.
 */
public class FileInfo implements Serializable {
    private String name;
    private String path;
    private boolean hidden;
    private boolean selected;
    /**
     * -1 means setIndex has not been called yet; any other value is whatever the caller stored.
     */
    private int index = -1;
    private long modified;
    private long size;
    private String summary = "";
    private String extension = "";
    private int itemCount;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPath(String path){
        this.path = path;
    }
    public String getPath(){
        return path;
    }

    public long getSize(){
        return size;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getModified() {
        return modified;
    }
    public String getSummary() {return summary;}

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setSize(long size){
        this.size = size;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
