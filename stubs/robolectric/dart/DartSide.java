// Stand-in for the app's Dart side (no Flutter UI runs here): starts MainActivity under
// Robolectric and sends one channel call, as the Flutter UI would. Channel, method and JSON
// arguments come from -Dchannel, -Dmethod and -Dargs; it prints the reply and what the call started.
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bdaid.faithloanapp.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DartSide {
	@Test
	public void play() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String args = System.getProperty("args", "");
		Map<String, Object> arguments = null;
		if (!args.isEmpty()) {
			// The standard method codec hands a Dart map over as a Map.
			JSONObject json = new JSONObject(args);
			arguments = new HashMap<>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				arguments.put(key, json.get(key));
			}
		}
		FlutterEngine.Reply reply = activity.getFlutterEngine()
				.send(System.getProperty("channel"), System.getProperty("method"), arguments);
		if (reply.notImplemented) {
			System.out.println("reply: not implemented");
		} else if (reply.errorCode != null) {
			System.out.println("reply: error " + reply.errorCode + ": " + reply.errorMessage);
		} else {
			System.out.println("reply: " + reply.result);
		}
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		if (started != null) {
			Intent target = Intent.ACTION_CHOOSER.equals(started.getAction())
					? started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
					: started;
			Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
			System.out.println("started: " + target.getAction() + " " + target.getType() + " "
					+ (stream != null ? stream : target.getData()));
		}
	}
}
