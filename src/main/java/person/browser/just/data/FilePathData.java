/*
 * Bundles a file's name and path with the drawable resource id used to show it.
 */
package person.browser.just.data;

public class FilePathData {
    public String fileName;
    public String filePath;
    public int drawableId;

    public FilePathData(String fileName, String filePath, int drawableId) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.drawableId = drawableId;
    }
}
