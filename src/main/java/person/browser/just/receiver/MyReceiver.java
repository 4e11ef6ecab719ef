/*
 * When a broadcast with the one action checked here arrives, records a launch flag in private
 * preferences and opens MainActivity.
 */
package person.browser.just.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import person.browser.just.ui.MainActivity;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action != null
				&& "com.izzld.minibrowser.gplayone".equals(action)) {
			SharedPreferences preferences = context
					.getSharedPreferences("MyReceiverStatues", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isMiniLanuch", true);
			// commit writes synchronously, so the flag is stored before the activity starts.
			editor.commit();				

			Intent myIntent = new Intent(context, MainActivity.class);	
			// A receiver's context is not an activity, so the new-task flag is needed to start
			// one.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		}

	}

}
