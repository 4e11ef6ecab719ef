/*
 * Callback with one no-argument method, Click, for an add-click event.
 */
package person.browser.just.event;

public interface IAddApplicationSetAddClick {
	public void Click();
}
