/*
 * Serializable holder for one file-manager entry. It keeps the file's path, a selection state
 * stored as the int value of a Status, and the new name and target folder of a pending rename.
 */
package person.browser.just.data;

import java.io.Serializable;

/**
 * A file in the file manager: its path, checked state and a pending rename (new name and folder).
 */
public class FileManagerData implements Serializable {

    /**
     * Numeric codes kept in state: CHOOSED is 1, NOTCHOOSE is 2.
     */
    public enum Status {
        CHOOSED(1), NOTCHOOSE(2);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String filePath;
    /**
     * A new entry starts unselected (2). setState accepts any int, not only these two codes.
     */
    private int state = Status.NOTCHOOSE.getValue();
    private String reName;
    private String changFilePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReName() {
        return reName;
    }

    public void setReName(String reName) {
        this.reName = reName;
    }

    public String getChangFilePath() {
        return changFilePath;
    }

    public void setChangFilePath(String changFilePath) {
        this.changFilePath = changFilePath;
    }
}
