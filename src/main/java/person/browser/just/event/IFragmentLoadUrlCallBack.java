package person.browser.just.event;

/**
 * Single-method callback that receives a URL string to load.
 */
public interface IFragmentLoadUrlCallBack {
	public void fragmentLoadUrl(String url);
}
