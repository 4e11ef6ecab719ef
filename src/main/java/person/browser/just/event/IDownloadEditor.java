package person.browser.just.event;

/**
 * Callback pair: one exit action and one edit action that takes a list position.
 */
public interface IDownloadEditor {
	public void exitExitAction();

	public void onEditAction(int position);
}
