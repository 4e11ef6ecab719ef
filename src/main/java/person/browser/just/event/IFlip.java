package person.browser.just.event;

/**
 * Callback with no-argument next-page and previous-page methods.
 */
public interface IFlip {
	public void nextPage();

	public void previousPage();
}
