package person.browser.just.event;

/**
 * Callback pair with no-argument enter and exit methods for a main editor.
 */
public interface IMainEditor {
	public void enterMainEditor();
	public void exitMainEditor();
}
