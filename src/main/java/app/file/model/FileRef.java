/*
 * Mutable holder pairing a name with a path, both null until their setters run, with no other
 * behaviour.
 */
package app.file.model;

public class FileRef {

    private String name;
    private String path;

    public String getPath(){
        return path;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

}
