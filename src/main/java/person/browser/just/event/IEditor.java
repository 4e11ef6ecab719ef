package person.browser.just.event;

/**
 * Callback set for entering, leaving, select-all and cancel steps of an edit mode.
 */
public interface IEditor {
	public void enterEditAction();

	public void exitEditAction();

	public void editSelectAllAction();

	public void editCancelAction();
}
